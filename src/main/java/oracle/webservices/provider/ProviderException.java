package oracle.webservices.provider;

/**
 * Unchecked failure of a provider endpoint or of its configuration.
 */
public class ProviderException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ProviderException(String message) {
    super(message);
  }

  public ProviderException(Throwable cause) {
    super(cause);
  }
}
