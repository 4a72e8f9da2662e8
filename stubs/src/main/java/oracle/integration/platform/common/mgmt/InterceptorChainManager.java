/* Stand-in for the platform's interceptor chain manager: the policy chain of a subject; without policy agents it refuses requests to subjects with security policies. */
package oracle.integration.platform.common.mgmt;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.Advertiser;
import oracle.fabric.common.Interceptor;
import oracle.fabric.common.InterceptorContext;
import oracle.fabric.common.LifecycleEvent;
import oracle.fabric.common.PolicyEnforcementException;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.InterceptorConfiguration;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;

/**
 * Runs the policies bound to a subject on each message. No policy agents are installed, so no
 * policy can be applied: a request to a subject with an enabled security policy (other than a
 * "no_..." policy, which asks for nothing) is refused with a {@link PolicyEnforcementException}
 * rather than let through unchecked. Other policies (addressing, MTOM, management) are carried
 * out by the runtime itself and pass here.
 *
 * @param <T> the message type
 */
public class InterceptorChainManager<T> implements Interceptor<T>, Advertiser {

  private final InterceptorChainConfiguration chainConfig;
  private final PolicyBinding binding;
  private final Map<String, Object> properties = new HashMap<String, Object>();
  private Map handlerConfig;
  private InterceptorConfiguration interceptorConfiguration;
  private IPolicySet policySet;

  public InterceptorChainManager(InterceptorChainConfiguration chainConfig, PolicyBinding binding) {
    this.chainConfig = chainConfig;
    this.binding = binding;
  }

  /** Sets the handler properties configured for the endpoint. */
  public void setHandlerConfig(Map handlerConfig) {
    this.handlerConfig = handlerConfig;
  }

  /**
   * A chain of the same configuration for the given subject, bound as registered in the policy
   * cache (or to the subject's own policies).
   */
  public Interceptor<T> createManagedInterceptorChain(PolicySubject subject) {
    PolicyBinding b = PolicyCacheImpl.getPolicyCache().lookupPolicyBinding(subject);
    if (b == null) {
      b = new DefaultPolicyBinding(subject);
    }
    InterceptorChainManager<T> chain = new InterceptorChainManager<T>(chainConfig, b);
    chain.setHandlerConfig(handlerConfig);
    chain.properties.putAll(properties);
    return chain;
  }

  /** Loads the policies bound to the subject. */
  @Override
  public synchronized void init() {
    IPolicySet set = null;
    if (binding instanceof DefaultPolicyBinding) {
      set = ((DefaultPolicyBinding) binding).getPolicySet();
    }
    if (set == null) {
      set = PolicyCacheImpl.getPolicyCache().getPolicySet(binding.getPolicySubject());
    }
    policySet = set;
  }

  private synchronized IPolicySet policies() {
    if (policySet == null) {
      init();
    }
    return policySet;
  }

  /**
   * @throws PolicyEnforcementException if the subject has a security policy, which cannot be
   *     enforced here
   */
  @Override
  public boolean processRequest(InterceptorContext<T> ctx) {
    IPolicySet set = policies();
    if (set != null) {
      for (IPolicyReference ref : set.getPolicyReferences()) {
        if (ref.isEnabled() && ref.getCategories().contains(PolicyConstants.CATEGORIES_ENUM.SECURITY)
            && !imposesNothing(ref.getURI())) {
          throw new PolicyEnforcementException(PolicyEnforcementException.SERVER_FAULT_CODE,
              "Policy " + ref.getURI() + " of the " + chainConfig.getName()
                  + " chain cannot be enforced: no security policy agent is installed", null);
        }
      }
    }
    return true;
  }

  private static boolean imposesNothing(String uri) {
    String name = uri.substring(uri.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
    return name.startsWith("no_");
  }

  /** Responses need no agent: requests with unenforceable policies never got this far. */
  @Override
  public boolean processResponse(InterceptorContext<T> ctx) {
    return true;
  }

  @Override
  public boolean processFault(InterceptorContext<T> ctx) {
    return true;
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
  public void setProperties(Map props) {
    properties.clear();
    properties.putAll(props);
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
  public void setInterceptorConfiguration(InterceptorConfiguration configuration) {
    this.interceptorConfiguration = configuration;
  }

  @Override
  public InterceptorConfiguration getInterceptorConfiguration() {
    return interceptorConfiguration;
  }

  /** The chain's policies are to be advertised. */
  @Override
  public boolean preProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException {
    return true;
  }

  /** No agent of the chain adds anything after the policies are advertised. */
  @Override
  public void postProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException {
  }
}
