package oracle.j2ee.ws.saaj.soap;

import javax.xml.soap.SOAPException;

/**
 * Thrown when a request is not a well-formed SOAP envelope. The message may be a key of
 * {@link oracle.j2ee.ws.saaj.SAAJMessages}; the namespace is the SOAP envelope namespace the
 * client fault is written in.
 */
public class InvalidSoapMessageException extends SOAPException {
  private static final long serialVersionUID = 1L;
  private final String soapNamespaceURI;

  public InvalidSoapMessageException(String message, String soapNamespaceURI) {
    super(message);
    this.soapNamespaceURI = soapNamespaceURI;
  }

  public String getSoapNamespaceURI() {
    return soapNamespaceURI;
  }
}
