package oracle.j2ee.ws.common;

/**
 * Checked exception of the server runtime that carries the SOAP fault code (local part, such as
 * "Client" or "Server") and fault string used when the processor turns it into a SOAP fault.
 */
public class WebServiceException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String faultCode;
  private final String faultString;

  /** The message also serves as fault string; the fault code is left to the processor. */
  public WebServiceException(String message) {
    super(message);
    this.faultCode = null;
    this.faultString = message;
  }

  public WebServiceException(String message, String faultCode, String faultString) {
    this(message, faultCode, faultString, null);
  }

  public WebServiceException(String message, String faultCode, String faultString, Throwable cause) {
    super(message, cause);
    this.faultCode = faultCode;
    this.faultString = faultString;
  }

  /** Returns the local part of the fault code, or null when the processor should choose. */
  public String getFaultCode() {
    return faultCode;
  }

  public String getFaultString() {
    return faultString;
  }
}
