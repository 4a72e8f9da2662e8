package oracle.j2ee.ws.server.mgmt.runtime;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.webservices.management.ConfigurationStore;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The interceptor configuration of one interceptor container, kept in memory: the global,
 * per-port and per-operation configuration elements of each interceptor and the pipeline
 * (ordered interceptor names) of each port. Stored elements are copies owned by this store's
 * document.
 */
public class ServerConfigurationStore implements ConfigurationStore {

  private final Document document;
  private final Map<String, Element> globalConfigs = new HashMap<String, Element>();
  private final Map<String, Element> portConfigs = new HashMap<String, Element>();
  private final Map<String, Element> operationConfigs = new HashMap<String, Element>();
  private final Map<PortId, String[]> pipelines = new HashMap<PortId, String[]>();

  public ServerConfigurationStore() {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      document = dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The document that configuration elements are created in. */
  public Document getDocument() {
    return document;
  }

  public synchronized Element getGlobalConfig(String interceptorName) {
    return globalConfigs.get(interceptorName);
  }

  /**
   * Stores a copy of the element as the global configuration of the interceptor; null removes
   * it. Nothing is written to disk, whatever persist says.
   */
  public synchronized void setGlobalConfig(String interceptorName, Element config, boolean persist) {
    put(globalConfigs, interceptorName, config);
  }

  public synchronized Element getPortConfig(String interceptorName, PortId portId) {
    return portConfigs.get(key(interceptorName, portId));
  }

  public synchronized void setPortConfig(String interceptorName, PortId portId, Element config, boolean persist) {
    put(portConfigs, key(interceptorName, portId), config);
  }

  public synchronized Element getOperationConfig(String interceptorName, OperationId operationId) {
    return operationConfigs.get(key(interceptorName, operationId));
  }

  public synchronized void setOperationConfig(String interceptorName, OperationId operationId, Element config,
                                              boolean persist) {
    put(operationConfigs, key(interceptorName, operationId), config);
  }

  /**
   * The ordered interceptor names of the port, or null when none was set (all registered
   * interceptors in registry order).
   */
  public synchronized String[] getPipeline(PortId portId) {
    String[] pipeline = pipelines.get(portId);
    return pipeline == null ? null : pipeline.clone();
  }

  public synchronized void setPipeline(PortId portId, String[] interceptorNames, boolean persist) {
    if (interceptorNames == null) {
      pipelines.remove(portId);
    } else {
      pipelines.put(portId, interceptorNames.clone());
    }
  }

  /**
   * Forgets the pipeline and every port and operation configuration of the port.
   */
  public synchronized void removePort(PortId portId) {
    pipelines.remove(portId);
    String portKey = "|" + portId;
    portConfigs.keySet().removeIf(k -> k.endsWith(portKey));
    operationConfigs.keySet().removeIf(k -> k.contains(portKey + "|"));
  }

  private void put(Map<String, Element> map, String key, Element config) {
    if (config == null) {
      map.remove(key);
    } else {
      map.put(key, (Element) document.importNode(config, true));
    }
  }

  private static String key(String interceptorName, PortId portId) {
    return interceptorName + "|" + portId;
  }

  private static String key(String interceptorName, OperationId operationId) {
    return interceptorName + "|" + operationId.getPortId() + "|" + operationId;
  }
}
