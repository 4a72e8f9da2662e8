package oracle.j2ee.ws.common.jaxws;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Converts between XML sources and the body of SAAJ messages.
 */
public final class SoapMessageConverter {

  private SoapMessageConverter() {
  }

  /**
   * Appends the XML of the source (a payload element or document) as content of the message's
   * body.
   */
  public static void sourcePayLoad(Source source, SOAPMessage message) throws SOAPException {
    Node payload;
    if (source instanceof DOMSource && ((DOMSource) source).getNode() != null) {
      payload = ((DOMSource) source).getNode();
    } else {
      try {
        DOMResult result = new DOMResult();
        TransformerFactory.newInstance().newTransformer().transform(source, result);
        payload = result.getNode();
      } catch (TransformerException e) {
        throw new SOAPException(e);
      }
    }
    if (payload instanceof Document) {
      payload = ((Document) payload).getDocumentElement();
    }
    if (payload == null) {
      return;
    }
    SOAPBody body = message.getSOAPBody();
    body.appendChild(body.getOwnerDocument().importNode(payload, true));
  }
}
