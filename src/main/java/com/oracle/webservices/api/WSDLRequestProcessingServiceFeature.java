package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Exposes the WSDL of a service endpoint to HTTP GET requests.
 */
public final class WSDLRequestProcessingServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.WSDLRequestProcessingServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/wsdl_request_processing_service_policy";

  private WSDLRequestProcessingServiceFeature(boolean enabled) {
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

  /** Collects the settings of a WSDLRequestProcessingServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public WSDLRequestProcessingServiceFeature build() {
      return new WSDLRequestProcessingServiceFeature(enabled);
    }
  }
}
