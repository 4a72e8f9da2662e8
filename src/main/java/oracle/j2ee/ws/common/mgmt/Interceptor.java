package oracle.j2ee.ws.common.mgmt;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;

import javax.xml.namespace.QName;

/**
 * One management interceptor of a port's chain, created by its port descriptor. The chain
 * initialises it once, runs it on requests, responses and faults, and destroys it at the end.
 */
public interface Interceptor {

  void init(InterceptorHandlerInfo handlerInfo);

  /** The SOAP headers this interceptor understands. */
  QName[] getHeaders();

  /** Returns false to stop the chain. */
  boolean handleRequest(InterceptorMessageContext messageContext);

  boolean handleResponse(InterceptorMessageContext messageContext);

  boolean handleFault(InterceptorMessageContext messageContext);

  void destroy();
}
