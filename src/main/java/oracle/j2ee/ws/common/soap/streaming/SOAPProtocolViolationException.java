package oracle.j2ee.ws.common.soap.streaming;

/**
 * Thrown when a SOAP message breaks the protocol rules the runtime checks while reading it, for
 * example a body that maps to no operation of the endpoint. Its message is the message key and
 * its argument.
 */
public class SOAPProtocolViolationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public SOAPProtocolViolationException(String messageKey, String argument, int violation) {
    super(messageKey + ": " + argument);
  }
}
