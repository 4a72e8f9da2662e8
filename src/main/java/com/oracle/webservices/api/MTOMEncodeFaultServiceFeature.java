package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Makes a service endpoint send its SOAP faults MTOM-encoded when MTOM is on.
 */
public final class MTOMEncodeFaultServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.MTOMEncodeFaultServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/mtom_encode_fault_service_policy";

  private MTOMEncodeFaultServiceFeature(boolean enabled) {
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

  /** Collects the settings of a MTOMEncodeFaultServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public MTOMEncodeFaultServiceFeature build() {
      return new MTOMEncodeFaultServiceFeature(enabled);
    }
  }
}
