package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Client-side FastInfoset setting: how the client negotiates FastInfoset content with the service.
 */
public final class FastInfosetClientFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.FastInfosetClientFeature";

  private final FastInfosetContentNegotiationType fastInfosetContentNegotiation;

  private FastInfosetClientFeature(boolean enabled,
      FastInfosetContentNegotiationType fastInfosetContentNegotiation) {
    this.enabled = enabled;
    this.fastInfosetContentNegotiation = fastInfosetContentNegotiation;
  }

  /** Returns how the client negotiates FastInfoset content with the service. */
  public FastInfosetContentNegotiationType getFastInfosetContentNegotiation() {
    return fastInfosetContentNegotiation;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns a builder for an enabled feature. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a FastInfosetClientFeature. */
  public static final class Builder {
    private boolean enabled = true;
    private FastInfosetContentNegotiationType fastInfosetContentNegotiation =
        FastInfosetContentNegotiationType.NONE;

    public Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder fastInfosetContentNegotiation(
        FastInfosetContentNegotiationType fastInfosetContentNegotiation) {
      this.fastInfosetContentNegotiation = fastInfosetContentNegotiation;
      return this;
    }

    public FastInfosetClientFeature build() {
      return new FastInfosetClientFeature(enabled, fastInfosetContentNegotiation);
    }
  }
}
