package com.oracle.webservices.api.disi;

import com.oracle.webservices.api.message.MessageContext;

/**
 * Callback through which a ProviderRequest hands back its response.
 */
public interface ProviderResponse {

  /** Hands back the response. */
  void response(MessageContext responseContext);
}
