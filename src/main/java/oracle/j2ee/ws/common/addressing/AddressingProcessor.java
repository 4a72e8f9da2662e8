package oracle.j2ee.ws.common.addressing;

import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.tube.JRFContext;

/**
 * Base of the processors that check WS-Addressing headers of requests and add them to responses.
 */
public abstract class AddressingProcessor {

  /** Checks the request; false when a fault response was set instead. */
  public abstract boolean processRequest(JRFContext context);

  /** Completes the response's headers; true to continue with the response. */
  public abstract boolean processResponse(JRFContext context, boolean isFaultMessage);

  /**
   * The WS-Addressing namespace of the message's addressing headers, or null when it has none.
   */
  protected String hasAddressingHeaders(SOAPMessage message) {
    return AddressingNamespace.getAddressingNamespace(message);
  }

  /** Whether the value (a String or an AttributedURI) is null or empty. */
  protected boolean isEmptyValue(Object value) {
    if (value == null) {
      return true;
    }
    if (value instanceof AttributedURI) {
      return ((AttributedURI) value).getURI() == null
          || ((AttributedURI) value).getURI().toString().isEmpty();
    }
    return value.toString().isEmpty();
  }
}
