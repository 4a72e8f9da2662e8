package oracle.j2ee.ws.server.management.mbeans;

/**
 * Raised by a management MBean attribute or operation that could not be computed; the cause is
 * the underlying failure.
 */
public class JMXException extends Exception {

  private static final long serialVersionUID = 1L;

  public JMXException(String message) {
    super(message);
  }

  public JMXException(Throwable cause) {
    super(cause);
  }

  public JMXException(String message, Throwable cause) {
    super(message, cause);
  }
}
