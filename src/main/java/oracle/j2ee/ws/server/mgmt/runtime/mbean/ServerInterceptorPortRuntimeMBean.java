package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import oracle.webservices.management.ConfigException;

/**
 * Management interface of the configuration of one interceptor on one port.
 */
public interface ServerInterceptorPortRuntimeMBean {

  String getinterceptorName();

  String getdeployedConfig();

  String getstagedConfig();

  void setstagedConfig(String config) throws ConfigException;

  void validateConfig(String config) throws ConfigException;

  /** True when the interceptor is in the deployed pipeline of the port. */
  boolean isenabled();

  boolean isstagedEnabled();

  void setstagedEnabled(boolean enabled);

  boolean isdirty();
}
