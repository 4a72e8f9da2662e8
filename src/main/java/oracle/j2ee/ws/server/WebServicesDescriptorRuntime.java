package oracle.j2ee.ws.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.webservices.WebServiceEndpointInfo;

/**
 * Runtime facts about deployed endpoints that are not part of the descriptors: whether an
 * endpoint keeps state, and the management MBeans registered for each endpoint and operation.
 */
public final class WebServicesDescriptorRuntime {

  /** Port MBean and operation MBeans (by operation local name) of one endpoint. */
  private static final class Mbeans {
    WebServicePort port;
    final Map<String, WebServiceOperation> operations = new HashMap<>();
  }

  private static final Map<WebServiceEndpointInfo, Mbeans> MBEANS =
      Collections.synchronizedMap(new WeakHashMap<>());

  private WebServicesDescriptorRuntime() {
  }

  /** True when the endpoint's implementor type is "stateful". */
  public static boolean isStateful(WebServiceEndpoint wep) {
    return wep != null && "stateful".equalsIgnoreCase(wep.getImplementorType());
  }

  /** True when the endpoint keeps its session state in a database ("database" implementor type). */
  public static boolean isSessionDatabase(WebServiceEndpoint wep) {
    return wep != null && "database".equalsIgnoreCase(wep.getImplementorType());
  }

  private static Mbeans entry(WebServiceEndpointInfo endpoint) {
    return MBEANS.computeIfAbsent(endpoint, k -> new Mbeans());
  }

  public static void setMbean(WebServiceEndpointInfo endpoint, WebServicePort mbean) {
    if (endpoint != null) {
      entry(endpoint).port = mbean;
    }
  }

  /** Returns the port MBean of the endpoint, or null when none is registered. */
  public static WebServicePort getMbean(WebServiceEndpointInfo endpoint) {
    if (endpoint == null) {
      return null;
    }
    Mbeans m = MBEANS.get(endpoint);
    return m != null ? m.port : null;
  }

  /**
   * Records a registered operation MBean of the endpoint; the endpoint's port MBean, when set,
   * lists its name among its operations.
   */
  public static void addMbean(WebServiceEndpointInfo endpoint, WebServiceOperation mbean) {
    if (endpoint != null && mbean != null) {
      Mbeans m = entry(endpoint);
      synchronized (m) {
        m.operations.put(mbean.getName(), mbean);
        if (m.port != null && mbean.getObjectName() != null) {
          m.port.addOperation(mbean.getObjectName());
        }
      }
    }
  }

  /** Returns the MBean of the named operation of the endpoint, or null. */
  public static WebServiceOperation getMbean(WebServiceEndpointInfo endpoint, String operationName) {
    if (endpoint == null) {
      return null;
    }
    Mbeans m = MBEANS.get(endpoint);
    if (m == null) {
      return null;
    }
    synchronized (m) {
      return m.operations.get(operationName);
    }
  }
}
