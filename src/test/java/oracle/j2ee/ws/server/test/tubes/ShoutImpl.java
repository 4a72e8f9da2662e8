package oracle.j2ee.ws.server.test.tubes;

/** Implementation of {@link Shout}. */
public class ShoutImpl implements Shout {
  @Override
  public String shout(String text) {
    return text.toUpperCase() + "!";
  }
}
