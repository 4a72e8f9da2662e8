package oracle.j2ee.ws.common.metadata;

import javax.xml.namespace.QName;

/**
 * The WSDL coordinates an endpoint class declares: service, port and WSDL location.
 */
public interface WSDLEndpointAttributes {

  QName getServiceName();

  /** Local name of the WSDL port. */
  String getPortName();

  /** The declared WSDL location, or null when none is given. */
  String getWsdlLocation();
}
