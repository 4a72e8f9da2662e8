package oracle.j2ee.ws.server.jaxws;

/**
 * Checked exception raised while an asynchronous request or response message is processed; the
 * cause, when present, is the failure that stopped the processing.
 */
public class AsyncMessageProcessingException extends Exception {

  private static final long serialVersionUID = 1L;

  public AsyncMessageProcessingException(String message) {
    super(message);
  }

  public AsyncMessageProcessingException(String message, Throwable cause) {
    super(message, cause);
  }
}
