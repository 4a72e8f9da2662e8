/*
 * Starts the wsat web app and checks its echo endpoint: the WSDL must mention ATAssertion, a
 * request with a coordination context is echoed, one without it faults.
 */
package oracle.j2ee.ws.server.test.interceptors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * An endpoint with a wsat-config advertises WS-AT in its WSDL, and ServerWSATInterceptor
 * (configured in the service chain) takes a request's CoordinationContext and marks it understood.
 */
class AtomicTransactionTest {

  /**
   * The WS-Coordination namespace the context element is written in.
   */
  static final String COOR = "http://docs.oasis-open.org/ws-tx/wscoor/2006/06";

  /**
   * Wraps a raw header fragment and a fixed echo body into a SOAP 1.1 envelope; an empty fragment
   * leaves an empty Header.
   */
  static HttpResponse<String> echo(String url, String header) throws Exception {
    return WebApps.post(url, "text/xml; charset=utf-8",
        "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Header>" + header
        + "</S:Header><S:Body><t:echo xmlns:t=\"urn:test:echoer\"><text>tx</text></t:echo>"
        + "</S:Body></S:Envelope>", "SOAPAction", "\"\"");
  }

  @Test
  void advertisesPolicyAndAcceptsCoordinationContext() throws Exception {
    Server server = WebApps.start("wsat");
    try {
      String url = WebApps.url(server) + "/echo";
      String wsdl = WebApps.get(url + "?wsdl").body();
      assertTrue(wsdl.contains("ATAssertion"), wsdl);
      // The context is marked mustUnderstand, so the 200 reply shows the server processed it
      // rather than rejecting it.
      HttpResponse<String> r = echo(url, "<c:CoordinationContext xmlns:c=\"" + COOR
          + "\" S:mustUnderstand=\"1\"><c:Identifier>urn:tx:1</c:Identifier>"
          + "<c:CoordinationType>http://docs.oasis-open.org/ws-tx/wsat/2006/06</c:CoordinationType>"
          + "</c:CoordinationContext>");
      assertTrue(r.statusCode() == 200 && r.body().contains("echo tx"), r.body());
      // Without the header, the 500 fault must mention CoordinationContext.
      HttpResponse<String> f = echo(url, "");
      assertTrue(f.statusCode() == 500 && f.body().contains("CoordinationContext"), f.body());
    } finally {
      server.stop();
    }
  }
}
