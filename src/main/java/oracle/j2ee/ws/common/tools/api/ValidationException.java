package oracle.j2ee.ws.common.tools.api;

/**
 * Thrown when web-services metadata (annotations, descriptors, WSDL) is inconsistent or
 * incomplete, so that the endpoint cannot be modelled or deployed.
 */
public class ValidationException extends Exception {

  private static final long serialVersionUID = 1L;

  public ValidationException(String message) {
    super(message);
  }

  public ValidationException(Throwable cause) {
    super(cause);
  }

  public ValidationException(String message, Throwable cause) {
    super(message, cause);
  }
}
