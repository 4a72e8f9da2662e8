package oracle.webservices;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

/**
 * Unchecked exception that carries a complete SOAP fault message, to be sent back as it is.
 */
public class SOAPFaultException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final transient SOAPMessage message;

  public SOAPFaultException(SOAPMessage message) {
    super(faultString(message));
    this.message = message;
  }

  /** Returns the fault message. */
  public SOAPMessage getSOAPMessage() {
    return message;
  }

  /** Returns the fault in the body of the message, or null when there is none. */
  public SOAPFault getFault() {
    return fault(message);
  }

  private static SOAPFault fault(SOAPMessage message) {
    if (message == null) {
      return null;
    }
    try {
      return message.getSOAPBody().getFault();
    } catch (SOAPException e) {
      return null;
    }
  }

  private static String faultString(SOAPMessage message) {
    SOAPFault f = fault(message);
    return f == null ? null : f.getFaultString();
  }
}
