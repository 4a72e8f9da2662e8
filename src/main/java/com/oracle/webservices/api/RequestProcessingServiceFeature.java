package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Marks a service endpoint as accepting requests; without it the endpoint is disabled.
 */
public final class RequestProcessingServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.RequestProcessingServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/request_processing_service_policy";

  private RequestProcessingServiceFeature(boolean enabled) {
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

  /** Collects the settings of a RequestProcessingServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public RequestProcessingServiceFeature build() {
      return new RequestProcessingServiceFeature(enabled);
    }
  }
}
