package oracle.j2ee.ws.server.jaxws;

/**
 * Thrown when the transaction started for a web method could not be committed; the cause is the
 * failure the transaction manager reported.
 */
public class WebMethodCommitException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public WebMethodCommitException(String message, Throwable cause) {
    super(message, cause);
  }
}
