/* Stand-in for the policy manager's policy-set change event: the policies attached to a subject changed. */
package oracle.wsm.policyaccess;

import oracle.wsm.policy.model.IPolicySet;

/**
 * The policy set of a subject was replaced.
 */
public class PolicySetChangedEvent extends Event {

  private final IPolicySet policySet;

  public PolicySetChangedEvent(String description, IPolicySet policySet) {
    super(description);
    this.policySet = policySet;
  }

  /** The policy set now in force. */
  public IPolicySet getPolicySet() {
    return policySet;
  }
}
