package oracle.j2ee.ws.common.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java-to-WSDL mapping of a JAX-RPC module: one interface mapping per port type, in the
 * order they were modelled.
 */
public class JavaWsdlMappingMetadata {

  private final List<ServiceEndpointInterfaceMapping> interfaceMappings =
    new ArrayList<ServiceEndpointInterfaceMapping>();

  public void addServiceEndpointInterfaceMapping(ServiceEndpointInterfaceMapping mapping) {
    interfaceMappings.add(mapping);
  }

  public ServiceEndpointInterfaceMapping getServiceEndpointInterfaceMapping(int index) {
    return interfaceMappings.get(index);
  }

  public List<ServiceEndpointInterfaceMapping> getServiceEndpointInterfaceMappings() {
    return interfaceMappings;
  }
}
