package com.oracle.webservices.oracle_internal_api.interceptors;

/**
 * An interceptor pipeline on the request path of an endpoint: sees each request, response and
 * fault, and is destroyed with the endpoint.
 */
public interface InterceptorHandler {

  /**
   * Processes a request.
   *
   * @return false to stop processing the request
   */
  boolean handleRequest(InterceptorInternalMessageContext messageContext);

  /** Processes a response; returns false to stop the response chain. */
  boolean handleResponse(InterceptorInternalMessageContext messageContext);

  /** Processes a fault; returns false to stop the fault chain. */
  boolean handleFault(InterceptorInternalMessageContext messageContext);

  /** Releases the resources of the pipeline. */
  void destroy();
}
