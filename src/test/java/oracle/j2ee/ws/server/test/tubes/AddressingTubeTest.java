package oracle.j2ee.ws.server.test.tubes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * WS-Addressing on the tube pipeline of a JAX-RPC endpoint with the addressing policy:
 * ServerAddressingProcessor answers with Action and RelatesTo (also for a provider port), and
 * faults a request without addressing headers. A JAX-WS endpoint with @Addressing on tubes
 * answers a request that carries a wsa:Action.
 */
class AddressingTubeTest {

  static final String WSA = "http://www.w3.org/2005/08/addressing";

  static HttpResponse<String> shout(String url, String headers) throws Exception {
    return WebApps.post(url, "text/xml; charset=utf-8",
        "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"" + WSA
        + "\"><S:Header>" + headers + "</S:Header><S:Body>"
        + "<t:shout xmlns:t=\"urn:test:shout\">hi</t:shout></S:Body></S:Envelope>",
        "SOAPAction", "\"urn:test:shout\"");
  }

  @Test
  void answersWithActionAndRelatesToAndFaultsWithoutHeaders() throws Exception {
    Server server = WebApps.start("addressing");
    Server jaxws = null;
    try {
      String url = WebApps.url(server) + "/shout";
      HttpResponse<String> r = shout(url, "<wsa:Action>urn:test:shout</wsa:Action>"
          + "<wsa:MessageID>urn:uuid:addressing-1</wsa:MessageID>"
          + "<wsa:ReplyTo><wsa:Address>" + WSA + "/anonymous</wsa:Address></wsa:ReplyTo>"
          + "<wsa:To>" + url + "</wsa:To>");
      assertTrue(r.statusCode() == 200 && r.body().contains("HI!"), r.body());
      assertTrue(r.body().contains(">urn:test:shout:Shout:shoutResponse</")
          && r.body().contains("RelatesTo>urn:uuid:addressing-1</"), r.body());
      // a provider port on tubes answers with its WSDL operation's output action too
      String greet = WebApps.url(server) + "/greet";
      HttpResponse<String> g = MexTubeTest.send(greet, "urn:test:greet:in", greet,
          "<g:greet xmlns:g=\"urn:test:greet\">Ann</g:greet>");
      assertTrue(g.statusCode() == 200 && g.body().contains(">urn:test:greet:out</"), g.body());
      HttpResponse<String> f = shout(url, "");
      assertTrue(f.statusCode() == 500 && f.body().contains("MessageAddressingHeaderRequired"),
          f.body());
      // a JAX-WS endpoint with @Addressing resolves its operation despite the wsa:Action
      jaxws = WebApps.start("addressing-jaxws");
      String echo = WebApps.url(jaxws) + "/echo";
      HttpResponse<String> e = WebApps.post(echo, "text/xml; charset=utf-8",
          "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"" + WSA
          + "\"><S:Header><wsa:Action>urn:test:echoer/AddressedEchoer/echoRequest</wsa:Action>"
          + "<wsa:MessageID>urn:uuid:addressing-2</wsa:MessageID><wsa:To>" + echo + "</wsa:To></S:Header>"
          + "<S:Body><t:echo xmlns:t=\"urn:test:echoer\"><text>hi</text></t:echo></S:Body>"
          + "</S:Envelope>", "SOAPAction", "\"\"");
      assertTrue(e.statusCode() == 200 && e.body().contains("echo hi"), e.body());
    } finally {
      server.stop();
      if (jaxws != null) {
        jaxws.stop();
      }
    }
  }

  /** With tubes off, ServerAddressingInterceptor in the policy chain writes the reply headers. */
  @Test
  void interceptorChainAnswersWithActionAndRelatesTo() throws Exception {
    Server server = WebApps.start("addressing-chain");
    try {
      String url = WebApps.url(server) + "/shout";
      HttpResponse<String> r = shout(url, "<wsa:Action>urn:test:shout</wsa:Action>"
          + "<wsa:MessageID>urn:uuid:addressing-3</wsa:MessageID><wsa:To>" + url + "</wsa:To>");
      assertTrue(r.statusCode() == 200 && r.body().contains("HI!")
          && r.body().contains("RelatesTo>urn:uuid:addressing-3</"), r.body());
    } finally {
      server.stop();
    }
  }
}
