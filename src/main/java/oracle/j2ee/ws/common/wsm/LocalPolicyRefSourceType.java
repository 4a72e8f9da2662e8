package oracle.j2ee.ws.common.wsm;

/**
 * Where a locally attached policy reference comes from.
 */
public enum LocalPolicyRefSourceType {
  /** Implied by a configuration feature of the endpoint (its seed policy). */
  IMPLIED_FEATURE
}
