package oracle.j2ee.ws.server.test.provider;

import java.net.MalformedURLException;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.Provider;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;

/**
 * Answers an echo request with an echoResponse element holding the request text and the path
 * info. With the property dynamic.path set, init adds a dynamic endpoint at that path for the
 * same WSDL port.
 */
public class EchoProvider implements Provider {

  public void init(ProviderConfig config) {
    String path = config.getProperty("dynamic.path");
    if (path != null) {
      try {
        config.addService(path,
            ((ServletContext) config.getContainerContext()).getResource("/WEB-INF/echo/Echo.wsdl"),
            new QName("urn:test:echo", "EchoPort"), new QName("urn:test:echo", "EchoService"), null);
      } catch (MalformedURLException e) {
        throw new ProviderException(e);
      }
    }
  }

  public SOAPMessage processMessage(SOAPMessage request, MessageContext context) {
    try {
      String text = request.getSOAPBody().getFirstChild().getTextContent();
      SOAPMessage reply = MessageFactory.newInstance().createMessage();
      reply.getSOAPBody().addChildElement("echoResponse", "e", "urn:test:echo")
          .addTextNode("echo: " + text + " at " + context.getProperty("transport.http.pathInfo"));
      return reply;
    } catch (SOAPException e) {
      throw new ProviderException(e);
    }
  }

  public void destroy() {
  }
}
