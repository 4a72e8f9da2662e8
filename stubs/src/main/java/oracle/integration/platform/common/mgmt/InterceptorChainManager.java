/* Stand-in for the platform's interceptor chain manager: the policy chain of a subject, running the interceptors configured for the chain; without policy agents it refuses requests to subjects with security policies. */
package oracle.integration.platform.common.mgmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.Advertiser;
import oracle.fabric.common.Interceptor;
import oracle.fabric.common.InterceptorContext;
import oracle.fabric.common.LifecycleEvent;
import oracle.fabric.common.PolicyEnforcementException;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.ConfigurationException;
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
 * out by the runtime itself and pass here. After that check, the interceptors configured for the
 * chain (see {@link InterceptorChainConfiguration}, read from the web application named by the
 * "servlet.context" property) run on each request in their configured order, and on each
 * response and fault in the reverse order; the first one that returns false stops the chain.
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
  private List<Interceptor<T>> interceptors;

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
    if (interceptors == null) {
      interceptors = createInterceptors();
    }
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
    for (Interceptor<T> interceptor : interceptors()) {
      if (!interceptor.processRequest(ctx)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Creates and initializes the interceptors configured for the chain, each with a copy of the
   * chain's properties.
   */
  @SuppressWarnings("unchecked")
  private List<Interceptor<T>> createInterceptors() {
    List<Interceptor<T>> list = new ArrayList<Interceptor<T>>();
    Object context = properties.get("servlet.context");
    try {
      List<String> names = chainConfig.getInterceptorClassNames(
          context instanceof ServletContext ? (ServletContext) context : null);
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      for (String name : names) {
        Interceptor<T> interceptor = (Interceptor<T>) Class.forName(name, true,
            loader != null ? loader : getClass().getClassLoader()).getDeclaredConstructor()
            .newInstance();
        interceptor.setProperties(new HashMap<String, Object>(properties));
        interceptor.init();
        list.add(interceptor);
      }
    } catch (ConfigurationException | ReflectiveOperationException | ClassCastException e) {
      throw new IllegalStateException("Interceptors of the " + chainConfig.getName()
          + " chain cannot be created: " + e, e);
    }
    return list;
  }

  private synchronized List<Interceptor<T>> interceptors() {
    if (interceptors == null) {
      init();
    }
    return interceptors;
  }

  private static boolean imposesNothing(String uri) {
    String name = uri.substring(uri.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
    return name.startsWith("no_");
  }

  /**
   * Responses need no agent (requests with unenforceable policies never got this far); the
   * configured interceptors run in reverse order.
   */
  @Override
  public boolean processResponse(InterceptorContext<T> ctx) {
    List<Interceptor<T>> list = interceptors();
    for (int i = list.size() - 1; i >= 0; i--) {
      if (!list.get(i).processResponse(ctx)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean processFault(InterceptorContext<T> ctx) {
    List<Interceptor<T>> list = interceptors();
    for (int i = list.size() - 1; i >= 0; i--) {
      if (!list.get(i).processFault(ctx)) {
        return false;
      }
    }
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

  /**
   * The chain's policies are to be advertised unless a configured interceptor that is an
   * {@link Advertiser} says otherwise.
   */
  @Override
  public boolean preProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException {
    boolean advertise = true;
    for (Interceptor<T> interceptor : interceptors()) {
      if (interceptor instanceof Advertiser) {
        advertise &= ((Advertiser) interceptor).preProcessAdvertisementRequest(advertisementContext);
      }
    }
    return advertise;
  }

  /** The configured interceptors that are {@link Advertiser}s add to the advertised metadata. */
  @Override
  public void postProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException {
    for (Interceptor<T> interceptor : interceptors()) {
      if (interceptor instanceof Advertiser) {
        ((Advertiser) interceptor).postProcessAdvertisementRequest(advertisementContext);
      }
    }
  }
}
