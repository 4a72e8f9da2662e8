package oracle.j2ee.ws.common.processor.model;

import javax.xml.namespace.QName;

/**
 * A port of the processor model of a web service: a named endpoint of a service.
 */
public class Port {

  private QName name;

  public Port(QName name) {
    this.name = name;
  }

  public QName getName() {
    return name;
  }

  public void setName(QName name) {
    this.name = name;
  }
}
