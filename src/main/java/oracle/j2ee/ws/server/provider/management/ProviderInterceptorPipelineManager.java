package oracle.j2ee.ws.server.provider.management;

import java.net.MalformedURLException;
import java.net.URL;

import javax.management.InstanceAlreadyExistsException;
import javax.wsdl.Definition;

import oracle.j2ee.ws.server.provider.ProviderPlatformManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.provider.ProviderProcessor;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;
import oracle.webservices.provider.DynamicEndpointNameHelper;

import org.w3c.dom.Element;

/**
 * Creates the interceptor pipelines of provider endpoints through the platform's provider
 * adapter, and holds the pass-through pipeline used where no endpoint-specific one exists.
 */
public final class ProviderInterceptorPipelineManager {

  private static final ProviderInterceptorPipelineManager INSTANCE = new ProviderInterceptorPipelineManager();

  private final ProviderInterceptorPipeline defaultPipeline = new GenericInterceptorPipeline();

  private ProviderInterceptorPipelineManager() {
  }

  public static ProviderInterceptorPipelineManager getInstance() {
    return INSTANCE;
  }

  /**
   * The pipeline that passes every message through without interceptors.
   */
  public ProviderInterceptorPipeline getDefaultProviderInterceptorPipeline() {
    return defaultPipeline;
  }

  /**
   * A pipeline for a dynamic endpoint at the given path, with a new processor.
   */
  public ProviderInterceptorPipeline createProviderInterceptorPipeline(PortId portId, String pathInfo, URL wsdlURL,
      Definition definition, Element config, DynamicEndpointNameHelper helper) throws InstanceAlreadyExistsException {
    return ProviderPlatformManager.getProviderPlatformAdapter().createProviderInterceptorPipeline(
        portId, pathInfo, wsdlURL, null, definition, config, helper);
  }

  /**
   * A pipeline for the port of an existing processor.
   */
  public ProviderInterceptorPipeline createProviderInterceptorPipeline(PortId portId, ProviderProcessor processor,
      Definition definition) throws InstanceAlreadyExistsException {
    ProviderPort port = processor.getPort();
    String pathInfo = port == null ? null : port.getPathInfo();
    URL wsdlURL = null;
    try {
      wsdlURL = port == null ? null : port.getWSDL();
    } catch (MalformedURLException e) {
      wsdlURL = null;
    }
    if (wsdlURL == null && definition != null && definition.getDocumentBaseURI() != null) {
      try {
        wsdlURL = new URL(definition.getDocumentBaseURI());
      } catch (MalformedURLException e) {
        wsdlURL = null;
      }
    }
    return ProviderPlatformManager.getProviderPlatformAdapter().createProviderInterceptorPipeline(
        portId, pathInfo, wsdlURL, processor, definition, null, null);
  }
}
