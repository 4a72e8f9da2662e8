/*
 * Posts the shared add request, 19 plus 23, to two endpoints of the ejb-jaxrpc web app: /adder
 * must answer 42 with status 200, and /unbound must return a 500 SOAP fault naming the failure to
 * instantiate the EJB target.
 */
package oracle.j2ee.ws.server.test.ejb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * JAXRPCServlet with implementor type ejb30: J2EEStatelessSessionEJBImplementor looks up
 * the home, calls create() and the tie calls the bean.
 */
class EjbJaxRpcServletTest {

  @Test
  void callsTheBeanThroughItsHome() throws Exception {
    Server server = WebApps.start("ejb-jaxrpc", true);
    try {
      HttpResponse<String> r = WebApps.post(WebApps.url(server) + "/adder", "text/xml",
          EjbWSServletTest.ADD, "SOAPAction", "\"\"");
      assertTrue(r.statusCode() == 200 && r.body().contains(">42</return>"), r.body());
      r = WebApps.post(WebApps.url(server) + "/unbound", "text/xml", EjbWSServletTest.ADD,
          "SOAPAction", "\"\"");
      assertTrue(r.statusCode() == 500 && r.body().contains("<faultstring>")
          && r.body().contains("Error instantiating EJB target"), r.body());
    } finally {
      // Stopping in finally shuts the server down even when an assertion fails.
      server.stop();
    }
  }
}
