package oracle.webservices.management;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stores the interceptor configuration of the server: global, port and operation configuration
 * elements of each interceptor, and the interceptor pipeline of each port.
 */
public interface ConfigurationStore {

  /** Returns the document the configuration elements belong to. */
  Document getDocument();

  /** Returns the global configuration of the interceptor, or null. */
  Element getGlobalConfig(String interceptorName);

  /** Sets the global configuration of the interceptor; persist also writes it out. */
  void setGlobalConfig(String interceptorName, Element config, boolean persist);

  /** Returns the configuration of the interceptor for the port, or null. */
  Element getPortConfig(String interceptorName, PortId portId);

  /** Sets the configuration of the interceptor for the port; persist also writes it out. */
  void setPortConfig(String interceptorName, PortId portId, Element config, boolean persist);

  /** Returns the configuration of the interceptor for the operation, or null. */
  Element getOperationConfig(String interceptorName, OperationId operationId);

  /** Sets the configuration of the interceptor for the operation; persist also writes it out. */
  void setOperationConfig(String interceptorName, OperationId operationId, Element config,
      boolean persist);

  /** Returns the names of the interceptors of the port, in order, or null. */
  String[] getPipeline(PortId portId);

  /** Sets the interceptors of the port; persist also writes it out. */
  void setPipeline(PortId portId, String[] interceptorNames, boolean persist);

  /** Forgets all configuration of the port. */
  void removePort(PortId portId);
}
