/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

/**
 * A diagnostic dump could not be written.
 */
public class DumpWriterException extends Exception {
  private static final long serialVersionUID = 1L;

  public DumpWriterException(String message, Throwable cause) {
    super(message, cause);
  }
}
