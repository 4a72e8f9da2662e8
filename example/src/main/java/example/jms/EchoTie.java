package example.jms;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;

/** The tie a JAX-RPC generator writes for {@link Echo} (document/literal, one operation). */
public class EchoTie extends TieBase {
  private static final String NS = "urn:example:echo";
  /** Classes the runtime loads ahead of the first request. */
  public static final String[] classesToPreload = {Echo.class.getName()};

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPElement in = (SOAPElement) context.getMessage().getSOAPBody().getChildElements().next();
    String result = ((Echo) getTarget()).echo(in.getValue());
    SOAPMessage response = MessageFactory.newInstance().createMessage();
    SOAPBodyElement out = response.getSOAPBody().addBodyElement(
        response.getSOAPPart().getEnvelope().createName("echoResponse", "e", NS));
    out.addTextNode(result);
    context.setMessage(response);
  }
}
