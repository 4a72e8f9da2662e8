package com.oracle.webservices.oracle_internal_api.interceptors;

/**
 * Unchecked failure of an interceptor or of setting up an interceptor pipeline.
 */
public class InterceptorException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public InterceptorException(String message) {
    super(message);
  }

  public InterceptorException(Throwable cause) {
    super(cause);
  }
}
