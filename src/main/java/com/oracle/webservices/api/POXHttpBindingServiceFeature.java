package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Turns on plain-XML (REST) requests over HTTP for a service endpoint.
 */
public final class POXHttpBindingServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.POXHttpBindingServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/pox_http_binding_service_policy";

  private POXHttpBindingServiceFeature(boolean enabled) {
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

  /** Collects the settings of a POXHttpBindingServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public POXHttpBindingServiceFeature build() {
      return new POXHttpBindingServiceFeature(enabled);
    }
  }
}
