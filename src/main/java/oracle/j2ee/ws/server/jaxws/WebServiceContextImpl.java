/*
 * Serves WebServiceContext calls from a MessageContext held per thread. The static set and remove
 * pair brackets a request on a thread, and every instance reads the same thread-local, so one
 * instance serves all threads. getUserPrincipal prefers the WS-Security authenticated user and
 * falls back to the HTTP request's principal. isUserInRole checks roles through the servlet
 * container on WebLogic and through the JPS subject elsewhere, and both endpoint-reference methods
 * return null.
 */
package oracle.j2ee.ws.server.jaxws;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.security.jps.util.SubjectUtil;
import oracle.webservices.portability.ProviderPlatformAdapter;

import org.w3c.dom.Element;

public class WebServiceContextImpl implements javax.xml.ws.WebServiceContext {

    /**
     * Static, so it is shared by every instance; outside a set and remove bracket the methods
     * below see null and take their null paths.
     */
    private static ThreadLocal<MessageContext> messageContext = new ThreadLocal<MessageContext>();

    static void setThreadLocalMessageContext(MessageContext msgcxt) {
        messageContext.set(msgcxt);
    }

    /**
     * Removing the existing thread local by calling ThreadLocal's remove method.
     * We need to remove the stored message context as it is not going to be used again
     */
    static void removeThreadLocalMessageContext() {
        messageContext.remove();
    }

    public WebServiceContextImpl() {
    }

    public MessageContext getMessageContext() {
        return messageContext.get();
    }

    private HttpServletRequest getHttpServletRequest() {
        MessageContext messageContext = getMessageContext();
        if (messageContext != null) {
            // The HTTP request is read from this specific message-context key; without a context
            // or that entry the result is null, and the principal and role checks then fall back
            // or return false.
            return (HttpServletRequest)messageContext.get("oracle.j2ee.ws.server.HttpServletRequest.SessionFreeRequest");
        }
        return null;
    }

    public Principal getUserPrincipal() {
        MessageContext messageContext = getMessageContext();
        // A user stored by WS-Security under this key wins over the container's principal.
        Principal user = messageContext != null ? (Principal)messageContext.get("oracle.security.wss.authuser") : null;
        if (user != null) {
            return user;
        }
        HttpServletRequest httpReq = getHttpServletRequest();
        if (httpReq != null) {
            return httpReq.getUserPrincipal();
        }
        return null;

    }

    public boolean isUserInRole(String role) {
        HttpServletRequest httpReq = getHttpServletRequest();
        if (httpReq != null) {
            // A subject is put on the servlet request only for the length of this check; the
            // finally block takes it off again whichever branch returns or throws.
            PlatformAdapterManager.getInstance().getProviderAdapter().establishSubjectInServlet(
                getMessageContext(), httpReq);
            boolean isWLS = true;
            try {
                try {
                    isWLS = ServerPlatformSupportFactory.getInstance().isWebLogic();
                } catch (PortabilityLayerException e) {
                    // If the platform cannot be determined, the WebLogic path is taken.
                    isWLS = true;
                }
                if (isWLS) {
                    return httpReq.isUserInRole(role);
                } else {
                    // Off WebLogic, roles are checked as enterprise roles of the JPS subject
                    // stored in the message context, not by the servlet container.
                    Subject jpsSubject =
                        (Subject)getMessageContext().get("oracle.integration.platform.common.subject");
                    return SubjectUtil.isUserInEnterpriseRole(jpsSubject, role);
                }
            } finally {
                ProviderPlatformAdapter providerAdapter =
                PlatformAdapterManager.getInstance().getProviderAdapter();
                providerAdapter.removeSubjectFromServlet(httpReq);
            }
        }
        // Without an HTTP request no role is granted, whatever the role name.
        return false;
    }

    public EndpointReference getEndpointReference(Element... elements) {
        return null;
    }

    public <T extends EndpointReference> T getEndpointReference(Class<T> refClass, Element... elements) {
        return null;
    }
}
