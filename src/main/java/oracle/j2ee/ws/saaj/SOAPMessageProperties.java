package oracle.j2ee.ws.saaj;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Reads and sets the runtime's own properties on a SAAJ message.
 */
public final class SOAPMessageProperties {
  /** Property marking a message whose body carries a plain XML (REST) payload. */
  public static final String REST_STYLE = "oracle.j2ee.ws.saaj.RestStyle";

  private SOAPMessageProperties() {
  }

  /**
   * Marks the message as REST style: only its body's first element is the payload.
   */
  public static void setRESTStyle(SOAPMessage message, boolean restStyle) throws SOAPException {
    message.setProperty(REST_STYLE, Boolean.valueOf(restStyle));
  }

  public static boolean isRESTStyle(SOAPMessage message) throws SOAPException {
    return Boolean.TRUE.equals(message.getProperty(REST_STYLE));
  }
}
