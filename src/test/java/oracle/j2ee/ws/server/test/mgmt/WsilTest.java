/*
 * Starts the "mgmt" web app in Jetty and checks WSILUtil at two levels through one fake request
 * built from the server URL. Without an application name it returns one entry, "default", which
 * renders as a link to the server root plus /inspection.wsil/default in both the WSIL document and
 * the HTML. With "default" it returns the single endpoint at the base URL plus /calc. Each
 * WSILUtil call gets the same request, so it always sees the started server's scheme, host, port
 * and path.
 */
package oracle.j2ee.ws.server.test.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import oracle.j2ee.ws.server.test.WebApps;
import oracle.j2ee.ws.server.wsil.WSILUtil;
import oracle.j2ee.ws.server.wsil.WebServiceEntry;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * WSILUtil lists the applications whose endpoints run in the deployed application, and below
 * an application the address of each endpoint (from its port configuration MBean), as a WSIL
 * document and as HTML.
 */
class WsilTest {

  /** The parts of an inspection request that WSILUtil reads. */
  static HttpServletRequest request(String url) {
    // Only the four getters below are answered from the parsed URL; any other method returns null,
    // which throws when unboxed for a primitive return type.
    URI u = URI.create(url);
    return (HttpServletRequest) Proxy.newProxyInstance(WsilTest.class.getClassLoader(),
        new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "getScheme": return u.getScheme();
            case "getServerName": return u.getHost();
            // URI.getPort gives -1 when the URL has no explicit port.
            case "getServerPort": return u.getPort();
            case "getContextPath": return u.getPath();
            default: return null;
          }
        });
  }

  @Test
  void listsRunningEndpoints() throws Exception {
    Server server = WebApps.start("mgmt");
    try {
      String base = WebApps.url(server);
      HttpServletRequest request = request(base);
      WSILUtil wsil = new WSILUtil();
      List<WebServiceEntry> apps = wsil.getWebserviceData(null, null, null, false, request);
      assertEquals(1, apps.size());
      assertEquals("default", apps.get(0).getApplicationName());
      String host = base.substring(0, base.length() - "/app".length());
      StringWriter doc = new StringWriter();
      wsil.generateDocument(apps).writeTo(doc);
      assertTrue(doc.toString().contains("<link location=\"" + host + "/inspection.wsil/default\""), doc.toString());
      String html = wsil.formatAsHtml(apps, false, request);
      assertTrue(html.startsWith("<a href=\"" + host + "/inspection.wsil/default\">"), html);
      // Naming the application narrows the listing to its endpoints.
      List<WebServiceEntry> endpoints = wsil.getWebserviceData("default", null, null, false, request);
      assertEquals(1, endpoints.size());
      assertEquals(base + "/calc", endpoints.get(0).getContext());
      doc = new StringWriter();
      wsil.generateDocument(endpoints).writeTo(doc);
      assertTrue(doc.toString().contains(base + "/calc"), doc.toString());
      // With the flag true, formatAsHtml given the application list renders the endpoint link
      // instead, as one anchor followed by <br>.
      html = wsil.formatAsHtml(apps, true, request);
      assertEquals("<a href=\"" + base + "/calc\">" + base + "/calc</a><br>", html);
    } finally {
      // Stopping in finally releases the server port even when an assertion fails.
      server.stop();
    }
  }
}
