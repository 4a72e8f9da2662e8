package oracle.j2ee.ws.common.mgmt;

import oracle.webservices.management.ConfigException;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

/**
 * The per-port side of an interceptor: it creates the interceptor instances of the port's chain
 * and checks port and operation configuration against the global one.
 */
public interface InterceptorPortDescriptor {

  Interceptor createInterceptor();

  void init(InterceptorPortInfo portInfo);

  /** Applies the deployed port configuration. */
  void configure(Object config);

  /** Checks a port configuration against the global configuration. */
  void validate(PortId portId, Object globalConfig, Object portConfig) throws ConfigException;

  /** Checks an operation configuration against the global and port configuration. */
  void validate(OperationId operationId, Object globalConfig, Object portConfig,
                Object operationConfig) throws ConfigException;

  void destroy();
}
