/*
 * Builds addressed SOAP 1.1 requests with send, which the other tube tests share, and checks
 * metadata exchange on the /greet endpoint of the "addressing" app. It sends GetMetadata under the
 * 2005/08 addressing namespace, then the same request under the 2004/08 namespace, whose reply
 * must carry RelatesTo in that older namespace. It also sends a WS-Transfer Get to the /mex
 * address.
 */
package oracle.j2ee.ws.server.test.tubes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * WS-MetadataExchange GetMetadata and WS-Transfer Get answered by MEXProcessor on the tube
 * pipeline, for the provider endpoint of the addressing application (its WSDL carries the advertised
 * addressing policy).
 */
class MexTubeTest {

  /**
   * Uses the 2005/08 WS-Addressing namespace by default.
   */
  static HttpResponse<String> send(String url, String action, String to, String body)
      throws Exception {
    return send(url, action, to, body, "http://www.w3.org/2005/08/addressing");
  }

  /**
   * The wsa prefix is bound to the given namespace, so Action, a fixed MessageID of urn:uuid:mex,
   * ReplyTo with that namespace's anonymous address, and To all follow the chosen version. The
   * SOAPAction header repeats the action in quotes.
   */
  static HttpResponse<String> send(String url, String action, String to, String body, String wsa)
      throws Exception {
    return WebApps.post(url, "text/xml; charset=utf-8",
        "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"" + wsa
        + "\"><S:Header><wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:mex"
        + "</wsa:MessageID><wsa:ReplyTo><wsa:Address>" + wsa + "/anonymous</wsa:Address>"
        + "</wsa:ReplyTo><wsa:To>" + to + "</wsa:To></S:Header><S:Body>" + body
        + "</S:Body></S:Envelope>", "SOAPAction", "\"" + action + "\"");
  }

  @Test
  void getMetadataAndTransferGetReturnTheWsdl() throws Exception {
    Server server = WebApps.start("addressing");
    try {
      String url = WebApps.url(server) + "/greet";
      HttpResponse<String> r = send(url, "http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request",
          url, "<mex:GetMetadata xmlns:mex=\"http://schemas.xmlsoap.org/ws/2004/09/mex\"/>");
      assertTrue(r.statusCode() == 200 && r.body().contains("Metadata")
          && r.body().contains("GreeterService") && r.body().contains("schema"), r.body());
      // The reply's addressing headers take the request's WS-Addressing version.
      String wsa = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
      r = send(url, "http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request", url,
          "<mex:GetMetadata xmlns:mex=\"http://schemas.xmlsoap.org/ws/2004/09/mex\"/>", wsa);
      // This matches literal text, so it requires the reply to declare the wsa namespace on the
      // RelatesTo element itself.
      assertTrue(r.statusCode() == 200 && r.body().contains("RelatesTo xmlns:wsa=\"" + wsa + "\""), r.body());
      HttpResponse<String> g = send(url, "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get",
          url + "/mex", "");
      assertTrue(g.statusCode() == 200 && g.body().contains("Metadata")
          && g.body().contains("GreeterService"), g.body());
    } finally {
      server.stop();
    }
  }
}
