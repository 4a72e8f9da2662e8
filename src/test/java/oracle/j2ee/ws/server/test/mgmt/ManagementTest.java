/*
 * Starts the "mgmt" app and looks up its MBeans by ObjectName pattern, checking the port,
 * operation, interceptor and configuration attributes. It then sends two add requests and waits
 * until the statistics reach two. Next it stops the port through its MBean, expects the next
 * request to fail with a 500, and starts the port again, expecting the request after that to
 * succeed. The helpers add, find and settled are shared by the single test.
 */
package oracle.j2ee.ws.server.test.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.net.http.HttpResponse;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.TimeStatistic;

import oracle.as.jmx.framework.StateManagement;
import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * After start the endpoint's WebServicePort and WebServiceOperation MBeans, its interceptor
 * runtime MBeans (the port, the operation, and the global, port and operation runtimes of the
 * interceptor that WEB-INF/interceptor-config.xml names) and the module's configuration MBeans (WebServicesConfig with its service and port
 * configurations) are in the platform MBeanServer; the statistics count the requests, and stopping
 * the port through its MBean makes the next request fail until it is started again.
 */
class ManagementTest {

  /**
   * Posts add(2, 40), so a successful reply contains 42.
   */
  static HttpResponse<String> add(Server server) throws Exception {
    return WebApps.post(WebApps.url(server) + "/calc", "text/xml; charset=utf-8",
        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
        + "<c:add xmlns:c=\"urn:test:calc\"><c:a>2</c:a><c:b>40</c:b></c:add></s:Body></s:Envelope>",
        "SOAPAction", "\"urn:test:calc:add\"");
  }

  /**
   * Returns the first name matching the pattern. With no match, next() throws
   * NoSuchElementException and the test fails.
   */
  static ObjectName find(MBeanServer mbs, String pattern) throws Exception {
    return mbs.queryNames(new ObjectName(pattern), null).iterator().next();
  }

  /**
   * The statistic once it counts the expected number: the servlet records a request after its
   * answer is on the wire, so the reading may trail the client by a moment.
   */
  static Statistic settled(MBeanServer mbs, ObjectName on, String name, long expected) throws Exception {
    // Polls up to 50 times, 20 ms apart, for about one second in all.
    for (int i = 0; i < 50; i++) {
      Statistic s = (Statistic) mbs.getAttribute(on, name);
      // Both statistic types expose getCount, so one loop handles time and count statistics.
      long count = s instanceof TimeStatistic ? ((TimeStatistic) s).getCount() : ((CountStatistic) s).getCount();
      if (count >= expected) {
        return s;
      }
      Thread.sleep(20);
    }
    // On timeout it returns the latest reading anyway, so the caller's assertion shows the actual
    // count.
    return (Statistic) mbs.getAttribute(on, name);
  }

  @Test
  void mbeansCountRequestsAndStopTheEndpoint() throws Exception {
    Server server = WebApps.start("mgmt");
    try {
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      ObjectName port = find(mbs, "*:j2eeType=WebServicePort,name=CalcPort,*");
      ObjectName op = find(mbs, "*:j2eeType=WebServiceOperation,name=add,WebServicePort=CalcPort,*");
      // The configuration MBeans key the port as Calc, while the runtime port MBean is named
      // CalcPort.
      ObjectName config = find(mbs, "oracle.webservices:j2eeType=WSMServiceConfig,WebService=CalcService,WebServicePort=Calc,*");
      assertEquals("CalcService", mbs.getAttribute(port, "serviceName"));
      assertEquals("urn:test:calc", mbs.getAttribute(port, "serviceNamespace"));
      assertEquals("app", mbs.getAttribute(port, "webModuleName"));
      assertEquals(Boolean.TRUE, mbs.getAttribute(port, "exposeWsdl"));
      assertEquals(StateManagement.Running.value(), mbs.getAttribute(port, "state"));
      // The add operation MBean is the first entry of the port's operations.
      assertEquals(op, ((ObjectName[]) mbs.getAttribute(port, "operations"))[0]);
      assertEquals("document/literal", mbs.getAttribute(op, "inputEncoding"));
      String sample = (String) mbs.getAttribute(op, "sampleRequest");
      assertTrue(sample.contains("add"), sample);
      assertTrue(((String) mbs.getAttribute(op, "sampleResponse")).contains("addResponse"));
      assertEquals("default/app/CalcService/Calc", mbs.getAttribute(config, "portId").toString());
      assertEquals(Boolean.FALSE, mbs.getAttribute(config, "dirty"));
      String tree = "oracle.webservices:WebService=CalcService,WebServicePort=Calc,handler=wsmex,";
      ObjectName global = find(mbs, "oracle.webservices:j2eeType=WSMHandlerGlobalConfig,handler=wsmex,*");
      // The global interceptor config returns the wsmex element from interceptor-config.xml, with
      // level 1.
      assertEquals("<wsmex><property name=\"level\" value=\"1\"/></wsmex>", mbs.getAttribute(global, "deployedConfig"));
      assertEquals(Boolean.TRUE, mbs.getAttribute(find(mbs, tree + "j2eeType=WSMHandlerServiceConfig,*"), "enabled"));
      assertEquals("add", mbs.getAttribute(find(mbs, tree + "j2eeType=WSMHandlerOperationConfig,*"), "operationName"));
      assertEquals("add", mbs.getAttribute(find(mbs,
          "oracle.webservices:j2eeType=WSMOperationConfig,WebServicePort=Calc,*"), "operationName"));
      ObjectName wsConfig = find(mbs, "oracle.j2ee.config:type=WebServicesConfig,J2EEApplication=default,WebModule=app,*");
      ObjectName service = ((ObjectName[]) mbs.getAttribute(wsConfig, "WebServiceConfigs"))[0];
      // The service name holds braces and a colon, so it is quoted in the ObjectName and has to be
      // unquoted before comparing.
      assertEquals("{urn:test:calc}CalcService", ObjectName.unquote(service.getKeyProperty("name")));
      ObjectName portConfig = ((ObjectName[]) mbs.getAttribute(service, "WebServicePortConfigs"))[0];
      assertEquals("CalcPort", mbs.getAttribute(portConfig, "Name"));
      // The address keeps its placeholder because no server address is known.
      assertEquals("${oracle.unknown.server.address}/app/calc", mbs.getAttribute(portConfig, "EndpointAddressURI"));

      // Two calls, so each counter below must settle at 2.
      for (int i = 0; i < 2; i++) {
        HttpResponse<String> r = add(server);
        assertEquals(200, r.statusCode(), r.body());
        assertTrue(r.body().contains(">42<"), r.body());
      }
      assertEquals(2, ((TimeStatistic) settled(mbs, port, "ServiceTime", 2)).getCount());
      // Read directly without settling, because waiting cannot tell a settled zero from a count
      // that is still lagging.
      assertEquals(0, ((CountStatistic) mbs.getAttribute(port, "TotalFault")).getCount());
      assertEquals(2, ((CountStatistic) settled(mbs, op, "RequestCount", 2)).getCount());
      assertEquals(2, ((CountStatistic) settled(mbs, op, "ResponseCount", 2)).getCount());

      // stop takes no parameters, so both the parameter and signature arrays are null.
      mbs.invoke(port, "stop", null, null);
      assertEquals(StateManagement.Stopped.value(), mbs.getAttribute(port, "state"));
      HttpResponse<String> stopped = add(server);
      assertEquals(500, stopped.statusCode(), stopped.body());
      assertTrue(stopped.body().contains("The endpoint is not running"), stopped.body());

      // Starting the port again makes the next request succeed.
      mbs.invoke(port, "start", null, null);
      HttpResponse<String> started = add(server);
      assertEquals(200, started.statusCode(), started.body());
    } finally {
      server.stop();
    }
  }
}
