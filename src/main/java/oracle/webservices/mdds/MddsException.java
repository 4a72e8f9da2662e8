package oracle.webservices.mdds;

/**
 * Building a model from a WSDL, or serializing data with it, failed.
 */
public class MddsException extends Exception {

  private static final long serialVersionUID = 1L;

  public MddsException(String message) {
    super(message);
  }

  public MddsException(Throwable cause) {
    super(cause);
  }
}
