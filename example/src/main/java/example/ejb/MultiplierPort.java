package example.ejb;

import javax.jws.WebParam;
import javax.jws.WebService;

/** JAX-WS endpoint interface the Multiplier bean is published with. */
@WebService(name = "MultiplierPort", targetNamespace = "urn:example:ejb")
public interface MultiplierPort {

  int multiply(@WebParam(name = "a") int a, @WebParam(name = "b") int b);
}
