package oracle.j2ee.ws.server.test.jaxws;

/** The checked exception {@link Calculator#divide} declares. */
public class DivideFault extends Exception {

  public DivideFault(String message) {
    super(message);
  }
}
