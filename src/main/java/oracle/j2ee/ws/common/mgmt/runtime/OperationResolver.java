package oracle.j2ee.ws.common.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.processor.model.OperationID;

/**
 * Works out which operation of the endpoint a message is addressed to.
 */
public interface OperationResolver {

  /** The operation of the message, or null when it cannot be determined. */
  OperationID determineOperationID(InterceptorInternalMessageContext messageContext);

  /** The name of the operation of the message, or null when it cannot be determined. */
  QName determineOperationQName(InterceptorInternalMessageContext messageContext);
}
