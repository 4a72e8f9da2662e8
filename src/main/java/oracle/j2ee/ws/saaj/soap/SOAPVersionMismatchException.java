package oracle.j2ee.ws.saaj.soap;

import javax.xml.soap.SOAPException;

/**
 * Thrown when a request carries a SOAP envelope of another version than the endpoint speaks;
 * the servlet answers it with a VersionMismatch fault.
 */
public class SOAPVersionMismatchException extends SOAPException {
  private static final long serialVersionUID = 1L;

  private final String envelopeNamespaceURI;

  public SOAPVersionMismatchException(String message, String envelopeNamespaceURI) {
    super(message);
    this.envelopeNamespaceURI = envelopeNamespaceURI;
  }

  public String getEnvelopeNamespaceURI() {
    return envelopeNamespaceURI;
  }
}
