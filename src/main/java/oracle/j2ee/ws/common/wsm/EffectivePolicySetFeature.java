package oracle.j2ee.ws.common.wsm;

import javax.xml.ws.WebServiceFeature;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * The policy set in force for an endpoint, with the resource pattern of its policy subject, as a
 * feature of the endpoint's binding.
 */
public class EffectivePolicySetFeature extends WebServiceFeature {
  public static final String ID = "oracle.j2ee.ws.common.wsm.EffectivePolicySetFeature";
  private final IPolicySet policySet;
  private final ResourcePattern resourcePattern;

  /**
   * @param resourcePattern the subject's pattern, or null when not known
   */
  public EffectivePolicySetFeature(IPolicySet policySet, ResourcePattern resourcePattern) {
    this.enabled = true;
    this.policySet = policySet;
    this.resourcePattern = resourcePattern;
  }

  @Override
  public String getID() {
    return ID;
  }

  public IPolicySet getPolicySet() {
    return policySet;
  }

  public ResourcePattern getResourcePattern() {
    return resourcePattern;
  }

  /** Whether the set has an enabled policy of the category. */
  public boolean hasPolicy(PolicyConstants.CATEGORIES_ENUM category) {
    return policySet != null && policySet.hasReference(null, category);
  }

  /** Whether the set has no validation errors. */
  public boolean isPolicySetValid() {
    return policySet == null || !policySet.hasErrors(null);
  }
}
