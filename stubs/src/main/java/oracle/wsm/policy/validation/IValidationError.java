/* Stand-in for the policy manager's validation error: one problem found in a policy set. */
package oracle.wsm.policy.validation;

/**
 * A problem found while validating a policy set.
 */
public interface IValidationError {

  String getErrorCode();

  /** What the error is about, for example a policy URI. */
  String getErrorContext();

  String getErrorMessage();
}
