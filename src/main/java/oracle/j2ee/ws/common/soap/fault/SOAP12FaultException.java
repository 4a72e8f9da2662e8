/*
 * Builds SOAP 1.2 faults for the superclass, either from given values or by copying an existing
 * SAAJ fault. The copy keeps only the first subcode.
 */
package oracle.j2ee.ws.common.soap.fault;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPFault;

import oracle.j2ee.ws.common.soap.SOAPVersion;

/**
 * SOAP 1.2 fault raised by the runtime, with an optional subcode.
 */
public class SOAP12FaultException extends OracleSOAPFaultException {

  private static final long serialVersionUID = 1L;

  public SOAP12FaultException(QName faultCode, String faultString, String faultActor, Detail detail) {
    super(faultCode, faultString, faultActor, detail, SOAPVersion.SOAP_12);
  }

  public SOAP12FaultException(QName faultCode, QName faultSubcode, String faultString, String faultActor,
                              Detail detail) {
    super(faultCode, faultSubcode, faultString, faultActor, detail, SOAPVersion.SOAP_12);
  }

  /** Takes code, first subcode, string, role and detail of an existing SAAJ fault. */
  public SOAP12FaultException(SOAPFault fault) {
    // firstSubcode is static so that it can run inside the super call, before this object exists.
    super(fault.getFaultCodeAsQName(), firstSubcode(fault), fault.getFaultString(), fault.getFaultActor(),
          fault.getDetail(), SOAPVersion.SOAP_12);
  }

  private static QName firstSubcode(SOAPFault fault) {
    try {
      // SAAJ's getFaultSubcodes throws UnsupportedOperationException for SOAP 1.1 faults. That
      // case and an empty iterator both yield a null subcode.
      Iterator<?> it = fault.getFaultSubcodes();
      return it.hasNext() ? (QName) it.next() : null;
    } catch (UnsupportedOperationException e) {
      return null;
    }
  }
}
