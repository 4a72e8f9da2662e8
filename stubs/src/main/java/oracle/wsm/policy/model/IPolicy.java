/* Stand-in for the policy manager's policy model: a policy with an id and its assertions. */
package oracle.wsm.policy.model;

import java.util.List;

/**
 * A WS-Policy policy: all of its assertions apply together.
 */
public interface IPolicy {

  List<IAssertion> getAssertions();

  void setAssertions(List<IAssertion> assertions);

  /** The id (wsu:Id) by which references find the policy, or null. */
  String getPolicyId();

  void setPolicyId(String policyId);
}
