/* Stand-in for the fabric interceptor contract: one step of a policy interceptor chain. */
package oracle.fabric.common;

import java.util.Map;

import oracle.fabric.common.mgmt.InterceptorConfiguration;

/**
 * One step of an interceptor chain. Each process method returns true to let processing go on
 * and false to stop it.
 *
 * @param <T> the message type
 */
public interface Interceptor<T> {

  boolean processRequest(InterceptorContext<T> ctx);

  boolean processResponse(InterceptorContext<T> ctx);

  boolean processFault(InterceptorContext<T> ctx);

  boolean processInterceptorLifecycleEvent(LifecycleEvent event);

  Map getProperties();

  void setProperties(Map properties);

  Object getProperty(String name);

  void setProperty(String name, Object value);

  /** Called once the properties are set, before the first message. */
  void init();

  void setInterceptorConfiguration(InterceptorConfiguration interceptorConfiguration);

  InterceptorConfiguration getInterceptorConfiguration();
}
