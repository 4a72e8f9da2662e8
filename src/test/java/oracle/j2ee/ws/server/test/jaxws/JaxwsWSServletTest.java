package oracle.j2ee.ws.server.test.jaxws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/** J7: the annotated JAX-WS class served by the RI servlet path, WSServlet and WSConfig. */
class JaxwsWSServletTest {

  @Test
  void answersBothOperationsAndTheDeclaredFault() throws Exception {
    Server server = WebApps.start("jaxws-wsservlet");
    try {
      String url = WebApps.url(server) + "/calc";
      String add = JaxwsProviderServletTest.call(url, "add", 2, 3);
      assertTrue(add.startsWith("200 ") && add.contains(">5</return>")
          && add.contains(">handled</"), add);
      String div = JaxwsProviderServletTest.call(url, "divide", 12, 4);
      assertTrue(div.startsWith("200 ") && div.contains(">3</return>"), div);
      String fault = JaxwsProviderServletTest.call(url, "divide", 1, 0);
      assertTrue(fault.startsWith("500 ") && fault.contains("Fault>")
          && fault.contains("division by zero") && fault.contains("DivideFault")
          && fault.contains(">handled</"), fault);
    } finally {
      server.stop();
    }
  }
}
