/*
 * Provider that reads the text of the first body node as a name and replies with a greetResponse
 * element in urn:test:greet holding "Hello " plus that name, so "Ann" gives "Hello Ann". Its init
 * and destroy do nothing, so it keeps no state between requests.
 */
package oracle.j2ee.ws.server.test.tubes;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.Provider;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;

/** Answers a greet request with a greetResponse element; an empty name is a fault. */
public class GreeterProvider implements Provider {

  public void init(ProviderConfig config) {
  }

  public SOAPMessage processMessage(SOAPMessage request, MessageContext context) {
    try {
      // The name is the text of the body's first node, so the body must begin directly with the
      // greet element, with no whitespace before it.
      String name = request.getSOAPBody().getFirstChild().getTextContent();
      if (name.isEmpty()) {
        throw new ProviderException("no name");
      }
      SOAPMessage reply = MessageFactory.newInstance().createMessage();
      reply.getSOAPBody().addChildElement("greetResponse", "g", "urn:test:greet")
          .addTextNode("Hello " + name);
      return reply;
    } catch (SOAPException e) {
      throw new ProviderException(e);
    }
  }

  public void destroy() {
  }
}
