package oracle.j2ee.ws.common.addressing;

import javax.xml.ws.WebServiceFeature;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;

/**
 * WS-Addressing as the endpoint's attached policies ask for it: enabled and enforced when an
 * enabled addressing policy is attached, explicitly disabled when the addressing policy is
 * attached but switched off.
 */
public class JRFAddressingFeature extends WebServiceFeature {
  public static final String ID = "oracle.j2ee.ws.common.addressing.JRFAddressingFeature";
  private final boolean enforced;
  private final boolean explicitlyDisabled;

  public JRFAddressingFeature(IPolicySet policySet) {
    boolean on = false;
    boolean off = false;
    if (policySet != null) {
      for (IPolicyReference ref : policySet.getPolicyReferences()) {
        if (ref.getCategories().contains(PolicyConstants.CATEGORIES_ENUM.ADDRESSING)) {
          if (ref.isEnabled()) {
            on = true;
          } else {
            off = true;
          }
        }
      }
    }
    this.enabled = on;
    this.enforced = on;
    this.explicitlyDisabled = off && !on;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Whether requests without addressing headers are refused. */
  public boolean isEnforced() {
    return enforced;
  }

  /** Whether the addressing policy is attached but disabled. */
  public boolean isExplicitlyDisabled() {
    return explicitlyDisabled;
  }
}
