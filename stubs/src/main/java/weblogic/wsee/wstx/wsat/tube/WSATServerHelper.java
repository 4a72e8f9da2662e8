/* Stand-in for the WebLogic WS-AT server helper: takes the CoordinationContext of a request as the thread's transaction context. */
package weblogic.wsee.wstx.wsat.tube;

import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.HeaderList;

import javax.xml.ws.WebServiceException;

/**
 * Server side of WS-AtomicTransaction. There is no transaction manager to import the
 * coordinated transaction into, so the thread's transaction context is the CoordinationContext
 * header itself, held from the request until the response or fault.
 */
public class WSATServerHelper {

  private static final String WSCOOR_2004 = "http://schemas.xmlsoap.org/ws/2004/10/wscoor";
  private static final String WSCOOR_2006 = "http://docs.oasis-open.org/ws-tx/wscoor/2006/06";

  private static final ThreadLocal<Header> CONTEXT = new ThreadLocal<Header>();

  /**
   * Takes the request's CoordinationContext header as the thread's transaction context.
   *
   * @throws WebServiceException if the attribute requires a transaction and the request has no
   *     CoordinationContext header
   */
  public void doHandleRequest(HeaderList headers, TransactionalAttribute attribute) {
    CONTEXT.remove();
    if (attribute == null || !attribute.isEnabled()) {
      return;
    }
    Header context = null;
    for (int i = 0; headers != null && i < headers.size(); i++) {
      Header header = headers.get(i);
      if ("CoordinationContext".equals(header.getLocalPart())
          && (WSCOOR_2004.equals(header.getNamespaceURI())
              || WSCOOR_2006.equals(header.getNamespaceURI()))) {
        context = header;
      }
    }
    if (context == null && attribute.isRequired()) {
      throw new WebServiceException("A WS-AtomicTransaction CoordinationContext header is required");
    }
    if (context != null) {
      CONTEXT.set(context);
    }
  }

  /** Ends the thread's transaction context once the response is built. */
  public void doHandleResponse(TransactionalAttribute attribute) {
    CONTEXT.remove();
  }

  /** Ends the thread's transaction context after a fault. */
  public void doHandleException(Throwable t) {
    CONTEXT.remove();
  }
}
