/*
 * Narrows the generic WSDL presenter entry point to JAX-RPC processors. The inherited presentWSDL
 * checks the processor type, then hands the cast processor to the abstract overload that
 * subclasses implement.
 */
package oracle.j2ee.ws.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of presenters that serve the WSDL of a JAX-RPC web service endpoint; only JAXRPCProcessor
 * processors are accepted.
 */
public abstract class WebServiceEndpointWSDLPresenter implements WSDLPresenter {

  @Override
  public void presentWSDL(WebServiceProcessor processor, HttpServletRequest request,
                          HttpServletResponse response) throws IOException, ServletException {
    if (!(processor instanceof JAXRPCProcessor)) {
      // Any other processor type is rejected before anything is written to the response.
      throw new IllegalArgumentException("Invalid config object type: " + processor.getClass()
                                         + "; Required type is " + JAXRPCProcessor.class.getName());
    }
    presentWSDL((JAXRPCProcessor) processor, request, response);
  }

  public abstract void presentWSDL(JAXRPCProcessor processor, HttpServletRequest request,
                                   HttpServletResponse response) throws IOException, ServletException;
}
