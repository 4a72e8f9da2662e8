package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import oracle.webservices.management.ConfigException;

/**
 * Management interface of the configuration of one interceptor on one operation.
 */
public interface ServerInterceptorOperationRuntimeMBean {

  String getinterceptorName();

  String getoperationName();

  String getdeployedConfig();

  String getstagedConfig();

  void setstagedConfig(String stagedConfig) throws ConfigException;

  void validateConfig(String config) throws ConfigException;

  boolean getoverloaded();

  boolean isdirty();
}
