/*
 * Drives the ejb-wsservlet web app with the add request: /adder must answer 42, and /unbound must
 * fail with a 500 SOAP fault naming NameNotFoundException.
 */
package oracle.j2ee.ws.server.test.ejb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/** WSServlet's EjbInvoker looks up java:comp/env/ejb/Adder, calls create() and the bean. */
class EjbWSServletTest {

  /**
   * Shared with the other EJB tests: 19 plus 23 gives the expected 42; only the add wrapper is in
   * urn:test:ejb, while a and b carry no namespace.
   */
  static final String ADD = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
      + "<S:Body><e:add xmlns:e=\"urn:test:ejb\"><a>19</a><b>23</b></e:add></S:Body></S:Envelope>";

  @Test
  void callsTheBeanThroughItsHome() throws Exception {
    Server server = WebApps.start("ejb-wsservlet", true);
    try {
      HttpResponse<String> r = WebApps.post(WebApps.url(server) + "/adder", "text/xml", ADD,
          "SOAPAction", "\"\"");
      assertTrue(r.statusCode() == 200 && r.body().contains(">42</return>"), r.body());
      r = WebApps.post(WebApps.url(server) + "/unbound", "text/xml", ADD, "SOAPAction", "\"\"");
      assertTrue(r.statusCode() == 500 && r.body().contains("<faultstring>")
          && r.body().contains("NameNotFoundException"), r.body());
    } finally {
      server.stop();
    }
  }
}
