package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Turns on schema validation of the requests a service endpoint receives.
 */
public final class SchemaValidationFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.SchemaValidationFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/schema_validation_policy";

  private SchemaValidationFeature(boolean enabled) {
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

  /** Collects the settings of a SchemaValidationFeature. */
  public static final class Builder {
    private boolean enabled = true;

    public SchemaValidationFeature build() {
      return new SchemaValidationFeature(enabled);
    }
  }
}
