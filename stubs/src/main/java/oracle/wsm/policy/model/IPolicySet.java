/* Stand-in for the policy manager's policy set: the policies attached to one policy subject. */
package oracle.wsm.policy.model;

import java.util.List;
import java.util.Locale;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.validation.IValidationError;

/**
 * The policy references in force for a policy subject.
 */
public interface IPolicySet {

  /** The references of the set, in attachment order. */
  List<IPolicyReference> getPolicyReferences();

  /**
   * True if the set has an enabled reference with the given URI (any URI when null) in the given
   * category (any category when null).
   */
  boolean hasReference(String uri, PolicyConstants.CATEGORIES_ENUM category);

  /**
   * A new set with the references of this set followed by those of the others that it does not
   * already hold (by URI).
   */
  IPolicySet merge(IPolicySet... others);

  boolean hasErrors(Locale locale);

  /** The validation errors of the set, with messages for the given locale (default when null). */
  List<IValidationError> getErrors(Locale locale);
}
