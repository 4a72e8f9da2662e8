package example.tubes;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;

/**
 * The tie of {@link Echo} (document/literal "echo" holding the text): the answer replaces the
 * request's headers and body.
 */
public class EchoTie extends TieBase {
  static final String NS = "urn:example:echo";
  /** Classes the runtime loads ahead of the first request. */
  public static final String[] classesToPreload = {Echo.class.getName()};

  public EchoTie() {
    addSoapAction("urn:example:echo", new OperationID(new QName(NS, "echo"), null, null));
  }

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPMessage message = context.getMessage();
    SOAPBody body = message.getSOAPBody();
    String text = body.getElementsByTagNameNS(NS, "echo").item(0).getTextContent();
    String result = ((Echo) getTarget()).echo(text);
    body.removeContents();
    if (message.getSOAPHeader() != null) {
      message.getSOAPHeader().removeContents();
    }
    body.addBodyElement(new QName(NS, "echoResponse")).addTextNode(result);
    message.saveChanges();
  }
}
