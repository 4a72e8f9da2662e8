package oracle.j2ee.ws.server.test.ejb;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;

import org.w3c.dom.Element;

/** The tie a generator would write for {@link Adder}: document/literal wrapped "add". */
public class AdderTie extends TieBase {
  /** Classes the runtime loads ahead of the first call; none here. */
  public static final String[] classesToPreload = {};

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPBody body = context.getMessage().getSOAPBody();
    Element add = (Element) body.getElementsByTagNameNS("urn:test:ejb", "add").item(0);
    int a = Integer.parseInt(add.getElementsByTagName("a").item(0).getTextContent().trim());
    int b = Integer.parseInt(add.getElementsByTagName("b").item(0).getTextContent().trim());
    int sum = ((Adder) getTarget()).add(a, b);
    body.removeContents();
    SOAPElement response = body.addBodyElement(new QName("urn:test:ejb", "addResponse"));
    response.addChildElement("return").addTextNode(Integer.toString(sum));
    context.getMessage().saveChanges();
  }
}
