/*
 * Provider endpoint that returns the request message itself, after renaming the prefix of the
 * first node in its body to "echoed". The test finds this as "<echoed:add".
 */
package oracle.j2ee.ws.server.test.jaxws;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

/**
 * A Provider&lt;SOAPMessage&gt; endpoint on Calculator's WSDL: answers with the request, its body
 * element's prefix changed.
 */
@WebServiceProvider(serviceName = "CalculatorService", portName = "CalculatorPort",
    targetNamespace = "urn:test:calc", wsdlLocation = "WEB-INF/wsdl/Calculator.wsdl")
@ServiceMode(Service.Mode.MESSAGE)
public class SoapEcho implements Provider<SOAPMessage> {

  @Override
  public SOAPMessage invoke(SOAPMessage request) {
    try {
      request.getSOAPBody().getFirstChild().setPrefix("echoed");
      // saveChanges commits the edited message before it is returned as the response.
      request.saveChanges();
      return request;
    } catch (SOAPException e) {
      // SOAP errors become WebServiceException, the unchecked type a Provider may throw.
      throw new WebServiceException(e);
    }
  }
}
