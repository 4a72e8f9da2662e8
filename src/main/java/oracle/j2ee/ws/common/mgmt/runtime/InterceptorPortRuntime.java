package oracle.j2ee.ws.common.mgmt.runtime;

import oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor;
import oracle.webservices.management.ConfigException;
import oracle.webservices.management.PortId;

/**
 * Runtime (and management view) of one interceptor on one port: its port descriptor and its
 * port-level configuration.
 */
public interface InterceptorPortRuntime {

  String getinterceptorName();

  PortId getPortId();

  InterceptorPortDescriptor getInterceptorPortDescriptor();

  /** The staged port configuration, falling back to the deployed one; may be null. */
  Object getStagedConfigObject() throws ConfigException;

  /** The deployed port configuration; may be null. */
  Object getDeployedConfigObject();

  /** True when the interceptor is in the port's deployed pipeline. */
  boolean isenabled();

  void reconfigure();
}
