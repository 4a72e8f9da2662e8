/* Stand-in for the OPSS base exception: a failure of a platform security service. */
package oracle.security.jps;

/**
 * A security service could not do what was asked.
 */
public class JpsException extends Exception {

  private static final long serialVersionUID = 1L;

  public JpsException(String message) {
    super(message);
  }

  public JpsException(String message, Throwable cause) {
    super(message, cause);
  }
}
