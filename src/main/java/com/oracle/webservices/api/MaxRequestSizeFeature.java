package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Limits the size in bytes of the requests a service endpoint accepts; -1 means no limit.
 */
public final class MaxRequestSizeFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.MaxRequestSizeFeature";

  /** Name of the seed policy that stands for this feature in a policy set. */
  private static final String SEED_POLICY_NAME = "oracle/max_request_size_policy";

  private final long maxRequestSize;

  private MaxRequestSizeFeature(boolean enabled, long maxRequestSize) {
    this.enabled = enabled;
    this.maxRequestSize = maxRequestSize;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns the name of the seed policy that stands for this feature in a policy set. */
  public static String getSeedPolicyName() {
    return SEED_POLICY_NAME;
  }

  /** Returns the largest accepted request size in bytes, -1 for no limit. */
  public long getMaxRequestSize() {
    return maxRequestSize;
  }

  /** Returns a builder for an enabled feature. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a MaxRequestSizeFeature. */
  public static final class Builder {
    private boolean enabled = true;
    private long maxRequestSize = -1L;

    public Builder maxRequestSize(long maxRequestSize) {
      this.maxRequestSize = maxRequestSize;
      return this;
    }

    public MaxRequestSizeFeature build() {
      return new MaxRequestSizeFeature(enabled, maxRequestSize);
    }
  }
}
