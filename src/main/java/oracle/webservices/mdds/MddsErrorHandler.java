package oracle.webservices.mdds;

/**
 * Receives the problems a model factory finds while it builds a model from a WSDL.
 */
public interface MddsErrorHandler {

  /** Reports an error; the model is incomplete. */
  void error(String message, Throwable cause);

  /** Reports a warning; the model is still usable. */
  void warning(String message);
}
