/* Stand-in for the platform's policy cache: the process-wide map from policy subject (and path) to policy binding. */
package oracle.integration.platform.common.mgmt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.fabric.common.mgmt.PolicyCache;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicySet;

/**
 * Keeps the policy binding of each policy subject, per path info (null for the subject as a
 * whole; dynamic endpoints add one per path). An alias subject can be mapped to another
 * subject's binding. Callers synchronize on the cache for compound steps; single calls are
 * synchronized here. A per-thread flag marks work done for a dynamic service.
 */
public class PolicyCacheImpl implements PolicyCache {

  private static final PolicyCacheImpl INSTANCE = new PolicyCacheImpl();
  private static final ThreadLocal<Boolean> DYNAMIC = new ThreadLocal<Boolean>();

  private final Map<Key, PolicyBinding> bindings = new HashMap<Key, PolicyBinding>();

  private PolicyCacheImpl() {
  }

  public static PolicyCacheImpl getPolicyCache() {
    return INSTANCE;
  }

  /** Marks (or unmarks) the current thread as registering a dynamic service. */
  public static void setDynamicServiceOnThread(boolean dynamic) {
    DYNAMIC.set(dynamic);
  }

  /** Clears the current thread's dynamic-service mark. */
  public static void resetThread() {
    DYNAMIC.remove();
  }

  /** True while the current thread is marked as registering a dynamic service. */
  public static boolean isDynamicService() {
    return Boolean.TRUE.equals(DYNAMIC.get());
  }

  @Override
  public synchronized PolicyBinding lookupPolicyBinding(PolicySubject subject) {
    return lookupPolicyBinding(subject, null);
  }

  /** The binding of the subject for the path info (null: the subject as a whole), or null. */
  public synchronized PolicyBinding lookupPolicyBinding(PolicySubject subject, String pathInfo) {
    return bindings.get(new Key(subject, pathInfo));
  }

  @Override
  public synchronized void registerPolicyBinding(PolicyBinding binding) {
    registerPolicyBinding(binding, null, true);
  }

  /**
   * Registers the binding under its subject and the path info.
   *
   * @param replace whether a binding already registered there is replaced
   */
  public synchronized void registerPolicyBinding(PolicyBinding binding, String pathInfo,
      boolean replace) {
    Key key = new Key(binding.getPolicySubject(), pathInfo);
    if (replace) {
      bindings.put(key, binding);
    } else {
      bindings.putIfAbsent(key, binding);
    }
  }

  /**
   * Registers the binding under its subject and the path info, for the given endpoint.
   *
   * @param endpoint the endpoint served by the binding (not needed to register it)
   * @param replace whether a binding already registered there is replaced
   */
  public synchronized void registerPolicyBinding(PolicyBinding binding, String pathInfo,
      Object endpoint, boolean replace) {
    registerPolicyBinding(binding, pathInfo, replace);
  }

  /** Registers the binding of a dynamic endpoint under its subject and path info. */
  public synchronized void registerDynamicPolicyBinding(PolicyBinding binding, String pathInfo,
      Object endpoint) {
    registerPolicyBinding(binding, pathInfo, true);
  }

  @Override
  public synchronized void deregisterPolicyBinding(PolicySubject subject) {
    deregisterPolicyBinding(subject, null);
  }

  public synchronized void deregisterPolicyBinding(PolicySubject subject, String pathInfo) {
    bindings.remove(new Key(subject, pathInfo));
  }

  /** Removes the binding of a dynamic endpoint. */
  public synchronized void deregisterDynamicPolicyBinding(PolicySubject subject, String pathInfo) {
    deregisterPolicyBinding(subject, pathInfo);
  }

  /**
   * Makes lookups of the alias subject at the path info find the binding of the existing
   * subject there (or of the existing subject as a whole).
   */
  public synchronized void mapPolicyBindings(PolicySubject alias, PolicySubject existing,
      String pathInfo) {
    PolicyBinding binding = bindings.get(new Key(existing, pathInfo));
    if (binding == null) {
      binding = bindings.get(new Key(existing, null));
    }
    if (binding != null) {
      bindings.put(new Key(alias, pathInfo), binding);
    }
  }

  /** Removes the mapping made for the alias binding's subject at the path info. */
  public synchronized void unmapPolicyBindings(PolicyBinding alias, String pathInfo) {
    bindings.remove(new Key(alias.getPolicySubject(), pathInfo));
  }

  public synchronized IPolicySet getPolicySet(PolicySubject subject) {
    return getPolicySet(subject, null);
  }

  /**
   * The policies in force for the subject at the path info: those of its registered binding
   * (at the path, else as a whole), or else the subject's own attached policies. Null for a
   * null subject.
   */
  public synchronized IPolicySet getPolicySet(PolicySubject subject, String pathInfo) {
    if (subject == null) {
      return null;
    }
    PolicyBinding binding = bindings.get(new Key(subject, pathInfo));
    if (binding == null && pathInfo != null) {
      binding = bindings.get(new Key(subject, null));
    }
    if (binding instanceof DefaultPolicyBinding
        && ((DefaultPolicyBinding) binding).getPolicySet() != null) {
      return ((DefaultPolicyBinding) binding).getPolicySet();
    }
    PolicySubject bound = binding != null && binding.getPolicySubject() != null
        ? binding.getPolicySubject() : subject;
    return new PolicySet(bound.getPolicyReferences());
  }

  /** The number of registered bindings (mappings included). */
  public synchronized int size() {
    return bindings.size();
  }

  private static final class Key {
    private final PolicySubject subject;
    private final String pathInfo;

    Key(PolicySubject subject, String pathInfo) {
      this.subject = subject;
      this.pathInfo = pathInfo;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Key && Objects.equals(subject, ((Key) o).subject)
          && Objects.equals(pathInfo, ((Key) o).pathInfo);
    }

    @Override
    public int hashCode() {
      return Objects.hash(subject, pathInfo);
    }
  }
}
