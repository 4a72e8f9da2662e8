/* Stand-in for the policy manager's policy: an id and a list of assertions. */
package oracle.wsm.policy.model.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;

/**
 * A policy built in memory, for example to embed in a WSDL.
 */
public class Policy implements IPolicy {

  private List<IAssertion> assertions = new ArrayList<IAssertion>();
  private String policyId;

  @Override
  public List<IAssertion> getAssertions() {
    return assertions;
  }

  @Override
  public void setAssertions(List<IAssertion> assertions) {
    this.assertions = new ArrayList<IAssertion>(assertions);
  }

  @Override
  public String getPolicyId() {
    return policyId;
  }

  @Override
  public void setPolicyId(String policyId) {
    this.policyId = policyId;
  }
}
