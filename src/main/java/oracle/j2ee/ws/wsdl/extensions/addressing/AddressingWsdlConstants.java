package oracle.j2ee.ws.wsdl.extensions.addressing;

import javax.xml.namespace.QName;

/**
 * Names of the WS-Addressing WSDL binding: the wsaw:Action attribute of operation inputs,
 * outputs and faults, and the UsingAddressing element.
 */
public final class AddressingWsdlConstants {

  /** The WS-Addressing 1.0 WSDL binding namespace. */
  public static final String NS_WSAW = "http://www.w3.org/2006/05/addressing/wsdl";

  public static final String PREFIX_WSAW = "wsaw";

  /** The Action attribute on wsdl:input, wsdl:output and wsdl:fault. */
  public static final QName QNAME_ACTION = new QName(NS_WSAW, "Action", PREFIX_WSAW);

  /** The Action attribute of the WS-Addressing 1.0 Metadata namespace, in the same places. */
  public static final QName QNAME_WSAM_ACTION = new QName("http://www.w3.org/2007/05/addressing/metadata", "Action", "wsam");

  public static final QName QNAME_USING_ADDRESSING = new QName(NS_WSAW, "UsingAddressing", PREFIX_WSAW);

  private AddressingWsdlConstants() {
  }
}
