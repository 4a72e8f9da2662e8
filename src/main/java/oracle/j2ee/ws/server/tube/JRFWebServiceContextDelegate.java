package oracle.j2ee.ws.server.tube;

import com.sun.istack.NotNull;
import com.sun.istack.Nullable;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import oracle.j2ee.ws.server.WSDLPresenterBase;
import oracle.j2ee.ws.server.jaxws.WebServiceContextImpl;

public class JRFWebServiceContextDelegate implements WebServiceContextDelegate {
    
    /**
     * The principal and role checks read this context, never the Packet argument.
     */
    WebServiceContextImpl context = new WebServiceContextImpl();
    HttpServletRequest servletRequest;

    
    /**
     * Holds one servlet request. Both address methods derive their results from it, so the
     * delegate follows that request.
     */
    public JRFWebServiceContextDelegate(HttpServletRequest request) {
        this.servletRequest = request;
    }

    public Principal getUserPrincipal(@NotNull Packet request) {
        return context.getUserPrincipal();
    }

    public boolean isUserInRole(@NotNull Packet request, String role) {
        return context.isUserInRole(role);
    }

    /**
     * Returns the endpoint address of the current endpoint.
     *
     * <p>
     * This is a URI that represents the address of the current endpoint,
     * derived from the current servlet request and its path info.
     *
     * <p>
     * The address returned by this method might not always be the same as
     * the deployment address specified in the {@link WSEndpoint}.
     * For example, a single servlet might be showing multiple endpoints
     * in the same virtual host.
     *
     * @return never null.
     */
    @NotNull public String getEPRAddress(@NotNull Packet request, @NotNull WSEndpoint endpoint) {
        // The endpoint argument is ignored. The address comes from the servlet request and its
        // path info, so it can differ from the deployment address.
        return WSDLPresenterBase.getRequestAddress(servletRequest, servletRequest.getPathInfo());
    }

    /**
     * The address where the metadata (such as WSDL) of the current endpoint
     * is visible by doing GET: the request address followed by "?wsdl".
     */
    @Nullable public String getWSDLAddress(@NotNull Packet request, @NotNull WSEndpoint endpoint) {
        // Same address as getEPRAddress with "?wsdl" appended. An address "A" gives "A?wsdl".
        return WSDLPresenterBase.getRequestAddress(servletRequest, servletRequest.getPathInfo()) + "?wsdl"; 
    }
}
