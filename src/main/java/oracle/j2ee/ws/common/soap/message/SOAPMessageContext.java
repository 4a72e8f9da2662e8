package oracle.j2ee.ws.common.soap.message;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

/**
 * SOAP message context of the JAX-RPC runtime: the interceptor message context together with
 * the setter of the failure flag that a tie uses when the endpoint invocation ended in a fault.
 */
public interface SOAPMessageContext extends InterceptorInternalMessageContext {

  void setFailure(boolean failure);
}
