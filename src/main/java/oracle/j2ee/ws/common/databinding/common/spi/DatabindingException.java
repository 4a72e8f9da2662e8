package oracle.j2ee.ws.common.databinding.common.spi;

/**
 * Thrown when Java values cannot be read from or written to XML by the endpoint's data binding.
 */
public class DatabindingException extends Exception {

  private static final long serialVersionUID = 1L;

  public DatabindingException(String message) {
    super(message);
  }

  public DatabindingException(String message, Throwable cause) {
    super(message, cause);
  }
}
