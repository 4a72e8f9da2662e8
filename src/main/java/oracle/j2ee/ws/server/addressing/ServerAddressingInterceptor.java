package oracle.j2ee.ws.server.addressing;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.soap.AddressingFeature;

import oracle.fabric.common.Interceptor;
import oracle.fabric.common.InterceptorContext;
import oracle.fabric.common.LifecycleEvent;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.InterceptorConfiguration;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.addressing.AbstractAddressingInterceptor;
import oracle.j2ee.ws.common.addressing.JRFAddressingFeature;
import oracle.j2ee.ws.common.tube.InterceptorJRFContext;
import oracle.j2ee.ws.common.util.Features;

/**
 * The {@link ServerAddressingProcessor} in the policy interceptor chain, the counterpart of
 * {@link ServerAddressingTube} while the tubes feature is off: it reads the request's
 * WS-Addressing headers into "incoming.addressing.properties" (for the interceptors after it,
 * such as the MEX interceptor), faults a request that lacks headers the endpoint's addressing
 * policy requires, and adds Action and RelatesTo to the response. The addressing setting comes
 * from the policies of the endpoint's policy subject, as on the tube path.
 */
public class ServerAddressingInterceptor extends AbstractAddressingInterceptor
    implements Interceptor<SOAPMessage> {

  private Map properties = new HashMap();
  private InterceptorConfiguration config;

  /** With tubes on, {@link ServerAddressingTube} does this work. */
  private boolean isEnabled() {
    return !Features.isTubesEnabled();
  }

  /**
   * The processor for the endpoint of the context: enabled and required when the endpoint's
   * policy subject has an enabled addressing policy.
   */
  private ServerAddressingProcessor getProcessor(InterceptorContext<SOAPMessage> ctx) {
    Object subject = ctx.getProperty("oracle.integration.platform.common.bindingModel");
    JRFAddressingFeature jaf = new JRFAddressingFeature(subject instanceof PolicySubject
        ? PolicyCacheImpl.getPolicyCache().getPolicySet((PolicySubject) subject) : null);
    AddressingFeature af = new AddressingFeature(jaf.isEnabled(), jaf.isEnforced());
    return new ServerAddressingProcessor(af, jaf.isExplicitlyDisabled());
  }

  /** Returns false, with the addressing fault as the response, when the request is refused. */
  public boolean processRequest(InterceptorContext<SOAPMessage> ctx) {
    if (!isEnabled()) {
      return true;
    }
    return getProcessor(ctx).processRequest(new InterceptorJRFContext(ctx));
  }

  public boolean processResponse(InterceptorContext<SOAPMessage> ctx) {
    if (!isEnabled()) {
      return true;
    }
    return getProcessor(ctx).processResponse(new InterceptorJRFContext(ctx), false);
  }

  public boolean processFault(InterceptorContext<SOAPMessage> ctx) {
    if (!isEnabled()) {
      return true;
    }
    return getProcessor(ctx).processResponse(new InterceptorJRFContext(ctx), true);
  }

  public boolean processInterceptorLifecycleEvent(LifecycleEvent event) {
    return true;
  }

  public Map getProperties() {
    return properties;
  }

  public void setProperties(Map properties) {
    this.properties = properties;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  public void init() {
  }

  public void setInterceptorConfiguration(InterceptorConfiguration interceptorConfiguration) {
    this.config = interceptorConfiguration;
  }

  public InterceptorConfiguration getInterceptorConfiguration() {
    return config;
  }
}
