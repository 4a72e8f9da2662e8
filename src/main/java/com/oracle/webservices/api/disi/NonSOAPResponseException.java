package com.oracle.webservices.api.disi;

/**
 * Thrown when an endpoint answers a request with something other than a SOAP message.
 */
public class NonSOAPResponseException extends Exception {

  private static final long serialVersionUID = 1L;

  public NonSOAPResponseException(String message) {
    super(message);
  }

  public NonSOAPResponseException(Throwable cause) {
    super(cause);
  }
}
