package example.provider;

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
 * A message-level endpoint hosted by ProviderServlet (see the provider-description in
 * oracle-webservices.xml): it answers sayHello with a greeting. When the property
 * example.dynamic.path is set, it also publishes the same WSDL port at that path below the
 * servlet, through ProviderConfig.addService.
 */
public class HelloProvider implements Provider {

  private static final String NS = "urn:example:provider";

  public void init(ProviderConfig config) {
    String path = config.getProperty("example.dynamic.path");
    if (path != null) {
      try {
        ServletContext context = (ServletContext) config.getContainerContext();
        config.addService(path, context.getResource("/WEB-INF/wsdl/HelloProvider.wsdl"),
            new QName(NS, "HelloPort"), new QName(NS, "HelloService"), null);
      } catch (MalformedURLException e) {
        throw new ProviderException(e);
      }
    }
  }

  public SOAPMessage processMessage(SOAPMessage request, MessageContext context) {
    try {
      String name = request.getSOAPBody().getFirstChild().getTextContent();
      Object path = context.getProperty("transport.http.pathInfo");
      SOAPMessage reply = MessageFactory.newInstance().createMessage();
      reply.getSOAPBody().addChildElement("sayHelloResponse", "h", NS)
          .addTextNode("Hello, " + name + (path != null ? " (at " + path + ")" : ""));
      return reply;
    } catch (SOAPException e) {
      throw new ProviderException(e);
    }
  }

  public void destroy() {
  }
}
