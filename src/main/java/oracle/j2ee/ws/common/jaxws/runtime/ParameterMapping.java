package oracle.j2ee.ws.common.jaxws.runtime;

import javax.jws.WebParam;
import javax.xml.namespace.QName;

/**
 * One parameter of a web method: its position, Java type, XML element name, mode and whether it
 * is bound to a SOAP header.
 */
public class ParameterMapping {

  private final int index;
  private final Class<?> type;
  private final QName elementName;
  private final WebParam.Mode mode;
  private final boolean soapHeader;

  public ParameterMapping(int index, Class<?> type, QName elementName, WebParam.Mode mode, boolean soapHeader) {
    this.index = index;
    this.type = type;
    this.elementName = elementName;
    this.mode = mode;
    this.soapHeader = soapHeader;
  }

  public int getIndex() {
    return index;
  }

  public Class<?> getType() {
    return type;
  }

  public QName getElementName() {
    return elementName;
  }

  public WebParam.Mode getMode() {
    return mode;
  }

  public boolean isSoapHeader() {
    return soapHeader;
  }
}
