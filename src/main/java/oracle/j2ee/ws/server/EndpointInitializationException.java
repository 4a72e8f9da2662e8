package oracle.j2ee.ws.server;

/**
 * Thrown when an endpoint's implementation target cannot be created or initialized, for
 * example when its ServiceLifecycle.init() fails.
 */
public class EndpointInitializationException extends Exception {
  private static final long serialVersionUID = 1L;

  public EndpointInitializationException(String message) {
    super(message);
  }

  public EndpointInitializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
