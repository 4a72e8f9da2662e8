/* Stand-in for the fabric policy binding: ties a policy subject to the policies that apply to it. */
package oracle.fabric.common.mgmt;

import oracle.fabric.common.PolicySubject;

/**
 * The link between a policy subject and its policies, as kept in the policy cache.
 */
public interface PolicyBinding {

  PolicySubject getPolicySubject();
}
