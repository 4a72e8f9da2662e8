/*
 * Accessor names follow the lowercase pattern that MBeanBase resolves by reflection: attribute
 * stagedConfig is read by getstagedConfig(), dirty by isdirty(), and each operation is matched by
 * name and argument count.
 */
package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import oracle.webservices.management.ConfigException;

/**
 * Management interface of the global configuration of one interceptor.
 */
public interface ServerInterceptorGlobalRuntimeMBean {

  String getinterceptorName();

  String getdeployedConfig();

  String getstagedConfig();

  void setstagedConfig(String stagedConfig) throws ConfigException;

  long getlastDeployTime();

  boolean isdirty();

  void validateConfig(String config) throws ConfigException;

  void deploy();

  void revert();
}
