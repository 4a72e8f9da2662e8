package example.async;

import java.util.concurrent.atomic.AtomicInteger;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * An asynchronous JAX-WS service (its port has an async configuration in
 * oracle-webservices.xml): a request with a non-anonymous ReplyTo is queued and acknowledged at
 * once, and the receipt is sent to the ReplyTo address later. placeOrder is not idempotent.
 */
@WebService(serviceName = "OrderService", portName = "OrderPort", targetNamespace = "urn:example:orders")
public class Orders {
  private static final AtomicInteger NUMBERS = new AtomicInteger();

  @WebMethod(action = "urn:example:orders:placeOrder")
  @WebResult(name = "receipt")
  public String placeOrder(@WebParam(name = "item") String item) {
    return "order " + NUMBERS.incrementAndGet() + ": " + item;
  }
}
