package oracle.j2ee.ws.server.test.tubes;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;

/**
 * The tie of {@link Shout}: document/literal "shout" holding the text; the answer replaces the
 * request's headers and body.
 */
public class ShoutTie extends TieBase {
  static final String NS = "urn:test:shout";
  /** Classes the runtime loads ahead of the first request. */
  public static final String[] classesToPreload = {Shout.class.getName()};

  public ShoutTie() {
    addSoapAction("urn:test:shout", new OperationID(new QName(NS, "shout"), null, null));
  }

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPMessage message = context.getMessage();
    SOAPBody body = message.getSOAPBody();
    String text = body.getElementsByTagNameNS(NS, "shout").item(0).getTextContent();
    String result = ((Shout) getTarget()).shout(text);
    body.removeContents();
    if (message.getSOAPHeader() != null) {
      message.getSOAPHeader().removeContents();
    }
    SOAPElement response = body.addBodyElement(new QName(NS, "shoutResponse"));
    response.addTextNode(result);
    message.saveChanges();
  }
}
