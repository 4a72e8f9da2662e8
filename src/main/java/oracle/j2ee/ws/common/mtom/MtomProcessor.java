package oracle.j2ee.ws.common.mtom;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.model.impl.PolicySet;

/**
 * MTOM policy handling: gives the MTOM policy that a WSDL advertises for endpoints that support
 * MTOM without an attached MTOM policy.
 */
public final class MtomProcessor {
  /** The MTOM policy. */
  public static final String MTOM_POLICY = "oracle/wsmtom_policy";

  private MtomProcessor() {
  }

  /**
   * A policy set holding the MTOM policy, or null when the given set already has one.
   *
   * @param request the WSDL request being answered
   */
  public static IPolicySet getPolicyIfNotInPolicySet(IPolicySet policySet, HttpServletRequest request) {
    if (policySet != null && policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.MTOM)) {
      return null;
    }
    return new PolicySet(Collections.singletonList(new PolicyReference(MTOM_POLICY)));
  }
}
