package example.ejb;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;

import org.w3c.dom.Element;

/**
 * The JAX-RPC tie of the MultiplierRpc port, as a generator would write it: reads the
 * document/literal wrapped "multiply" request, calls the target and writes the response.
 */
public class MultiplierTie extends TieBase {
  /** Classes the runtime loads ahead of the first call; none here. */
  public static final String[] classesToPreload = {};

  private static final String NS = "urn:example:ejb";

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPBody body = context.getMessage().getSOAPBody();
    Element request = (Element) body.getElementsByTagNameNS(NS, "multiply").item(0);
    int a = Integer.parseInt(request.getElementsByTagName("a").item(0).getTextContent().trim());
    int b = Integer.parseInt(request.getElementsByTagName("b").item(0).getTextContent().trim());
    int product = ((Multiplier) getTarget()).multiply(a, b);
    body.removeContents();
    SOAPElement response = body.addBodyElement(new QName(NS, "multiplyResponse"));
    response.addChildElement(new QName("", "return")).addTextNode(Integer.toString(product));
    context.getMessage().saveChanges();
  }
}
