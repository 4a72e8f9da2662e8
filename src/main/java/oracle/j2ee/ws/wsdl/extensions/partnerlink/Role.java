package oracle.j2ee.ws.wsdl.extensions.partnerlink;

import javax.xml.namespace.QName;

/**
 * A role of a partner link type: its name and the WSDL port type that plays it.
 */
public class Role {

  private String name;
  private QName portTypeName;

  public Role() {
  }

  public Role(String name, QName portTypeName) {
    this.name = name;
    this.portTypeName = portTypeName;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public QName getPortTypeName() {
    return portTypeName;
  }

  public void setPortTypeName(QName portTypeName) {
    this.portTypeName = portTypeName;
  }
}
