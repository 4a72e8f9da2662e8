package oracle.j2ee.ws.server.provider.management;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;

import java.util.Map;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.client.mgmt.runtime.ClientInterceptorPipeline;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.PortRuntime;
import oracle.j2ee.ws.server.provider.ProviderProcessor;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.management.PortId;

import org.w3c.dom.Element;

/**
 * Server-side pipeline that reuses the client pipeline machinery. It resolves its port from the
 * ProviderProcessor in the handler config and reports the role "Server".
 */
public class PortableServerInterceptorPipeline extends ClientInterceptorPipeline
{

  public PortableServerInterceptorPipeline(final InterceptorContainer container)
  {
    this.container = container;
  }

  @Override
  public void init(InterceptorHandlerInfo handlerInfo)
  {
    // Load the configuration from the deployment descriptor.
    config = (Element) handlerInfo.getHandlerConfig().get("oracle.wsmgmt.config-element");
    // Get the attributes associated with this interceptor from the deployment descriptor
    attributes = (Map<String, Object>) handlerInfo.getHandlerConfig().get("oracle.j2ee.ws.mgmt.interceptor.application.attributes");
    // We need to get the processor, as a number of details that we need are hidden behind that.
    final ProviderProcessor processor = (ProviderProcessor) handlerInfo.getHandlerConfig().get("oracle.j2ee.ws.mgmt.interceptor.processor");
    // Without a processor or endpoint, only config and attributes are loaded; portId and chain
    // stay unset.
    if (processor != null)
    {
      // Grab the WebService endpoint from the processor
      WebServiceEndpointInfo endpoint = processor.getEndpoint();
      if (endpoint != null)
      {
        // Now we can construct and set the PortId
        QName serviceName = null;
        // A missing WSDL service name falls back to the web service QName; a missing port name
        // falls back to the endpoint name.
        if (endpoint.getServiceName() != null)
        {
          serviceName = endpoint.getServiceName();
        }
        else
        {
          serviceName = endpoint.getWebServiceQName();
        }
        String portName = null;
        if (endpoint.getPortName() != null)
        {
          portName = endpoint.getPortName().getLocalPart();
        }
        else
        {
          portName = endpoint.getEndpointName();
        }
        portId = new PortId(processor.getAppName(), processor.getModuleName(), serviceName, portName, endpoint.implementedByEjbComponent(), endpoint.getVersionID());
        // The port and its operations are set up in the container before the runtime is asked
        // for it with the same PortId.
        container.setupPort(portId, processor.getOperationIDs());
        // Retrieve the interceptor chain from the portable container for the PortId
        InterceptorRuntime globalRuntime = container.getRuntime();
        PortRuntime portRuntime = globalRuntime.getPort(portId);
        chain = portRuntime.getInterceptorChain(handlerInfo);

      }
    }
  }
  @Override
  public String getRole()
  {
    return "Server";
  }
}
