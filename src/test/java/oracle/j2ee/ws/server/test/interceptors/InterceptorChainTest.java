package oracle.j2ee.ws.server.test.interceptors;

import static org.junit.jupiter.api.Assertions.assertTrue;


import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * The interceptor configured for the service chain runs on the request, response and fault
 * of a JAX-RPC endpoint (SuperServerInterceptorPipeline) and of a provider endpoint (its provider
 * interceptor pipeline).
 */
class InterceptorChainTest {

  @Test
  void configuredInterceptorSeesRequestResponseAndFault() throws Exception {
    Server server = WebApps.start("interceptors");
    try {
      String base = WebApps.url(server);
      String rpc = WebApps.call(base + "/shout", "urn:test:shout", "shout", "hi");
      assertTrue(rpc.startsWith("200 ") && rpc.contains("HI!")
          && rpc.contains(">request,response</"), rpc);
      String greet = WebApps.call(base + "/greet", "urn:test:greet", "greet", "Ann");
      assertTrue(greet.startsWith("200 ") && greet.contains("Hello Ann")
          && greet.contains(">request,response</"), greet);
      String fault = WebApps.call(base + "/greet", "urn:test:greet", "greet", "");
      assertTrue(fault.startsWith("500 ") && fault.contains("no name")
          && fault.contains(">request,fault</"), fault);
    } finally {
      server.stop();
    }
  }
}
