package oracle.j2ee.ws.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a WSDL (or imported WSDL/XSD) request for the endpoint served by a processor.
 */
public interface WSDLPresenter {
  void presentWSDL(WebServiceProcessor processor, HttpServletRequest request,
                   HttpServletResponse response) throws IOException, ServletException;
}
