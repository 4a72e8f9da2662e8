package oracle.j2ee.ws.common.mgmt.runtime;

import oracle.webservices.management.ConfigException;

/**
 * Runtime (and management view) of one interceptor's global configuration.
 */
public interface InterceptorGlobalRuntime {

  String getinterceptorName();

  /** The staged global configuration, falling back to the deployed one; may be null. */
  Object getStagedConfigObject() throws ConfigException;

  /** The deployed global configuration; may be null. */
  Object getDeployedConfigObject();

  /** Reloads the deployed configuration and hands it to the interceptor's descriptor. */
  void reconfigure();
}
