package oracle.j2ee.ws.common.jaxws.wsdl;

import java.util.List;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.server.wsdl.ContextSchemaLocator;

/**
 * What a WSDL is generated from: the endpoint classes, the interface mappings of the port types
 * to describe (the endpoint's own first; an asynchronous service adds its callback interface),
 * the class loader and the locator of the module's schema documents.
 */
public class WSDLGeneratorContext {

  private final List<ServiceEndpointInterfaceMapping> serviceEndpointInterfaces;
  private final ServiceEndpointInfo endpointInfo;
  private final ClassLoader classLoader;
  private ContextSchemaLocator schemaLocator;
  private boolean oneWayRequests;

  public WSDLGeneratorContext(List<ServiceEndpointInterfaceMapping> serviceEndpointInterfaces,
                              ServiceEndpointInfo endpointInfo, ClassLoader classLoader) {
    this.serviceEndpointInterfaces = serviceEndpointInterfaces;
    this.endpointInfo = endpointInfo;
    this.classLoader = classLoader;
  }

  /** The interface mappings (live list). */
  public List<ServiceEndpointInterfaceMapping> getServiceEndpointInterfaces() {
    return serviceEndpointInterfaces;
  }

  public ServiceEndpointInfo getEndpointInfo() {
    return endpointInfo;
  }

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  public void setSchemaLocator(ContextSchemaLocator schemaLocator) {
    this.schemaLocator = schemaLocator;
  }

  /** Whether the request operations of an asynchronous service are described as one-way. */
  public boolean isOneWayRequests() {
    return oneWayRequests;
  }

  public void setOneWayRequests(boolean oneWayRequests) {
    this.oneWayRequests = oneWayRequests;
  }
}
