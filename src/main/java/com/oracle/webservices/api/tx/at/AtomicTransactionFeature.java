package com.oracle.webservices.api.tx.at;

import javax.xml.ws.WebServiceFeature;

/**
 * WS-AtomicTransaction setting of an endpoint: whether a transaction context must, may or must
 * not flow in with a request, and the WS-AT version used.
 */
public final class AtomicTransactionFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.tx.at.AtomicTransactionFeature";

  /** Whether a transaction context flows with a request. */
  public enum FlowType {
    NEVER,
    SUPPORTS,
    MANDATORY
  }

  /** The WS-AtomicTransaction version. */
  public enum Version {
    DEFAULT,
    WSAT10,
    WSAT11,
    WSAT12
  }

  private final FlowType flowType;
  private final Version version;

  private AtomicTransactionFeature(boolean enabled, FlowType flowType, Version version) {
    this.enabled = enabled;
    this.flowType = flowType;
    this.version = version;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns whether a transaction context flows with a request. */
  public FlowType getFlowType() {
    return flowType;
  }

  /** Returns the WS-AtomicTransaction version. */
  public Version getVersion() {
    return version;
  }

  /** Returns a builder for an enabled feature with flow type SUPPORTS and the default version. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of an AtomicTransactionFeature. */
  public static final class Builder {
    private boolean enabled = true;
    private FlowType flowType = FlowType.SUPPORTS;
    private Version version = Version.DEFAULT;

    public Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder flowType(FlowType flowType) {
      this.flowType = flowType;
      return this;
    }

    public Builder version(Version version) {
      this.version = version;
      return this;
    }

    public AtomicTransactionFeature build() {
      return new AtomicTransactionFeature(enabled, flowType, version);
    }
  }
}
