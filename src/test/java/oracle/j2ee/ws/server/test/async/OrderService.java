/*
 * A SOAP endpoint whose placeOrder adds one to a static counter on each run and echoes the item
 * back.
 */
package oracle.j2ee.ws.server.test.async;

import java.util.concurrent.atomic.AtomicInteger;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/** Asynchronous JAX-WS endpoint; placeOrder is not idempotent and counts its runs. */
@WebService(serviceName = "OrderService", portName = "OrderPort", targetNamespace = "urn:test:async")
public class OrderService {
  /**
   * Shared by all instances and threads; being atomic, concurrent calls each add their count.
   */
  static final AtomicInteger RUNS = new AtomicInteger();

  @WebMethod(action = "urn:test:async:placeOrder")
  public String placeOrder(@WebParam(name = "item") String item) {
    RUNS.incrementAndGet();
    return "order for " + item;
  }
}
