/*
 * JAX-WS endpoint whose echo prefixes "echo ", so "hi" gives "echo hi". Because addressing is
 * required, a request needs WS-Addressing headers to be served.
 */
package oracle.j2ee.ws.server.test.tubes;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.soap.Addressing;

/** Annotated JAX-WS endpoint that requires WS-Addressing. */
@Addressing(required = true)
@WebService(serviceName = "AddressedEchoerService", portName = "AddressedEchoerPort",
    targetNamespace = "urn:test:echoer")
public class AddressedEchoer {

  @WebMethod
  public String echo(@WebParam(name = "text") String text) {
    return "echo " + text;
  }
}
