package oracle.j2ee.ws.server.test.provider;

import java.net.MalformedURLException;

import javax.servlet.ServletContext;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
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
 * same WSDL port; with built.path set, it adds one at that path for a new service of the WSDL's
 * port type, from a definition without a document base URI.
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
    // A definition built in memory has no document base URI; its service is added here.
    path = config.getProperty("built.path");
    if (path != null) {
      try {
        Definition built = WSDLFactory.newInstance().newWSDLReader().readWSDL(
            ((ServletContext) config.getContainerContext()).getResource("/WEB-INF/echo/Echo.wsdl").toString());
        built.setDocumentBaseURI(null);
        config.addService(path, built, new QName("urn:test:echo", "Echo"), null,
            new QName("urn:test:echo", "BuiltService"), null);
      } catch (MalformedURLException | WSDLException e) {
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
