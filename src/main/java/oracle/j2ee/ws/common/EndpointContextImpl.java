package oracle.j2ee.ws.common;

import java.security.Principal;

import javax.xml.rpc.handler.MessageContext;

import oracle.j2ee.ws.server.ServletEndpointContextImpl;

/**
 * Endpoint context made for requests that do not arrive through a servlet (JMS). While a JMS
 * request runs, it exposes that request's message context on the current thread; it has no servlet
 * context. It is a servlet endpoint context too, so an implementor first made for a JMS request
 * also serves the port's later HTTP requests, which set it up as the servlet contextualizer does.
 */
public class EndpointContextImpl extends ServletEndpointContextImpl {

  private static final ThreadLocal<MessageContext> MESSAGE_CONTEXT = new ThreadLocal<>();

  public EndpointContextImpl() {
    super(null);
  }

  public void setMessageContext(MessageContext messageContext) {
    MESSAGE_CONTEXT.set(messageContext);
  }

  /** Unbinds the JMS request's message context from the current thread at the end of a request. */
  public void clear() {
    MESSAGE_CONTEXT.remove();
  }

  /** The JMS request's message context, or else that of the HTTP request on this thread. */
  @Override
  public MessageContext getMessageContext() {
    MessageContext context = MESSAGE_CONTEXT.get();
    return context != null ? context : super.getMessageContext();
  }

  /**
   * For a JMS request, the WS-Security authenticated user recorded on its message context, if
   * any; for an HTTP request, what the servlet endpoint context gives.
   */
  @Override
  public Principal getUserPrincipal() {
    MessageContext context = MESSAGE_CONTEXT.get();
    if (context == null) {
      return super.getUserPrincipal();
    }
    return (Principal) context.getProperty("oracle.security.wss.authuser");
  }
}
