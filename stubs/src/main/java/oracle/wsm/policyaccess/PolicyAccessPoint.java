/* Stand-in for the policy manager's access point: answers the globally attached policies of a subject (none here) and keeps change listeners. */
package oracle.wsm.policyaccess;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicySet;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * The connection to the policy store. No store is configured, so no policies are attached
 * globally and no change events are ever sent; listeners are kept until {@link #close()}.
 */
public final class PolicyAccessPoint {

  private static final PolicyAccessPoint INSTANCE = new PolicyAccessPoint();

  private final Map<ResourcePattern, IEventListener> listeners =
      new ConcurrentHashMap<ResourcePattern, IEventListener>();

  private PolicyAccessPoint() {
  }

  public static PolicyAccessPoint getInstance() {
    return INSTANCE;
  }

  /**
   * The policies the store attaches to subjects matching the pattern (an empty set), and
   * registers the listener (if not null) for changes to them.
   */
  public IPolicySet getPolicySet(ResourcePattern pattern, IEventListener listener) {
    if (listener != null) {
      listeners.put(pattern, listener);
    }
    return new PolicySet(Collections.emptyList());
  }

  /** Ends the connection: registered listeners are dropped. */
  public void close() {
    listeners.clear();
  }
}
