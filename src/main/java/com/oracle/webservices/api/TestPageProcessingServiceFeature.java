package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Exposes the test page of a service endpoint.
 */
public final class TestPageProcessingServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.TestPageProcessingServiceFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/test_page_processing_service_policy";

  private TestPageProcessingServiceFeature(boolean enabled) {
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

  /** Collects the settings of a TestPageProcessingServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public TestPageProcessingServiceFeature build() {
      return new TestPageProcessingServiceFeature(enabled);
    }
  }
}
