package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Sets the logging level of a service endpoint, by the name of a java.util.logging.Level.
 */
public final class WSLoggingLevelFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.WSLoggingLevelFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/ws_logging_level_policy";

  private final String loggingLevel;

  private WSLoggingLevelFeature(boolean enabled, String loggingLevel) {
    this.enabled = enabled;
    this.loggingLevel = loggingLevel;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns the name of the seed policy that stands for this feature in a policy set. */
  public static String getSeedPolicyName() {
    return SEED_POLICY_NAME;
  }

  /** Returns the name of the logging level, or null when none is set. */
  public String getLoggingLevel() {
    return loggingLevel;
  }

  /** Returns a builder for an enabled feature. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a WSLoggingLevelFeature. */
  public static final class Builder {
    private boolean enabled = true;
    private String loggingLevel;

    public Builder loggingLevel(String loggingLevel) {
      this.loggingLevel = loggingLevel;
      return this;
    }

    public WSLoggingLevelFeature build() {
      return new WSLoggingLevelFeature(enabled, loggingLevel);
    }
  }
}
