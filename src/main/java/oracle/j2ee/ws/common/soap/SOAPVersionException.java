package oracle.j2ee.ws.common.soap;

/**
 * Thrown when a SOAP version string names no version the runtime supports.
 */
public class SOAPVersionException extends Exception {

  private static final long serialVersionUID = 1L;

  public SOAPVersionException(String message) {
    super(message);
  }
}
