/* Stand-in for the policy manager's constants: the categories a policy can belong to. */
package oracle.wsm.policy.constants;

/**
 * Constants of the policy model.
 */
public final class PolicyConstants {

  private PolicyConstants() {
  }

  /** What a policy is about. */
  public enum CATEGORIES_ENUM {
    SECURITY, ADDRESSING, MTOM, MANAGEMENT
  }
}
