package oracle.j2ee.ws.common;

import java.security.Principal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * Endpoint context for requests that do not arrive through a servlet (JMS): it exposes the
 * message context of the request on the current thread and has no HTTP session or servlet context.
 */
public class EndpointContextImpl implements ServletEndpointContext, EndpointContext {

  private static final ThreadLocal<MessageContext> MESSAGE_CONTEXT = new ThreadLocal<>();

  private final Map<String, Object> properties = new ConcurrentHashMap<>();

  public void setMessageContext(MessageContext messageContext) {
    MESSAGE_CONTEXT.set(messageContext);
  }

  /** Unbinds the message context from the current thread at the end of a request. */
  public void clear() {
    MESSAGE_CONTEXT.remove();
  }

  @Override
  public MessageContext getMessageContext() {
    return MESSAGE_CONTEXT.get();
  }

  /** Returns the WS-Security authenticated user recorded on the message context, if any. */
  @Override
  public Principal getUserPrincipal() {
    MessageContext context = getMessageContext();
    return context == null ? null : (Principal) context.getProperty("oracle.security.wss.authuser");
  }

  /** JMS requests are not part of an HTTP session. */
  @Override
  public HttpSession getHttpSession() {
    return null;
  }

  /** JMS requests are not served by a servlet. */
  @Override
  public ServletContext getServletContext() {
    return null;
  }

  /** No role mapping is available outside a servlet container request. */
  @Override
  public boolean isUserInRole(String role) {
    return false;
  }

  @Override
  public Object getProperty(String propertyName) {
    return properties.get(propertyName);
  }

  @Override
  public void setProperty(String propertyName, Object value) {
    if (value == null) {
      properties.remove(propertyName);
    } else {
      properties.put(propertyName, value);
    }
  }
}
