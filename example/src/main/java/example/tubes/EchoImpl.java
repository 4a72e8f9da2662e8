package example.tubes;

/** Implementation of {@link Echo}. */
public class EchoImpl implements Echo {
  @Override
  public String echo(String text) {
    return "echo: " + text;
  }
}
