/*
 * Starts three apps and compares their answers. The JAX-RPC shout endpoint is called at /shout and
 * /shout-tubes. The JAX-WS echo endpoint is called at /echo and, in a separate app, at
 * /echo-tubes. WebApps.call returns the status followed by the body, so each equality check
 * requires both to match.
 */
package oracle.j2ee.ws.server.test.tubes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * With oracle.webservices.useDisi the JAX-RPC and JAX-WS endpoints answer through the DISI
 * endpoint and its tubeline as they do without it.
 */
class TubelineTest {

  @Test
  void tubesGiveTheSameAnswers() throws Exception {
    Server server = WebApps.start("tubeline/rpc");
    Server jaxws = WebApps.start("tubeline/jaxws");
    Server jaxwsTubes = WebApps.start("tubeline/jaxws-tubes");
    try {
      String base = WebApps.url(server);
      String rpc = WebApps.call(base + "/shout", "urn:test:shout", "shout", "hi");
      assertTrue(rpc.startsWith("200 ") && rpc.contains("HI!"), rpc);
      // Equality with the first answer means the tube path must give identical output, status
      // included, not just the same result.
      assertEquals(rpc, WebApps.call(base + "/shout-tubes", "urn:test:shout", "shout", "hi"));
      base = WebApps.url(jaxws);
      String ws = WebApps.call(base + "/echo", "urn:test:echoer", "echo", "<text>hi</text>");
      assertTrue(ws.startsWith("200 ") && ws.contains("echo hi"), ws);
      assertEquals(ws, WebApps.call(WebApps.url(jaxwsTubes) + "/echo-tubes", "urn:test:echoer", "echo", "<text>hi</text>"));
    } finally {
      server.stop();
      jaxws.stop();
      jaxwsTubes.stop();
    }
  }
}
