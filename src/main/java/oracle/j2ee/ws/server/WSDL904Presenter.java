package oracle.j2ee.ws.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oracle.webservices.WebServiceEndpointInfo;

import org.xml.sax.InputSource;

/**
 * Serves the WSDL of an endpoint deployed in the older (non JSR-109) style: the endpoint's WSDL
 * is read and the address of its port is set to the address the request came to.
 */
public class WSDL904Presenter extends WSDLPresenterBase {
  private final ServletContext servletContext;

  public WSDL904Presenter(ServletContext servletContext) {
    this.servletContext = servletContext;
  }

  @Override
  public void presentWSDL(WebServiceProcessor processor, HttpServletRequest request,
                          HttpServletResponse response) throws IOException, ServletException {
    WebServiceEndpointInfo endpoint = processor.getEndpoint();
    URL wsdlURL = endpoint.getWSDL();
    if (wsdlURL == null) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No WSDL is available for this endpoint");
      return;
    }
    try (InputStream in = endpoint.getWsdlAsStream()) {
      presentWSDL(wsdlURL, in, endpoint.getPortName(), request, getOutputStreamWriter(response));
    }
  }

  /**
   * Writes the WSDL read from the stream, with the address of its only port, or else of the named
   * port, set to the address the request came to.
   */
  public void presentWSDL(URL wsdlURL, InputStream in, QName portName, HttpServletRequest request,
                          OutputStreamWriter writer) throws IOException, ServletException {
    Definition definition;
    try {
      WSDLReader reader = getWsdlFactory().newWSDLReader();
      reader.setFeature("javax.wsdl.verbose", false);
      definition = reader.readWSDL(wsdlURL.toExternalForm(), new InputSource(in));
    } catch (WSDLException e) {
      throw new ServletException("Cannot read the WSDL " + wsdlURL + " (context "
                                 + servletContext.getContextPath() + ")", e);
    }
    String address = getRequestAddress(request);
    Port single = getSinglePort(definition);
    if (single != null) {
      replaceAddress(single, address);
    } else if (portName != null) {
      for (Object s : definition.getServices().values()) {
        Port port = ((Service) s).getPort(portName.getLocalPart());
        if (port != null) {
          replaceAddress(port, address);
        }
      }
    }
    writeWsdl(writer, definition);
  }
}
