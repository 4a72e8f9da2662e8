package oracle.j2ee.ws.server.test.jaxws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * An annotated JAX-WS class (with a handler chain) and a Provider&lt;SOAPMessage&gt; endpoint
 * served by ProviderServlet through JAXWSRuntimeDelegate.
 */
class JaxwsProviderServletTest {

  /** Posts the SOAP 1.1 request op(a, b) and returns the status code, a space and the body. */
  static String call(String url, String op, int a, int b) throws Exception {
    String body = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
        + "<c:" + op + " xmlns:c=\"urn:test:calc\"><a>" + a + "</a><b>" + b + "</b></c:" + op + ">"
        + "</S:Body></S:Envelope>";
    HttpResponse<String> r = WebApps.post(url, "text/xml; charset=utf-8", body,
        "SOAPAction", "\"\"");
    return r.statusCode() + " " + r.body();
  }

  @Test
  void answersBothOperationsAndTheDeclaredFault() throws Exception {
    Server server = WebApps.start("jaxws-provider");
    try {
      String url = WebApps.url(server) + "/calc";
      String add = call(url, "add", 2, 3);
      assertTrue(add.startsWith("200 ") && add.contains(">5</return>")
          && add.contains(">handled</"), add);
      String div = call(url, "divide", 12, 4);
      assertTrue(div.startsWith("200 ") && div.contains(">3</return>"), div);
      String fault = call(url, "divide", 1, 0);
      assertTrue(fault.startsWith("500 ") && fault.contains("Fault>")
          && fault.contains("division by zero") && fault.contains("DivideFault")
          && fault.contains(">handled</"), fault);
      String echo = call(WebApps.url(server) + "/echo", "add", 7, 8);
      assertTrue(echo.startsWith("200 ") && echo.contains("<echoed:add"), echo);
      // The operation MBean finds its WSDL operation, whose input message is not "divideRequest".
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      ObjectName op = mbs.queryNames(new ObjectName("*:j2eeType=WebServiceOperation,name=divide,*"), null)
          .iterator().next();
      String sample = (String) mbs.getAttribute(op, "sampleRequest");
      assertTrue(sample.contains("divide "), sample);
      assertTrue(((String) mbs.getAttribute(op, "sampleResponse")).contains("divideResponse"));
    } finally {
      server.stop();
    }
  }

  /** With no descriptors the runtime deploys the class from its annotations alone. */
  @Test
  void deploysTheClassFromItsAnnotations() throws Exception {
    // The first start writes the descriptors into the application, so it runs on a copy.
    Path app = Files.createTempDirectory("jaxws-annotated");
    Files.createDirectories(app.resolve("WEB-INF"));
    Files.copy(Paths.get("src/test/resources/webapps/jaxws-annotated/WEB-INF/web.xml"),
        app.resolve("WEB-INF/web.xml"));
    Server server = WebApps.start(Paths.get("src/test/resources/webapps").toAbsolutePath()
        .relativize(app).toString());
    try {
      String add = call(WebApps.url(server) + "/calc", "add", 2, 3);
      assertTrue(add.startsWith("200 ") && add.contains(">5</return>"), add);
    } finally {
      server.stop();
      try (Stream<Path> files = Files.walk(app)) {
        files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
      }
    }
  }
}
