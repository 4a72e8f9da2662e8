package oracle.j2ee.ws.server.test.descriptors;

import javax.jws.WebService;

/** An annotated endpoint that comes without descriptors. */
@WebService(serviceName = "GreeterService", portName = "GreeterPort", targetNamespace = "urn:test:greeter")
public class Greeter {
  public String greet(String name) {
    return "Hello " + name;
  }
}
