package example.jms;

/** The echo port: answers with the text it was given. */
public class EchoImpl implements Echo {
  @Override
  public String echo(String text) {
    return "echo: " + text;
  }
}
