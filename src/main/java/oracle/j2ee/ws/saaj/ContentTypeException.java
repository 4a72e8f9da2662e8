package oracle.j2ee.ws.saaj;

import javax.xml.soap.SOAPException;

/**
 * Thrown when a request's Content-Type names no SOAP message this runtime can read; the servlet
 * answers it with an unsupported-media-type status.
 */
public class ContentTypeException extends SOAPException {
  private static final long serialVersionUID = 1L;

  public ContentTypeException(String reason) {
    super(reason);
  }
}
