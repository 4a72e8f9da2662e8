package oracle.j2ee.ws.common.addressing;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.model.impl.PolicySet;

/**
 * Base of the WS-Addressing policy interceptors; gives the addressing policy that a WSDL
 * advertises for endpoints that use addressing without an attached addressing policy.
 */
public abstract class AbstractAddressingInterceptor {
  /** The policy of required WS-Addressing. */
  public static final String ADDRESSING_POLICY = "oracle/wsaddr_policy";
  /** The policy of optional WS-Addressing. */
  public static final String OPTIONAL_ADDRESSING_POLICY = "oracle/wsaddr_optional_policy";

  /**
   * A policy set holding the addressing policy (required or optional), or null when the given
   * set already has an addressing policy.
   *
   * @param request the WSDL request being answered
   */
  public static IPolicySet getPolicyIfNotInPolicySet(IPolicySet policySet, boolean required,
      HttpServletRequest request) {
    if (policySet != null && policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.ADDRESSING)) {
      return null;
    }
    return new PolicySet(Collections.singletonList(
        new PolicyReference(required ? ADDRESSING_POLICY : OPTIONAL_ADDRESSING_POLICY)));
  }
}
