/*
 * Adapts a policy interceptor's context to JRFContext so that processors written against
 * JRFContext can run inside an interceptor. Messages and single properties pass straight through,
 * while replacing the request always throws.
 */
package oracle.j2ee.ws.common.tube;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.InterceptorContext;

/**
 * A {@link JRFContext} over the context of a policy interceptor. The interceptor context cannot
 * list its properties, so {@link #getProperties()} is a view that reads and writes single
 * properties through it.
 */
public class InterceptorJRFContext implements JRFContext {
  private final InterceptorContext<SOAPMessage> context;

  public InterceptorJRFContext(InterceptorContext<SOAPMessage> context) {
    this.context = context;
  }

  @Override
  public SOAPMessage getRequestMessage() {
    return context.getRequestMessage();
  }

  /** An interceptor cannot replace the request. */
  @Override
  public void setRequestMessage(SOAPMessage message) {
    throw new UnsupportedOperationException("An interceptor context's request cannot be replaced");
  }

  @Override
  public SOAPMessage getResponseMessage() {
    return context.getResponseMessage();
  }

  @Override
  public void setResponseMessage(SOAPMessage message) {
    context.setResponseMessage(message);
  }

  @Override
  public Object getProperty(String name) {
    return context.getProperty(name);
  }

  @Override
  public void setProperty(String name, Object value) {
    context.setProperty(name, value);
  }

  @Override
  public Map<String, Object> getProperties() {
    // This view's entrySet is always empty, so size, isEmpty, iteration, keySet and remove see no
    // entries even when properties exist. Only get, containsKey and put reach the context.
    return new AbstractMap<String, Object>() {
      @Override
      public Object get(Object key) {
        return key instanceof String ? context.getProperty((String) key) : null;
      }

      @Override
      public boolean containsKey(Object key) {
        // A property whose value is null counts as absent here.
        return get(key) != null;
      }

      @Override
      public Object put(String key, Object value) {
        // The old value is read before the write so that put can return it, as the Map contract
        // requires.
        Object old = context.getProperty(key);
        context.setProperty(key, value);
        return old;
      }

      @Override
      public Set<Map.Entry<String, Object>> entrySet() {
        return Collections.emptySet();
      }
    };
  }
}
