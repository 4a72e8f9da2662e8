package oracle.j2ee.ws.common.mgmt.util;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.mgmt.runtime.OperationResolver;
import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.webservices.management.PortId;

/**
 * Lets the policy framework find, for one message, the port and operation under which legacy
 * interceptor configuration is stored. The operation is resolved lazily through the processor.
 */
public class LegacyInterceptorConfigOperationResolverAdapter {

  private final PortId portId;
  private final OperationResolver resolver;
  private final InterceptorInternalMessageContext messageContext;

  public LegacyInterceptorConfigOperationResolverAdapter(PortId portId, OperationResolver resolver,
                                                          InterceptorInternalMessageContext messageContext) {
    this.portId = portId;
    this.resolver = resolver;
    this.messageContext = messageContext;
  }

  public PortId getPortId() {
    return portId;
  }

  /** The operation of the message, or null when it cannot be determined. */
  public OperationID getOperationID() {
    return resolver.determineOperationID(messageContext);
  }

  /** The operation name of the message, or null when it cannot be determined. */
  public QName getOperationQName() {
    return resolver.determineOperationQName(messageContext);
  }
}
