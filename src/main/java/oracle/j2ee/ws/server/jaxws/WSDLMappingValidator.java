package oracle.j2ee.ws.server.jaxws;

import javax.wsdl.Definition;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.common.tools.api.ValidationException;

/**
 * Checks a user-supplied WSDL against the service endpoint interface mapping built from the
 * annotations: the port type the mapping names must be defined in the WSDL.
 */
class WSDLMappingValidator {

  private final Definition definition;
  private final ServiceEndpointInterfaceMapping mapping;

  WSDLMappingValidator(Definition definition, ServiceEndpointInterfaceMapping mapping) {
    this.definition = definition;
    this.mapping = mapping;
  }

  /**
   * Throws ValidationException when the mapping's port type is missing from the WSDL (or only
   * referred to there).
   */
  void validate() throws ValidationException {
    QName portTypeName = mapping.getWsdlPortType();
    if (portTypeName != null) {
      PortType portType = definition.getPortType(portTypeName);
      if (portType == null || portType.isUndefined()) {
        throw new ValidationException("The port type " + portTypeName
            + " of the service endpoint interface is not defined in the WSDL " + definition.getDocumentBaseURI());
      }
    }
  }
}
