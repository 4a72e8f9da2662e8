/*
 * Checks that an oversized request produces a 500 answer and an incident. The ADR home is first
 * pointed at a temporary directory. The test then reads the incident text and all dump files in
 * the first incident folder. The system property is cleared at the end.
 */
package oracle.j2ee.ws.server.test.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A request over the endpoint's max-request-size makes the servlet create an incident, into
 * which the servlet and request diagnostic dumps write their content.
 */
class DiagnosticsTest {

  @Test
  void oversizeRequestCreatesIncidentWithDumps(@TempDir Path adr) throws Exception {
    // Set before the server starts so that incidents are written under the test's temporary
    // directory.
    System.setProperty("oracle.dfw.adrHome", adr.toString());
    Server server = WebApps.start("mgmt");
    try {
      // A 2000-character XML comment pushes the size past the endpoint's limit while keeping the
      // envelope valid XML.
      String body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
          + "<c:add xmlns:c=\"urn:test:calc\"><c:a>2</c:a><c:b>40</c:b></c:add><!--" + "x".repeat(2000)
          + "--></s:Body></s:Envelope>";
      HttpResponse<String> r = WebApps.post(WebApps.url(server) + "/calc", "text/xml; charset=utf-8", body,
          "SOAPAction", "\"urn:test:calc:add\"");
      assertEquals(500, r.statusCode(), r.body());
      assertTrue(r.body().contains("exceeds the maximum request size"), r.body());
      // In a fresh directory the first incident is incdir_1.
      String incident = Files.readString(adr.resolve("incident/incdir_1/incident.txt"));
      assertTrue(incident.contains("error=OWS-04133: url=" + WebApps.url(server) + "/calc"), incident);
      String dumps;
      try (Stream<Path> files = Files.list(adr.resolve("incident/incdir_1"))) {
        // Joins every file in the incident folder, so the checks do not depend on which file holds
        // which dump.
        dumps = files.map(f -> {
          try {
            return Files.readString(f);
          } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
          }
        }).collect(Collectors.joining());
      }
      assertTrue(dumps.contains("Begin dumping WebServiceServlet") && dumps.contains("servlet name=Calc"), dumps);
      assertTrue(dumps.contains("Begin dumping WebService Request")
          && dumps.contains("request url=" + WebApps.url(server) + "/calc"), dumps);
    } finally {
      server.stop();
      // Cleared so later tests in the same JVM do not write incidents into this deleted directory.
      System.clearProperty("oracle.dfw.adrHome");
    }
  }
}
