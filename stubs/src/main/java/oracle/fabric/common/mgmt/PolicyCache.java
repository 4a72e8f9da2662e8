/* Stand-in for the fabric policy cache contract: registers and looks up the policy binding of a subject. */
package oracle.fabric.common.mgmt;

import oracle.fabric.common.PolicySubject;

/**
 * Keeps one policy binding per policy subject.
 */
public interface PolicyCache {

  /** The binding registered for the subject, or null. */
  PolicyBinding lookupPolicyBinding(PolicySubject subject);

  /** Registers the binding under its subject, replacing any earlier one. */
  void registerPolicyBinding(PolicyBinding binding);

  /** Removes the binding registered for the subject, if any. */
  void deregisterPolicyBinding(PolicySubject subject);
}
