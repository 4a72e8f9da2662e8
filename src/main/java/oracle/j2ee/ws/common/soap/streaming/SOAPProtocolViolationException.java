package oracle.j2ee.ws.common.soap.streaming;

/**
 * Thrown when a SOAP message breaks the protocol rules the runtime checks while reading it, for
 * example a body that maps to no operation of the endpoint. It carries the message key, its
 * argument and the kind of violation.
 */
public class SOAPProtocolViolationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String messageKey;
  private final String argument;
  private final int violation;

  public SOAPProtocolViolationException(String messageKey, String argument, int violation) {
    super(messageKey + ": " + argument);
    this.messageKey = messageKey;
    this.argument = argument;
    this.violation = violation;
  }

  public String getMessageKey() {
    return messageKey;
  }

  public String getArgument() {
    return argument;
  }

  /** The kind of violation reported by the thrower. */
  public int getViolation() {
    return violation;
  }
}
