package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Caches the binary content (attachments) of messages, in memory or in files below a temporary
 * directory.
 */
public final class CacheBinaryContentFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.CacheBinaryContentFeature";

  /** Where binary content is cached. */
  public enum Mode {
    MEMORY,
    FILE
  }

  private final Mode mode;
  private final String arg1;

  private CacheBinaryContentFeature(boolean enabled, Mode mode, String arg1) {
    this.enabled = enabled;
    this.mode = mode;
    this.arg1 = arg1;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns where binary content is cached. */
  public Mode getMode() {
    return mode;
  }

  /** Returns the argument of the mode: the temporary directory for FILE, else null. */
  public String getArg1() {
    return arg1;
  }

  /** Returns a builder for an enabled feature that caches in memory. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a CacheBinaryContentFeature. */
  public static final class Builder {
    private boolean enabled = true;
    private Mode mode = Mode.MEMORY;
    private String arg1;

    public Builder mode(Mode mode) {
      this.mode = mode;
      return this;
    }

    /** The temporary directory for FILE. */
    public Builder arg1(String arg1) {
      this.arg1 = arg1;
      return this;
    }

    public CacheBinaryContentFeature build() {
      return new CacheBinaryContentFeature(enabled, mode, arg1);
    }
  }
}
