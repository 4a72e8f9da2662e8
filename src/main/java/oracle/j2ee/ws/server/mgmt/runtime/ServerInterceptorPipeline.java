package oracle.j2ee.ws.server.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandler;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import oracle.j2ee.ws.common.mgmt.runtime.InterceptorChain;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.PortRuntime;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.webservices.management.PortId;

/**
 * The configuration pipeline of a server endpoint: the interceptor chain that the container's
 * runtime builds for the endpoint's port (named in the handler configuration). Without a port
 * or chain every message passes.
 */
public class ServerInterceptorPipeline implements InterceptorHandler {

  static final String PORT_ID_KEY = "oracle.integration.platform.legacyInterceptorConfigPortIdentifier";

  private InterceptorContainer container;
  private InterceptorChain chain;

  /** A pipeline in the container of the current application. */
  public ServerInterceptorPipeline() {
    this(null);
  }

  public ServerInterceptorPipeline(InterceptorContainer container) {
    this.container = container;
  }

  /**
   * Sets the port, with the operations of the processor in the handler configuration, up in the
   * container and takes its interceptor chain.
   */
  public void init(InterceptorHandlerInfo handlerInfo) {
    if (container == null) {
      container = InterceptorContainerFactory.getCurrentInstance();
    }
    Object portId = handlerInfo == null ? null : handlerInfo.getHandlerConfig().get(PORT_ID_KEY);
    if (container == null || !(portId instanceof PortId)) {
      return;
    }
    Object processor = handlerInfo.getHandlerConfig().get("oracle.j2ee.ws.mgmt.interceptor.processor");
    if (processor instanceof WebServiceProcessor) {
      container.setupPort((PortId) portId, ((WebServiceProcessor) processor).getOperationIDs());
    } else {
      container.setupPort((PortId) portId);
    }
    PortRuntime port = container.getRuntime().getPort((PortId) portId);
    if (port != null) {
      chain = port.getInterceptorChain(handlerInfo);
    }
  }

  public boolean handleRequest(InterceptorInternalMessageContext messageContext) {
    return chain == null || chain.handleRequest(messageContext);
  }

  public boolean handleResponse(InterceptorInternalMessageContext messageContext) {
    return chain == null || chain.handleResponse(messageContext);
  }

  public boolean handleFault(InterceptorInternalMessageContext messageContext) {
    return chain == null || chain.handleFault(messageContext);
  }

  public void destroy() {
    if (chain != null) {
      chain.destroy();
      chain = null;
    }
  }
}
