package oracle.j2ee.ws.server.test.provider;

/**
 * Service implementation that SDOProvider calls for the add operation of Calculator.wsdl.
 */
public class Calculator {

  public int add(int a, int b) {
    return a + b;
  }
}
