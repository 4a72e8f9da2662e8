package example.async.callback;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * The client's callback endpoint for {@link example.async.Orders}: receives the placeOrderResponse messages
 * sent to the ReplyTo address and tells the last receipt it got.
 */
@WebService(serviceName = "OrderCallbackService", portName = "OrderCallbackPort",
    targetNamespace = "urn:example:orders")
public class OrderCallback {
  private static volatile String lastReceipt;

  @WebMethod(action = "urn:example:orders:placeOrderResponse")
  @Oneway
  public void placeOrderResponse(@WebParam(name = "receipt") String receipt) {
    lastReceipt = receipt;
  }

  @WebMethod(action = "urn:example:orders:lastReceipt")
  @WebResult(name = "receipt")
  public String lastReceipt() {
    return lastReceipt;
  }
}
