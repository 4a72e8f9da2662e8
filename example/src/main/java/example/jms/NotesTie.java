/*
 * Serves a JMS destination port with two operations, picked by the body's first element. A send
 * element forwards its first element child to the JmsSender target and answers with an empty
 * sendResponse. Any other element is treated as receive: it asks the JmsReceiver target for one
 * element and wraps it in receiveResponse. The reply is a new message that replaces the request in
 * the context.
 */
package example.jms;

import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.TieBase;
import oracle.j2ee.ws.server.jms.JmsReceiver;
import oracle.j2ee.ws.server.jms.JmsSender;

/**
 * The tie a JAX-RPC generator writes for a JMS destination port (jms.JmsDestinationPortImpl):
 * document/literal operations send and receive, each carrying one xsd:any element.
 */
public class NotesTie extends TieBase {
  private static final String NS = "urn:example:notes";
  /** Classes the runtime loads ahead of the first request. */
  public static final String[] classesToPreload = {JmsSender.class.getName(), JmsReceiver.class.getName()};

  @Override
  public void handle(SOAPMessageContext context) throws Exception {
    SOAPElement in = (SOAPElement) context.getMessage().getSOAPBody().getChildElements().next();
    SOAPMessage response = MessageFactory.newInstance().createMessage();
    // Only "send" is matched by name; every other local name falls to the receive branch.
    if ("send".equals(in.getLocalName())) {
      Iterator<?> it = in.getChildElements();
      Object payload = it.next();
      // Skips text and other non-element children such as whitespace. If send holds no element,
      // it.next() throws NoSuchElementException.
      while (!(payload instanceof SOAPElement)) {
        payload = it.next();
      }
      ((JmsSender) getTarget()).send((SOAPElement) payload);
      response.getSOAPBody().addBodyElement(
          response.getSOAPPart().getEnvelope().createName("sendResponse", "n", NS));
    } else {
      SOAPElement received = ((JmsReceiver) getTarget()).receive();
      SOAPBodyElement out = response.getSOAPBody().addBodyElement(
          response.getSOAPPart().getEnvelope().createName("receiveResponse", "n", NS));
      // A null from receive yields an empty receiveResponse rather than a failure.
      if (received != null) {
        out.addChildElement(received);
      }
    }
    // The request message is discarded; the caller sees only this new message.
    context.setMessage(response);
  }
}
