package oracle.j2ee.ws.common.fastinfoset;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.model.impl.PolicySet;

/**
 * Fast Infoset policy handling: gives the Fast Infoset policy that a WSDL advertises for
 * endpoints with Fast Infoset enabled.
 */
public final class FastInfosetProcessor {
  /** The Fast Infoset policy. */
  public static final String FAST_INFOSET_POLICY = "oracle/fast_infoset_policy";

  private FastInfosetProcessor() {
  }

  /**
   * A policy set holding the Fast Infoset policy, or null when Fast Infoset is not enabled or the
   * given set already has the policy.
   *
   * @param request the WSDL request being answered
   */
  public static IPolicySet getPolicyIfNotInPolicySet(IPolicySet policySet, HttpServletRequest request,
      Boolean fastInfosetEnabled) {
    if (!Boolean.TRUE.equals(fastInfosetEnabled)
        || (policySet != null && policySet.hasReference(FAST_INFOSET_POLICY, null))) {
      return null;
    }
    return new PolicySet(Collections.singletonList(new PolicyReference(FAST_INFOSET_POLICY)));
  }
}
