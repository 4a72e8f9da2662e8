package oracle.j2ee.ws.server.test.tubes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * J8: with oracle.webservices.useDisi the JAX-RPC and JAX-WS endpoints answer through the DISI
 * endpoint and its tubeline as they do without it.
 */
class TubelineTest {

  static String call(String url, String ns, String op, String inner) throws Exception {
    HttpResponse<String> r = WebApps.post(url, "text/xml; charset=utf-8",
        "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><t:" + op
        + " xmlns:t=\"" + ns + "\">" + inner + "</t:" + op + "></S:Body></S:Envelope>",
        "SOAPAction", "\"" + ns + "\"");
    return r.statusCode() + " " + r.body();
  }

  @Test
  void tubesGiveTheSameAnswers() throws Exception {
    Server server = WebApps.start("j8/rpc");
    Server jaxws = WebApps.start("j8/jaxws");
    Server jaxwsTubes = WebApps.start("j8/jaxws-tubes");
    try {
      String base = WebApps.url(server);
      String rpc = call(base + "/shout", "urn:test:shout", "shout", "hi");
      assertTrue(rpc.startsWith("200 ") && rpc.contains("HI!"), rpc);
      assertEquals(rpc, call(base + "/shout-tubes", "urn:test:shout", "shout", "hi"));
      base = WebApps.url(jaxws);
      String ws = call(base + "/echo", "urn:test:echoer", "echo", "<text>hi</text>");
      assertTrue(ws.startsWith("200 ") && ws.contains("echo hi"), ws);
      assertEquals(ws, call(WebApps.url(jaxwsTubes) + "/echo-tubes", "urn:test:echoer", "echo", "<text>hi</text>"));
    } finally {
      server.stop();
      jaxws.stop();
      jaxwsTubes.stop();
    }
  }
}
