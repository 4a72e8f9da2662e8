package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Turns on the processing of SOAP requests by a service endpoint.
 */
public final class SOAPRequestProcessingServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.SOAPRequestProcessingServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/soap_request_processing_service_policy";

  private SOAPRequestProcessingServiceFeature(boolean enabled) {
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

  /** Collects the settings of a SOAPRequestProcessingServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public SOAPRequestProcessingServiceFeature build() {
      return new SOAPRequestProcessingServiceFeature(enabled);
    }
  }
}
