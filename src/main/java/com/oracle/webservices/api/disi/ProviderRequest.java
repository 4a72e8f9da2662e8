package com.oracle.webservices.api.disi;

import com.oracle.webservices.api.message.MessageContext;

/**
 * The implementation behind a DISI endpoint: answers a request through a callback.
 */
public interface ProviderRequest {

  /** Processes the request and hands the response to the callback. */
  void request(MessageContext requestContext, ProviderResponse callback);
}
