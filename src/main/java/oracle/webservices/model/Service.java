package oracle.webservices.model;

/**
 * A WSDL service of a model.
 */
public interface Service {

  /** Returns the port of the given local name, or null. */
  Port getPort(String portName);

  /** Returns all ports. */
  Port[] getPorts();
}
