package oracle.webservices.model;

import javax.xml.namespace.QName;

/**
 * The model of a WSDL: its services, ports and operations, with the message prototypes that
 * describe how their messages are built.
 */
public interface Model {

  /** Returns the service of the given name, or null. */
  Service getService(QName serviceName);

  /** Returns all services. */
  Service[] getServices();
}
