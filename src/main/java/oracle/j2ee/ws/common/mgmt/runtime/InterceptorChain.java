package oracle.j2ee.ws.common.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

/**
 * The ordered interceptors of one port. Each handle method returns false when an interceptor
 * stopped the chain.
 */
public interface InterceptorChain {

  boolean handleRequest(InterceptorInternalMessageContext messageContext);

  boolean handleResponse(InterceptorInternalMessageContext messageContext);

  boolean handleFault(InterceptorInternalMessageContext messageContext);

  /** Destroys every interceptor of the chain. */
  void destroy();
}
