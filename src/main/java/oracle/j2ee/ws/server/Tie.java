package oracle.j2ee.ws.server;

import java.rmi.Remote;

import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;

/**
 * Server-side dispatcher of a JAX-RPC endpoint: it reads the request held by the message context,
 * calls the matching method of its target and writes the response back into the context.
 */
public interface Tie {

  /** Sets the object whose methods serve the requests. */
  void setTarget(Remote target);

  Remote getTarget();

  /** Dispatches the request of the context to the target and stores the response there. */
  void handle(SOAPMessageContext context) throws Exception;

  /** The SOAP version this tie reads and writes. */
  SOAPVersion getSoapVersion();

  /** Releases the target and anything else the tie holds. */
  void destroy();
}
