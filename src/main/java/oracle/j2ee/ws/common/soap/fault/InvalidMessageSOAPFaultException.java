/*
 * Adds no state or behaviour of its own; OracleSOAPFaultException builds the fault message and
 * treats a null SOAP version as SOAP 1.1.
 */
package oracle.j2ee.ws.common.soap.fault;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;

import oracle.j2ee.ws.common.soap.SOAPVersion;

/**
 * Fault for a request whose SOAP envelope could not be read.
 */
public class InvalidMessageSOAPFaultException extends OracleSOAPFaultException {

  private static final long serialVersionUID = 1L;

  public InvalidMessageSOAPFaultException(QName faultCode, String faultString, String faultActor, Detail detail,
                                          SOAPVersion soapVersion) {
    // With no subcode given, a SOAP 1.2 fault with a non-standard code sends it as the subcode of
    // Receiver.
    super(faultCode, faultString, faultActor, detail, soapVersion);
  }
}
