package oracle.j2ee.ws.common.transaction;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.Interceptor;
import oracle.fabric.common.InterceptorContext;
import oracle.fabric.common.LifecycleEvent;
import oracle.fabric.common.mgmt.InterceptorConfiguration;
import oracle.j2ee.ws.common.util.Features;

/**
 * Base of the WS-AtomicTransaction policy interceptors: keeps the interceptor's properties and
 * configuration and finds the WS-AT setting of the endpoint a message is for.
 */
public abstract class AbstractWSATInterceptor implements Interceptor<SOAPMessage> {
  private Map properties = new HashMap();
  private InterceptorConfiguration configuration;

  /** The WS-AT setting of the endpoint the context's message is for, or null. */
  public abstract WSATConfig doGetWSATConfig(InterceptorContext<SOAPMessage> ctx);

  protected WSATConfig getWSATConfig(InterceptorContext<SOAPMessage> ctx) {
    return doGetWSATConfig(ctx);
  }

  /**
   * Whether the interceptor handles WS-AT; not when tubes are enabled, where the tubeline does
   * its own WS-AT processing.
   */
  protected boolean isEnabled(InterceptorContext<SOAPMessage> ctx) {
    return !Features.isTubesEnabled();
  }

  @Override
  public boolean processInterceptorLifecycleEvent(LifecycleEvent event) {
    return true;
  }

  @Override
  public Map getProperties() {
    return properties;
  }

  @Override
  public void setProperties(Map properties) {
    this.properties = properties != null ? properties : new HashMap();
  }

  @Override
  public Object getProperty(String name) {
    return properties.get(name);
  }

  @Override
  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  @Override
  public void init() {
  }

  @Override
  public void setInterceptorConfiguration(InterceptorConfiguration interceptorConfiguration) {
    this.configuration = interceptorConfiguration;
  }

  @Override
  public InterceptorConfiguration getInterceptorConfiguration() {
    return configuration;
  }
}
