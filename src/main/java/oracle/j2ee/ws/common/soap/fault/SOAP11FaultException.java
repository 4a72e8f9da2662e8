/*
 * Fixes an OracleSOAPFaultException to SOAP 1.1. Code, string, actor and detail go to the
 * superclass unchanged, with no subcode.
 */
package oracle.j2ee.ws.common.soap.fault;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;

import oracle.j2ee.ws.common.soap.SOAPVersion;

/**
 * SOAP 1.1 fault raised by the runtime.
 */
public class SOAP11FaultException extends OracleSOAPFaultException {

  private static final long serialVersionUID = 1L;

  public SOAP11FaultException(QName faultCode, String faultString, String faultActor, Detail detail) {
    super(faultCode, faultString, faultActor, detail, SOAPVersion.SOAP_11);
  }
}
