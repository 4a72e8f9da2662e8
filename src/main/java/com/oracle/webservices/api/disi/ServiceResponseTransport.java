package com.oracle.webservices.api.disi;

import com.oracle.webservices.api.message.MessageContext;

/**
 * Receives the answer of a service endpoint to one request.
 */
public interface ServiceResponseTransport {

  /** Called with the response context when the endpoint has answered. */
  void response(MessageContext responseContext);

  /** Called when processing failed; the context holds whatever response there is. */
  void fail(Throwable error, MessageContext responseContext);
}
