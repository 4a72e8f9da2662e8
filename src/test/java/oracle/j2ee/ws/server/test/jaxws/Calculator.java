package oracle.j2ee.ws.server.test.jaxws;

import javax.jws.HandlerChain;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Annotated JAX-WS endpoint with two operations (divide declares a fault) and a handler chain
 * that stamps every outgoing message.
 */
@HandlerChain(file = "handlers.xml")
@WebService(serviceName = "CalculatorService", portName = "CalculatorPort",
    targetNamespace = "urn:test:calc")
public class Calculator {

  @WebMethod
  public int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
    return a + b;
  }

  @WebMethod
  public int divide(@WebParam(name = "a") int a, @WebParam(name = "b") int b)
      throws DivideFault {
    if (b == 0) {
      throw new DivideFault("division by zero");
    }
    return a / b;
  }
}
