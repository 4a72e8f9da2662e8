package oracle.j2ee.ws.client.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandler;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.Map;

import oracle.j2ee.ws.common.mgmt.runtime.InterceptorChain;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.webservices.management.PortId;

import org.w3c.dom.Element;

/**
 * Interceptor pipeline of a web-service port: requests, responses and faults are passed through
 * the port's interceptor chain, which a subclass resolves from the container in {@link #init}.
 * A pipeline without a chain lets every message pass.
 */
public class ClientInterceptorPipeline implements InterceptorHandler {

  protected InterceptorContainer container;
  /** The interceptor configuration element of the deployment descriptor. */
  protected Element config;
  /** Attributes of the interceptors from the deployment descriptor. */
  protected Map<String, Object> attributes;
  protected PortId portId;
  protected InterceptorChain chain;

  /** Reads the interceptor configuration element and attributes from the handler configuration. */
  @SuppressWarnings("unchecked")
  public void init(InterceptorHandlerInfo handlerInfo) {
    config = (Element) handlerInfo.getHandlerConfig().get("oracle.wsmgmt.config-element");
    attributes = (Map<String, Object>) handlerInfo.getHandlerConfig()
      .get("oracle.j2ee.ws.mgmt.interceptor.application.attributes");
  }

  /** The side of the exchange this pipeline runs on. */
  public String getRole() {
    return "Client";
  }

  public PortId getPortId() {
    return portId;
  }

  @Override
  public boolean handleRequest(InterceptorInternalMessageContext messageContext) {
    return chain == null || chain.handleRequest(messageContext);
  }

  @Override
  public boolean handleResponse(InterceptorInternalMessageContext messageContext) {
    return chain == null || chain.handleResponse(messageContext);
  }

  @Override
  public boolean handleFault(InterceptorInternalMessageContext messageContext) {
    return chain == null || chain.handleFault(messageContext);
  }

  @Override
  public void destroy() {
    if (chain != null) {
      chain.destroy();
      chain = null;
    }
  }
}
