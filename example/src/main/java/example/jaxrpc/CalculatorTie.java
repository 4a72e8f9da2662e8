/*
 * Dispatches one document/literal wrapped operation. The constructor maps the SOAPAction
 * urn:example:calculator:add to the add operation. handle takes the body's first element and
 * answers anything not named add with a Client fault. Otherwise it reads the integer children a
 * and b, calls the Calculator target and overwrites the body in place with addResponse/result.
 */
package example.jaxrpc;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The tie a generator writes for {@link Calculator} (document/literal wrapped): it reads the
 * "add" request from the message, calls the target and puts the "addResponse" in its place.
 */
public class CalculatorTie extends TieBase {
  private static final String NS = "urn:example:calculator";

  /** Classes the runtime loads before the first request. */
  public static final String[] classesToPreload = {Calculator.class.getName()};

  public CalculatorTie() {
    addSoapAction(NS + ":add", new OperationID(new QName(NS, "add"), null, null));
  }

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPMessage message = context.getMessage();
    SOAPBody body = message.getSOAPBody();
    Element request = firstElement(body);
    // The check is by local name only, so an add element in any namespace is accepted; an empty
    // body gives a null request and takes the same fault path.
    if (request == null || !"add".equals(request.getLocalName())) {
      body.removeContents();
      body.addFault(new QName(getSoapVersion().getNamespaceURI(), "Client"), "Unknown operation");
      context.setFailure(true);
      // Returning here leaves the fault as the only body content; the target is not called.
      return;
    }
    int sum = ((Calculator) getTarget()).add(intChild(request, "a"), intChild(request, "b"));
    body.removeContents();
    SOAPElement response = body.addBodyElement(new QName(NS, "addResponse"));
    // For a "2" and b "3", the body becomes addResponse holding result "5".
    response.addChildElement(new QName(NS, "result")).addTextNode(Integer.toString(sum));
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

  private static int intChild(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Matches on local name and takes the first such child. The text is trimmed before parsing,
      // so " 7 " gives 7, while a non-numeric value throws NumberFormatException.
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName())) {
        return Integer.parseInt(n.getTextContent().trim());
      }
    }
    throw new IllegalArgumentException("Missing parameter " + name);
  }
}
