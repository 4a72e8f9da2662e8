package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Turns on FastInfoset encoding of the messages a service endpoint exchanges, when the client asks
 * for it.
 */
public final class FastInfosetServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.FastInfosetServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/fast_infoset_service_policy";

  private FastInfosetServiceFeature(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns the name of the seed policy that stands for this feature in a policy set. */
  public static String getSeedPolicyName() {
    return SEED_POLICY_NAME;
  }

  /** Returns a builder for an enabled feature. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a FastInfosetServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public FastInfosetServiceFeature build() {
      return new FastInfosetServiceFeature(enabled);
    }
  }
}
