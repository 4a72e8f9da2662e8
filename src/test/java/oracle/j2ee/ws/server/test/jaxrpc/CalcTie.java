/*
 * Serves the Calc add operation over SOAP. The constructor maps SOAPAction urn:test:calc:add to
 * it; handle takes the Body's first element, faults on anything but add, reads a and b, calls the
 * target and replaces the Body with addResponse.
 */
package oracle.j2ee.ws.server.test.jaxrpc;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The tie a generator would write for {@link Calc}: document/literal wrapped "add". */
public class CalcTie extends TieBase {
  static final String NS = "urn:test:calc";
  /** Classes the runtime loads ahead of the first request. */
  public static final String[] classesToPreload = {Calc.class.getName()};

  public CalcTie() {
    addSoapAction("urn:test:calc:add", new OperationID(new QName(NS, "add"), null, null));
  }

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPMessage message = context.getMessage();
    SOAPBody body = message.getSOAPBody();
    Element request = firstElement(body);
    // An empty Body or another operation gets a Client fault in the current SOAP version's
    // namespace, and the context is marked failed.
    if (request == null || !"add".equals(request.getLocalName())) {
      body.removeContents();
      body.addFault(new QName(getSoapVersion().getNamespaceURI(), "Client"),
          "Unknown operation " + (request == null ? null : request.getLocalName()));
      context.setFailure(true);
      return;
    }
    // For example, a=2 and b=40 give 42, written as result in urn:test:calc.
    int result = ((Calc) getTarget()).add(intChild(request, "a"), intChild(request, "b"));
    // The request is cleared first because the reply is built in the same message.
    body.removeContents();
    SOAPElement response = body.addBodyElement(new QName(NS, "addResponse"));
    response.addChildElement(new QName(NS, "result")).addTextNode(Integer.toString(result));
    message.saveChanges();
  }

  private static Element firstElement(Node parent) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        return (Element) n;
      }
    }
    return null;
  }

  /**
   * Matches by local name only, so a and b may be namespaced or not; a missing child throws
   * IllegalArgumentException, a non-number NumberFormatException.
   */
  private static int intChild(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName())) {
        return Integer.parseInt(n.getTextContent().trim());
      }
    }
    throw new IllegalArgumentException("Missing parameter " + name);
  }
}
