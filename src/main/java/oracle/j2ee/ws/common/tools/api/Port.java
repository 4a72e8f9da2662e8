package oracle.j2ee.ws.common.tools.api;

import javax.xml.namespace.QName;

/**
 * A port in the assembly model of a JAX-RPC service: its WSDL port name and its handler chain.
 * Subclasses say how the port is reached (SOAP, EJB, WSIF).
 */
public abstract class Port {

  private QName name;
  private Handler[] handlers;

  public QName getName() {
    return name;
  }

  public void setName(QName name) {
    this.name = name;
  }

  /** The port's handlers in running order, or null when none were set. */
  public Handler[] getHandlers() {
    return handlers;
  }

  public void setHandlers(Handler[] handlers) {
    this.handlers = handlers;
  }
}
