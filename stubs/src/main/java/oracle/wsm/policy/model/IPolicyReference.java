/* Stand-in for the policy manager's policy reference: names an attached policy by URI. */
package oracle.wsm.policy.model;

import java.util.Set;

import oracle.wsm.policy.constants.PolicyConstants;

/**
 * A reference to a policy, either to a named policy of the policy store (for example
 * "oracle/wss_username_token_service_policy") or to a policy id in the same document ("#id").
 */
public interface IPolicyReference {

  String getURI();

  /** False if the attachment is switched off. */
  boolean isEnabled();

  /** The categories of the referenced policy. */
  Set<PolicyConstants.CATEGORIES_ENUM> getCategories();
}
