package oracle.j2ee.ws.common.addressing.api;

import javax.xml.namespace.QName;

/**
 * A WS-Addressing header error: the fault subcode to report and the header at fault.
 */
public class AddressingException extends Exception {
  private static final long serialVersionUID = 1L;
  private final QName subcode;
  private final QName problemHeader;

  public AddressingException(String message, QName subcode, QName problemHeader) {
    super(message);
    this.subcode = subcode;
    this.problemHeader = problemHeader;
  }

  public QName getSubcode() {
    return subcode;
  }

  /** The header the error concerns, or null. */
  public QName getProblemHeader() {
    return problemHeader;
  }
}
