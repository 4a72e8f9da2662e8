package oracle.j2ee.ws.common.jaxws;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Node;

/**
 * Read access to the body of a SAAJ message for operation dispatch.
 */
public final class SoapMessageHelper {

  private SoapMessageHelper() {
  }

  /** Returns the first element child of the body, or null for a missing message or empty body. */
  public static SOAPElement getFirstBodyElement(SOAPMessage message) {
    if (message == null) {
      return null;
    }
    try {
      SOAPBody body = message.getSOAPBody();
      if (body == null) {
        return null;
      }
      for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof SOAPElement) {
          return (SOAPElement) n;
        }
      }
      return null;
    } catch (SOAPException e) {
      throw new WebServiceException(e);
    }
  }
}
