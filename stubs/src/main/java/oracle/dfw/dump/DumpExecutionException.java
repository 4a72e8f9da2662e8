/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

/**
 * A diagnostic dump could not collect its data.
 */
public class DumpExecutionException extends Exception {
  private static final long serialVersionUID = 1L;

  public DumpExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
