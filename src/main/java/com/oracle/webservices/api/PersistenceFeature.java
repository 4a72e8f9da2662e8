package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Names the logical store in which the reliable-messaging state of an endpoint is kept.
 */
public final class PersistenceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.PersistenceFeature";

  private final String logicalStoreName;

  private PersistenceFeature(boolean enabled, String logicalStoreName) {
    this.enabled = enabled;
    this.logicalStoreName = logicalStoreName;
  }

  /** Returns the name of the logical store, or null if none was set. */
  public String getLogicalStoreName() {
    return logicalStoreName;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns a builder for an enabled feature. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a PersistenceFeature. */
  public static final class Builder {
    private boolean enabled = true;
    private String logicalStoreName;

    public Builder logicalStoreName(String logicalStoreName) {
      this.logicalStoreName = logicalStoreName;
      return this;
    }

    public PersistenceFeature build() {
      return new PersistenceFeature(enabled, logicalStoreName);
    }
  }
}
