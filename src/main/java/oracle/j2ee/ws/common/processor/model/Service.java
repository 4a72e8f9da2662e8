package oracle.j2ee.ws.common.processor.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A service of the processor model: a name and its ports, in the order they were added.
 */
public class Service {

  private final QName name;
  private final List<Port> ports = new ArrayList<Port>();

  public Service(QName name) {
    this.name = name;
  }

  public QName getName() {
    return name;
  }

  public Iterator<Port> getPorts() {
    return ports.iterator();
  }

  public List<Port> getPortsList() {
    return ports;
  }
}
