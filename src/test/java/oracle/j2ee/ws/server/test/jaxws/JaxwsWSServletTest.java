/*
 * Runs the annotated Calculator through the WSServlet path of the "jaxws-wsservlet" web app. One
 * test sends plain SOAP 1.1 calls. The other sends WS-Addressing messages to check that the
 * tubeline answers both an operation call and a MEX GetMetadata request. Each test starts its own
 * server and stops it in a finally block.
 */
package oracle.j2ee.ws.server.test.jaxws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import oracle.j2ee.ws.server.test.WebApps;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * The annotated JAX-WS class served by the RI servlet path, WSServlet and WSConfig; its
 * tubeline (META-INF/jaxws-tubes.xml) holds the runtime's addressing and MEX tubes.
 */
class JaxwsWSServletTest {

  @Test
  void answersBothOperationsAndTheDeclaredFault() throws Exception {
    Server server = WebApps.start("jaxws-wsservlet");
    try {
      String url = WebApps.url(server) + "/calc";
      // Reuses the plain-envelope helper from JaxwsProviderServletTest, so both servlet paths get
      // the same request bytes.
      String add = JaxwsProviderServletTest.call(url, "add", 2, 3);
      assertTrue(add.startsWith("200 ") && add.contains(">5</return>")
          && add.contains(">handled</"), add);
      String div = JaxwsProviderServletTest.call(url, "divide", 12, 4);
      assertTrue(div.startsWith("200 ") && div.contains(">3</return>"), div);
      String fault = JaxwsProviderServletTest.call(url, "divide", 1, 0);
      // The fault also carries ">handled<" because StampHandler.handleFault stamps faults the same
      // way it stamps normal replies.
      assertTrue(fault.startsWith("500 ") && fault.contains("Fault>")
          && fault.contains("division by zero") && fault.contains("DivideFault")
          && fault.contains(">handled</"), fault);
    } finally {
      server.stop();
    }
  }

  /**
   * Wraps the body in an envelope with wsa:To set to the URL, the given wsa:Action, a fixed
   * MessageID and an anonymous ReplyTo. The same action also goes in the SOAPAction header. The
   * result is the status code, a space and the body.
   */
  static String addressed(String url, String action, String body) throws Exception {
    String wsa = "http://www.w3.org/2005/08/addressing";
    HttpResponse<String> r = WebApps.post(url, "text/xml; charset=utf-8",
        "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"" + wsa
        + "\"><S:Header><wsa:To>" + url + "</wsa:To><wsa:Action>" + action + "</wsa:Action>"
        + "<wsa:MessageID>urn:uuid:ri</wsa:MessageID><wsa:ReplyTo><wsa:Address>" + wsa
        + "/anonymous</wsa:Address></wsa:ReplyTo></S:Header><S:Body>" + body
        + "</S:Body></S:Envelope>", "SOAPAction", "\"" + action + "\"");
    return r.statusCode() + " " + r.body();
  }

  @Test
  void addressingAndMetadataExchangeOnTheRuntimeTubeline() throws Exception {
    Server server = WebApps.start("jaxws-wsservlet");
    try {
      String url = WebApps.url(server) + "/calc";
      String add = addressed(url, "urn:test:calc:Calculator:addRequest",
          "<c:add xmlns:c=\"urn:test:calc\"><a>2</a><b>3</b></c:add>");
      // Along with the sum, the reply must carry an Action ending in addResponse and echo back the
      // request's MessageID "urn:uuid:ri".
      assertTrue(add.startsWith("200 ") && add.contains(">5</return>")
          && add.contains("addResponse</Action>") && add.contains(">urn:uuid:ri</"), add);
      String mex = addressed(url, "http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request",
          "<mex:GetMetadata xmlns:mex=\"http://schemas.xmlsoap.org/ws/2004/09/mex\"/>");
      // The metadata must name CalculatorService and give a location equal to the URL that was
      // called.
      assertTrue(mex.startsWith("200 ") && mex.contains("GetMetadata/Response</wsa:Action>")
          && mex.contains("Metadata") && mex.contains("CalculatorService")
          && mex.contains("location=\"" + url + "\""), mex);
    } finally {
      server.stop();
    }
  }
}
