package com.oracle.webservices.oracle_internal_api.interceptors;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration handed to an interceptor pipeline when it is initialized: named settings such
 * as the processor and the interceptor configuration.
 */
public class InterceptorHandlerInfo {

  private Map<String, Object> handlerConfig = new HashMap<String, Object>();

  /** Returns the settings by name. */
  public Map<String, Object> getHandlerConfig() {
    return handlerConfig;
  }

  /** Replaces the settings. */
  @SuppressWarnings("unchecked")
  public void setHandlerConfig(Map<String, ?> handlerConfig) {
    this.handlerConfig = (Map<String, Object>) handlerConfig;
  }
}
