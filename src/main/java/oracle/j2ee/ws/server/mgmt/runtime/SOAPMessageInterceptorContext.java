package oracle.j2ee.ws.server.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.InterceptorContext;
import oracle.j2ee.ws.saaj.soap.MessageImpl;

/**
 * The view of the server's message context that policy interceptors work on: its properties
 * (also as a map) and its messages. The request is the message the context held when the first
 * view of it was made (kept as a property). In that first (request) view, a different message
 * held later is the response; in later (response and fault) views the message held is the
 * response, even when the endpoint answered by changing the request message in place.
 */
public class SOAPMessageInterceptorContext extends AbstractMap<String, Object>
    implements InterceptorContext<SOAPMessage> {

  static final String REQUEST_MESSAGE = SOAPMessageInterceptorContext.class.getName() + ".requestMessage";

  private final InterceptorInternalMessageContext context;
  private final boolean requestView;

  public SOAPMessageInterceptorContext(InterceptorInternalMessageContext context) {
    this.context = context;
    requestView = context.getProperty(REQUEST_MESSAGE) == null;
    if (requestView && context.getMessage() != null) {
      context.setProperty(REQUEST_MESSAGE, context.getMessage());
    }
  }

  public Object getProperty(String name) {
    return context.getProperty(name);
  }

  public void setProperty(String name, Object value) {
    context.setProperty(name, value);
  }

  @Override
  public Object get(Object name) {
    return name instanceof String ? context.getProperty((String) name) : null;
  }

  @Override
  public Object put(String name, Object value) {
    Object old = context.getProperty(name);
    context.setProperty(name, value);
    return old;
  }

  /** The properties of the message context, live. */
  @Override
  public Set<Map.Entry<String, Object>> entrySet() {
    return context.getProperties().entrySet();
  }

  public SOAPMessage getRequestMessage() {
    return (SOAPMessage) context.getProperty(REQUEST_MESSAGE);
  }

  /** The response, marked for saving again: the interceptor may change it in place. */
  public SOAPMessage getResponseMessage() {
    SOAPMessage current = context.getMessage();
    if (requestView && current == getRequestMessage()) {
      return null;
    }
    if (current instanceof MessageImpl) {
      ((MessageImpl) current).setSaveRequired();
    }
    return current;
  }

  public void setResponseMessage(SOAPMessage message) {
    context.setMessage(message);
  }
}
