package oracle.j2ee.ws.server.test.jaxrpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JAX-RPC endpoint served by JAXRPCServlet. */
class JaxRpcServletTest {
  private static Server server;
  private static String base;

  @BeforeAll
  static void start() throws Exception {
    server = WebApps.start("jaxrpc");
    base = WebApps.url(server);
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /** A SOAP request gets the computed answer; a malformed envelope gets a fault. */
  @Test
  void soapRequestIsAnswered() throws Exception {
    String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soapenv:Body><c:add xmlns:c=\"urn:test:calc\"><c:a>2</c:a><c:b>40</c:b></c:add>"
        + "</soapenv:Body></soapenv:Envelope>";
    HttpResponse<String> r = WebApps.post(base + "/calc", "text/xml; charset=UTF-8", env,
        "SOAPAction", "\"urn:test:calc:add\"");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains(">42<"), r.body());

    HttpResponse<String> bad = WebApps.post(base + "/calc", "text/xml; charset=UTF-8",
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>",
        "SOAPAction", "\"urn:test:calc:add\"");
    assertEquals(500, bad.statusCode(), bad.body());
    assertTrue(bad.body().contains("Fault>") && bad.body().contains(":Client</faultcode>"), bad.body());
  }

  /**
   * The handler declared for the hidden port tags the response; when it stops the request, the
   * request itself comes back through it as the response.
   */
  @Test
  void handlerChainRuns() throws Exception {
    String body = "<soapenv:Body><c:add xmlns:c=\"urn:test:calc\"><c:a>2</c:a><c:b>40</c:b></c:add>"
        + "</soapenv:Body></soapenv:Envelope>";
    String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">";
    HttpResponse<String> r = WebApps.post(base + "/hidden", "text/xml; charset=UTF-8", env + body);
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains(">42<") && r.body().contains(">tagged</"), r.body());
    r = WebApps.post(base + "/hidden", "text/xml; charset=UTF-8", env
        + "<soapenv:Header><c:stop xmlns:c=\"urn:test:calc\"/></soapenv:Header>" + body);
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains(">40<") && r.body().contains(">tagged</"), r.body());
  }

  /**
   * ?wsdl serves the WSDL with the request's address and its schema import pointing at ?xsd=,
   * which serves the schema; expose-wsdl off gives 403.
   */
  @Test
  void wsdlIsPublished() throws Exception {
    HttpResponse<String> r = WebApps.get(base + "/calc?wsdl");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains("location=\"" + base + "/calc\""), r.body());
    assertTrue(r.body().contains("schemaLocation=\"" + base + "/calc?XSD=Calc.xsd\""), r.body());
    HttpResponse<String> xsd = WebApps.get(base + "/calc?xsd=Calc.xsd");
    assertEquals(200, xsd.statusCode(), xsd.body());
    assertTrue(xsd.body().contains("name=\"addResponse\""), xsd.body());
    assertEquals(403, WebApps.get(base + "/hidden?WSDL").statusCode());
  }

  /** A GET without query redirects to the test page, or 403 when it is not exposed. */
  @Test
  void testPage() throws Exception {
    HttpResponse<String> r = WebApps.get(base + "/calc");
    assertEquals(302, r.statusCode(), r.body());
    assertTrue(r.headers().firstValue("Location").orElse("").contains("wsdlUrl="), r.headers().toString());
    assertEquals(403, WebApps.get(base + "/hidden").statusCode());
  }

  /**
   * With rest-support on, GET /add?a=..&b=.., plain XML and a form reach the operation; a form
   * naming no operation of the port gets 404.
   */
  @Test
  void restRequests() throws Exception {
    HttpResponse<String> r = WebApps.get(base + "/calc/add?a=3&b=4");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains(">7<"), r.body());
    r = WebApps.post(base + "/calc", "text/xml",
        "<add xmlns=\"urn:test:calc\"><a>5</a><b>6</b></add>");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains(">11<") && !r.body().contains("Envelope"), r.body());
    r = WebApps.post(base + "/calc", "application/x-www-form-urlencoded", "operationName=add&a=1&b=9");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains(">10<"), r.body());
    r = WebApps.post(base + "/calc", "application/x-www-form-urlencoded", "operationName=nosuch&a=1&b=9");
    assertEquals(404, r.statusCode(), r.body());
  }

  /** A stateful port of session scope keeps one servant per HTTP session across requests. */
  @Test
  void sessionScopeKeepsServant() throws Exception {
    String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soapenv:Body><c:add xmlns:c=\"urn:test:calc\"><c:a>2</c:a><c:b>3</c:b></c:add>"
        + "</soapenv:Body></soapenv:Envelope>";
    HttpResponse<String> r = WebApps.post(base + "/running", "text/xml; charset=UTF-8", env);
    assertTrue(r.body().contains(">5<"), r.body());
    String cookie = r.headers().firstValue("Set-Cookie").orElse("").split(";")[0];
    r = WebApps.post(base + "/running", "text/xml; charset=UTF-8", env, "Cookie", cookie);
    assertTrue(r.body().contains(">10<"), r.body());
  }
}
