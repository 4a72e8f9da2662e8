package oracle.j2ee.ws.common.jaxws.runtime;

import javax.jws.WebParam;
import javax.xml.namespace.QName;

/**
 * One parameter of a web method: its position, Java type, XML element name, mode and whether it
 * is bound to a SOAP header.
 */
public class ParameterMapping {

  private final Class<?> type;
  private final QName elementName;
  private final boolean soapHeader;

  public ParameterMapping(int index, Class<?> type, QName elementName, WebParam.Mode mode, boolean soapHeader) {
    this.type = type;
    this.elementName = elementName;
    this.soapHeader = soapHeader;
  }

  public Class<?> getType() {
    return type;
  }

  public QName getElementName() {
    return elementName;
  }

  public boolean isSoapHeader() {
    return soapHeader;
  }
}
