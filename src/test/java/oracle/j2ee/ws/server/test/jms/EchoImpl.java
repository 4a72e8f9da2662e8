package oracle.j2ee.ws.server.test.jms;

/** The echo endpoint: answers with the text it was given, prefixed. */
public class EchoImpl implements Echo {
  @Override
  public String echo(String text) {
    return "echo: " + text;
  }
}
