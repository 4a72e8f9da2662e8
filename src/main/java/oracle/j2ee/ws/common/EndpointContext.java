package oracle.j2ee.ws.common;

/**
 * Context handed to a JAX-RPC endpoint implementation; the runtime stores request-independent
 * values on it (for example the endpoint URL) as named properties.
 */
public interface EndpointContext {

  Object getProperty(String propertyName);

  void setProperty(String propertyName, Object value);
}
