package oracle.j2ee.ws.common.soap.fault;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;

import oracle.j2ee.ws.common.soap.SOAPVersion;

/**
 * Fault for a SOAP request sent to an endpoint that accepts only REST (plain XML) requests.
 */
public class SOAPNotSupportedException extends OracleSOAPFaultException {

  private static final long serialVersionUID = 1L;

  public SOAPNotSupportedException(QName faultCode, String faultString, String faultActor, Detail detail,
                                   SOAPVersion soapVersion) {
    super(faultCode, faultString, faultActor, detail, soapVersion);
  }
}
