/* Stand-in for the platform's default policy binding: binds a subject to its own attached policies, or to a given policy set. */
package oracle.integration.platform.common.mgmt;

import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.wsm.policy.model.IPolicySet;

/**
 * Binds a policy subject to its policies: a policy set given at construction, or else the
 * policies attached to the subject itself.
 */
public class DefaultPolicyBinding implements PolicyBinding {

  private PolicySubject subject;
  private IPolicySet policySet;

  public DefaultPolicyBinding() {
  }

  public DefaultPolicyBinding(PolicySubject subject) {
    this(subject, null);
  }

  /**
   * @param policySet the policies to bind, or null to use those attached to the subject
   */
  public DefaultPolicyBinding(PolicySubject subject, IPolicySet policySet) {
    this.subject = subject;
    this.policySet = policySet;
  }

  public void setSubject(PolicySubject subject) {
    this.subject = subject;
  }

  @Override
  public PolicySubject getPolicySubject() {
    return subject;
  }

  /** The policy set given at construction, or null when the subject's own policies apply. */
  public IPolicySet getPolicySet() {
    return policySet;
  }
}
