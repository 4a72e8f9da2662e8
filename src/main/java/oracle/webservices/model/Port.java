package oracle.webservices.model;

import javax.xml.namespace.QName;

/**
 * A WSDL port of a model.
 */
public interface Port {

  /** Returns the qualified name of the port. */
  QName getName();

  /** Returns the operations of the port's binding. */
  Operation[] getOperations();
}
