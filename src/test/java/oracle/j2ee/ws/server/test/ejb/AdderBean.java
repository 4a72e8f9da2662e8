package oracle.j2ee.ws.server.test.ejb;

import javax.jws.WebService;

/** The stateless session bean class: the business logic, reached only through its home. */
@WebService(serviceName = "AdderService", portName = "AdderPort", targetNamespace = "urn:test:ejb",
    endpointInterface = "oracle.j2ee.ws.server.test.ejb.AdderPort")
public class AdderBean implements AdderPort {

  @Override
  public int add(int a, int b) {
    return a + b;
  }
}
