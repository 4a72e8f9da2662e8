package oracle.j2ee.ws.server.test.tubes;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/** Annotated JAX-WS endpoint served with and without tubes. */
@WebService(serviceName = "EchoerService", portName = "EchoerPort", targetNamespace = "urn:test:echoer")
public class Echoer {

  @WebMethod
  public String echo(@WebParam(name = "text") String text) {
    return "echo " + text;
  }
}
