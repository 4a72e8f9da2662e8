package example.ejb;

import javax.jws.WebService;

/**
 * The stateless session bean class. The web services runtime never creates it itself: it looks
 * up the bean's home in JNDI and calls create().
 */
@WebService(serviceName = "MultiplierService", portName = "MultiplierPort",
    targetNamespace = "urn:example:ejb", endpointInterface = "example.ejb.MultiplierPort")
public class MultiplierBean implements MultiplierPort {

  @Override
  public int multiply(int a, int b) {
    return a * b;
  }
}
