/*
 * A WebLogic-specific provider interceptor pipeline that adds no behavior: its constructor passes
 * every argument unchanged to GenericProviderInterceptorPipeline, so all processing comes from
 * that superclass.
 */
package oracle.j2ee.ws.server.provider.weblogic;

import java.net.URL;

import javax.management.InstanceAlreadyExistsException;
import javax.wsdl.Definition;

import oracle.j2ee.ws.server.provider.GenericProviderInterceptorPipeline;
import oracle.j2ee.ws.server.provider.ProviderProcessor;
import oracle.webservices.management.PortId;
import oracle.webservices.provider.DynamicEndpointNameHelper;

import org.w3c.dom.Element;

public class WebLogicProviderInterceptorPipeline extends GenericProviderInterceptorPipeline
{
  public WebLogicProviderInterceptorPipeline(PortId portId,
                                             String pathInfo,
                                             URL wsdlURL,
                                             ProviderProcessor processor,
                                             Definition executableWSDL,
                                             Element config,
                                             DynamicEndpointNameHelper endpointHelper) throws InstanceAlreadyExistsException
  {
    // An InstanceAlreadyExistsException thrown by the superclass constructor is passed straight to
    // the caller.
    super(portId, pathInfo, wsdlURL, processor, executableWSDL, config, endpointHelper);
  }

}
