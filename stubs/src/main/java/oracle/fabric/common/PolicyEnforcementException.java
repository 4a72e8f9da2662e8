/* Stand-in for the fabric policy enforcement exception: a request broke a policy; carries the SOAP fault to return. */
package oracle.fabric.common;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;

/**
 * A message did not meet a policy attached to the endpoint. The fault code, string, actor and
 * detail become the SOAP fault sent back.
 */
public class PolicyEnforcementException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /** The SOAP 1.1 "Server" fault code. */
  public static final QName SERVER_FAULT_CODE =
      new QName("http://schemas.xmlsoap.org/soap/envelope/", "Server");

  private final QName faultCode;
  private final transient Detail detail;

  public PolicyEnforcementException(QName faultCode, String faultString, Detail detail) {
    super(faultString);
    this.faultCode = faultCode;
    this.detail = detail;
  }

  public QName getFaultCode() {
    return faultCode;
  }

  /** The fault actor; null, meaning the ultimate receiver. */
  public String getFaultActor() {
    return null;
  }

  public Detail getDetail() {
    return detail;
  }
}
