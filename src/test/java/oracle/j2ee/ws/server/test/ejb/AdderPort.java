package oracle.j2ee.ws.server.test.ejb;

import javax.jws.WebParam;
import javax.jws.WebService;

/** JAX-WS endpoint interface the Adder bean is published with. */
@WebService(name = "AdderPort", targetNamespace = "urn:test:ejb")
public interface AdderPort {

  int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b);
}
