/*
 * Maps a SAAJ version-mismatch error to a fault that carries the VersionMismatch code of the
 * endpoint's SOAP version. The 1.2 or 1.1 fault class is chosen to match that version.
 */
package oracle.j2ee.ws.common.soap.fault;

import oracle.j2ee.ws.common.soap.SOAPEnvelopeConstants;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.saaj.soap.SOAPVersionMismatchException;

/**
 * Turns a SAAJ version-mismatch error into a VersionMismatch fault of the endpoint's SOAP version.
 */
public final class SOAPVersionMismatchExceptionFactory {

  private SOAPVersionMismatchExceptionFactory() {
  }

  public static OracleSOAPFaultException getSOAPVersionMismatchException(SOAPVersionMismatchException e,
                                                                         SOAPVersion soapVersion) {
    // A null version falls back to SOAP 1.1, so the constants lookup and the class choice below
    // both see 1.1.
    SOAPVersion version = soapVersion == null ? SOAPVersion.SOAP_11 : soapVersion;
    SOAPEnvelopeConstants constants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(version);
    // The exception's message becomes the fault string, and a fixed text is used when the message
    // is null.
    String text = e.getMessage() == null ? "SOAP envelope version mismatch" : e.getMessage();
    if (version == SOAPVersion.SOAP_12) {
      // The fault actor and detail are left null.
      return new SOAP12FaultException(constants.getQNameFaultCodeVersionMismatch(), text, null, null);
    }
    return new SOAP11FaultException(constants.getQNameFaultCodeVersionMismatch(), text, null, null);
  }
}
