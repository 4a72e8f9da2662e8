/*
 * Starts the "mex-interceptor" web app and sends two addressed requests to its /greet endpoint
 * through MexTubeTest.send. The first is GetMetadata addressed to the endpoint itself; its reply
 * must hold Metadata, GreeterService and a schema. The second is a WS-Transfer Get addressed to
 * the endpoint URL plus "/mex" with an empty body; its reply must hold Metadata and
 * GreeterService.
 */
package oracle.j2ee.ws.server.test.tubes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * WS-MetadataExchange with tubes off: the policy chain's ServerAddressingInterceptor reads the addressing headers
 * and MEXInterceptor answers GetMetadata and WS-Transfer Get with the endpoint's metadata.
 */
class MexInterceptorTest {

  @Test
  void getMetadataAndTransferGetReturnTheWsdl() throws Exception {
    Server server = WebApps.start("mex-interceptor");
    try {
      String url = WebApps.url(server) + "/greet";
      HttpResponse<String> r = MexTubeTest.send(url,
          "http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request", url,
          "<mex:GetMetadata xmlns:mex=\"http://schemas.xmlsoap.org/ws/2004/09/mex\"/>");
      assertTrue(r.statusCode() == 200 && r.body().contains("Metadata")
          && r.body().contains("GreeterService") && r.body().contains("schema"), r.body());
      // The Get carries no body; only its action and the /mex To address ask for the metadata.
      HttpResponse<String> g = MexTubeTest.send(url,
          "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get", url + "/mex", "");
      assertTrue(g.statusCode() == 200 && g.body().contains("Metadata")
          && g.body().contains("GreeterService"), g.body());
    } finally {
      server.stop();
    }
  }
}
