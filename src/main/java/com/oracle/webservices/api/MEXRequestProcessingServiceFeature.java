package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Turns on the processing of WS-MetadataExchange requests by a service endpoint.
 */
public final class MEXRequestProcessingServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.MEXRequestProcessingServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/mex_request_processing_service_policy";

  private MEXRequestProcessingServiceFeature(boolean enabled) {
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

  /** Collects the settings of a MEXRequestProcessingServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public MEXRequestProcessingServiceFeature build() {
      return new MEXRequestProcessingServiceFeature(enabled);
    }
  }
}
