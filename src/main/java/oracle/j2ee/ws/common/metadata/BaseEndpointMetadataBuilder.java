package oracle.j2ee.ws.common.metadata;

import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.common.processor.config.RmiModelInfo;
import oracle.j2ee.ws.common.tools.api.ValidationException;

/**
 * Shared steps of building endpoint metadata.
 */
public final class BaseEndpointMetadataBuilder {

  private BaseEndpointMetadataBuilder() {
  }

  /**
   * Aligns the modelled interface mappings with a user-supplied WSDL: each mapping takes the
   * WSDL's service (the one of the mapping's name, else the first), the port whose binding has
   * the mapping's port type (else the service's first port), and that port's binding and port
   * type. The mappings also record the WSDL location.
   *
   * @param wsdlLocation the WSDL location as given by the user
   * @param info the model whose mappings are updated
   * @param locator reads a relative location from the module; null to read the location as a URL
   * @throws ValidationException when the WSDL cannot be read or has no matching service or port
   */
  public static void updatePortInfo(String wsdlLocation, RmiModelInfo info, WSDLLocator locator)
    throws ValidationException {
    Definition def;
    try {
      WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
      reader.setFeature("javax.wsdl.verbose", false);
      def = locator != null ? reader.readWSDL(locator) : reader.readWSDL(wsdlLocation);
    } catch (WSDLException e) {
      throw new ValidationException("Cannot read WSDL " + wsdlLocation, e);
    }
    for (ServiceEndpointInterfaceMapping mapping : info.getJavaWsdlMappingMetadata().getServiceEndpointInterfaceMappings()) {
      Service service = def.getService(mapping.getWsdlServiceName());
      if (service == null) {
        service = first(def.getAllServices());
      }
      if (service == null) {
        throw new ValidationException("WSDL " + wsdlLocation + " defines no service");
      }
      Port port = null;
      for (Object o : service.getPorts().values()) {
        Port p = (Port) o;
        Binding b = p.getBinding();
        if (b != null && b.getPortType() != null && mapping.getWsdlPortType() != null
            && b.getPortType().getQName().getLocalPart().equals(mapping.getWsdlPortType().getLocalPart())) {
          port = p;
          break;
        }
      }
      if (port == null) {
        port = first(service.getPorts());
      }
      if (port == null) {
        throw new ValidationException("Service " + service.getQName() + " of WSDL " + wsdlLocation + " has no port");
      }
      mapping.setWsdlServiceName(service.getQName());
      mapping.setWsdlLocation(wsdlLocation);
      if (mapping.getPort() != null) {
        mapping.getPort().setName(new QName(service.getQName().getNamespaceURI(), port.getName()));
      }
      Binding binding = port.getBinding();
      if (binding != null) {
        mapping.setWsdlBinding(binding.getQName());
        if (binding.getPortType() != null) {
          mapping.setWsdlPortType(binding.getPortType().getQName());
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T first(Map map) {
    Iterator it = map.values().iterator();
    return it.hasNext() ? (T) it.next() : null;
  }
}
