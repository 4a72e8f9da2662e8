/*
 * Links one servlet call to a web service endpoint context by keeping the servlet context, request
 * and response it was built with. It creates a ServletEndpointContextImpl, fills that and the
 * message context with those servlet objects, and clears it afterwards. The calls go create, then
 * setup, then clear, and setup and clear accept only a ServletEndpointContextImpl, such as the one
 * createEndpointContext returns.
 */
package oracle.j2ee.ws.server;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.handler.MessageContext;

import oracle.j2ee.ws.common.WebServiceContextualizer;
import oracle.j2ee.ws.common.http.EndpointServletRequestWrapper;

/**
 * ServletContextualizer - the J2EE WebService Servlet implementation
 * of the web service contextualizer. It takes care of the
 * J2EE/servlet-specific information needed by the running service.
 **/
public class ServletContextualizer implements WebServiceContextualizer
{

    private ServletContext servletContext;
    private HttpServletRequest request;
    private HttpServletResponse response;

    public ServletContextualizer(ServletContext servletContext,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        this.servletContext = servletContext;
        this.request = request;
        this.response = response;
    }


    public Object createEndpointContext() {
        return new ServletEndpointContextImpl(servletContext);
    }

    public void setupEndpointContext(Object endpointContext, MessageContext messageContext) {
      // A null or any other context type fails the instanceof test and ends in
      // IllegalArgumentException.
      if (endpointContext instanceof ServletEndpointContextImpl) {
        ServletEndpointContextImpl servletEndpointContext = (ServletEndpointContextImpl)endpointContext;
        servletEndpointContext.setMessageContext(messageContext);
        servletEndpointContext.setHttpServletRequest(this.request);

        messageContext.setProperty(MessageContextProperties.SERVLET_CONTEXT, servletContext);
        // Code reading the message context gets the request wrapped in
        // EndpointServletRequestWrapper, while the endpoint context above holds the unwrapped
        // request, and the response is stored as is.
        messageContext.setProperty("oracle.webservices.server.HttpServletRequest", new EndpointServletRequestWrapper(this.request));
        messageContext.setProperty("oracle.webservices.server.HttpServletResponse", this.response);

        // The implementor must already be in the message context under IMPLEMENTOR: if it is
        // absent, null is passed on, and a value of another type raises ClassCastException.
        J2EEImplementor impl = (J2EEImplementor)messageContext.getProperty(MessageContextProperties.IMPLEMENTOR);
        servletEndpointContext.setImplementor(impl);
      } else {
          throw new IllegalArgumentException("Invalid servlet endpoint context");
      }
    }
    
    public void clearEndpointContext(Object endpointContext){
      if (endpointContext instanceof ServletEndpointContextImpl) {
          ServletEndpointContextImpl servletEndpointContext = (ServletEndpointContextImpl)endpointContext;
          servletEndpointContext.clear();
      } else {
          throw new IllegalArgumentException("Invalid servlet endpoint context");
      }
    }

}
