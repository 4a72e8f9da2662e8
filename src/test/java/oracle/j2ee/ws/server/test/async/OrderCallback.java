/*
 * Collects each receipt delivered to the callback endpoint, so AsyncServiceTest can wait on it and
 * check that only one arrives.
 */
package oracle.j2ee.ws.server.test.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/** The client's callback endpoint, served by ProviderServlet: keeps every receipt sent to it. */
@WebService(serviceName = "OrderCallbackService", portName = "OrderCallbackPort", targetNamespace = "urn:test:async")
public class OrderCallback {
  /**
   * Static and unbounded, so every instance shares it; the test polls it with timeouts, and a
   * second delivery would show up as an extra entry.
   */
  static final BlockingQueue<String> RECEIPTS = new LinkedBlockingQueue<>();

  @WebMethod(action = "urn:test:async:placeOrderResponse")
  @Oneway
  public void placeOrderResponse(@WebParam(name = "return") String receipt) {
    RECEIPTS.add(receipt);
  }
}
