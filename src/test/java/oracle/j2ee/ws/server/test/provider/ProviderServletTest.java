package oracle.j2ee.ws.server.test.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.j2ee.ws.server.test.WebApps;

/**
 * ProviderServlet hosts the EchoProvider named in oracle-webservices.xml; the provider adds a
 * dynamic endpoint at /dyn through ProviderConfig.addService. A second ProviderServlet, at /*,
 * hosts SDOProvider for the WSDLs in WEB-INF/wsdl.
 */
class ProviderServletTest {

  private static final String REQUEST =
      "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
      + "<e:echo xmlns:e=\"urn:test:echo\">hello</e:echo></soapenv:Body></soapenv:Envelope>";

  private static Server server;

  @BeforeAll
  static void start() throws Exception {
    server = WebApps.start("provider");
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  @Test
  void postReachesProvider() throws Exception {
    HttpResponse<String> r = WebApps.post(WebApps.url(server) + "/echo", "text/xml; charset=utf-8",
        REQUEST, "SOAPAction", "\"echo\"");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains("echo: hello at null</"), r.body());
  }

  /** The dynamic endpoint answers at its path and publishes its WSDL with its own address. */
  @Test
  void dynamicEndpoint() throws Exception {
    String url = WebApps.url(server) + "/echo/dyn";
    HttpResponse<String> r = WebApps.post(url, "text/xml; charset=utf-8", REQUEST, "SOAPAction", "\"echo\"");
    assertTrue(r.body().contains("echo: hello at /dyn</"), r.body());
    r = WebApps.get(url + "?wsdl");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains("location=\"" + url + "\""), r.body());
    // A service added from a definition without a document base URI answers too.
    r = WebApps.post(WebApps.url(server) + "/echo/built", "text/xml; charset=utf-8", REQUEST, "SOAPAction", "\"echo\"");
    assertTrue(r.body().contains("echo: hello at /built</"), r.body());
  }

  /** SDOProvider binds the request to SDO, calls the service class and answers its result. */
  @Test
  void sdoProviderCallsServiceClass() throws Exception {
    HttpResponse<String> r = WebApps.post(WebApps.url(server) + "/calc", "text/xml; charset=utf-8",
        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
        + "<c:addElement xmlns:c=\"urn:test:calc\"><c:a>2</c:a><c:b>3</c:b></c:addElement></s:Body></s:Envelope>");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().matches("(?s).*addResponseElement.*result>5</.*"), r.body());
  }
}
