/*
 * Sends the shared add request to the ejb-provider web app: /adder must return 42, while /unbound
 * must fail with a 500 SOAP fault carrying NameNotFoundException, the JNDI error for a name that
 * is not bound.
 */
package oracle.j2ee.ws.server.test.ejb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/** ProviderServlet with JAX-WS.EjbLink: the servant is the bean its home creates. */
class EjbProviderServletTest {

  @Test
  void callsTheBeanThroughItsHome() throws Exception {
    Server server = WebApps.start("ejb-provider", true);
    try {
      HttpResponse<String> r = WebApps.post(WebApps.url(server) + "/adder", "text/xml",
          EjbWSServletTest.ADD, "SOAPAction", "\"\"");
      assertTrue(r.statusCode() == 200 && r.body().contains(">42</return>"), r.body());
      r = WebApps.post(WebApps.url(server) + "/unbound", "text/xml",
          EjbWSServletTest.ADD, "SOAPAction", "\"\"");
      assertTrue(r.statusCode() == 500 && r.body().contains("<faultstring>")
          && r.body().contains("NameNotFoundException"), r.body());
    } finally {
      // Being in finally, this stops the server even when an assertion fails.
      server.stop();
    }
  }
}
