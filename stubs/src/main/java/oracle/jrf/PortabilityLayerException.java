/* Stand-in for the JRF portability layer's exception: thrown when platform information cannot be obtained. */
package oracle.jrf;

/**
 * Signals that the server platform could not answer a question about itself.
 */
public class PortabilityLayerException extends Exception {

  private static final long serialVersionUID = 1L;

  public PortabilityLayerException(String message) {
    super(message);
  }

  public PortabilityLayerException(String message, Throwable cause) {
    super(message, cause);
  }
}
