package oracle.j2ee.ws.common.mgmt;

import oracle.j2ee.ws.common.processor.model.mgmt.CapabilityAssertionsGenerator;
import oracle.webservices.management.ConfigException;

/**
 * Describes one kind of management interceptor to the runtime: its name, the serializers of its
 * global, port and operation configuration (null where a level is not supported), and a factory
 * for its per-port descriptors.
 */
public interface InterceptorGlobalDescriptor {

  String getInterceptorName();

  /** May return null when the interceptor advertises no capabilities. */
  CapabilityAssertionsGenerator getCapabilityAssertionsGenerator();

  ConfigSerializer getGlobalSerializer();

  ConfigSerializer getPortSerializer();

  ConfigSerializer getOperationSerializer();

  void init(InterceptorGlobalInfo globalInfo);

  InterceptorPortDescriptor createPortDescriptor();

  /** Applies the deployed global configuration. */
  void configure(Object config);

  /** Checks a staged global configuration before it is deployed. */
  void validate(Object config) throws ConfigException;

  void destroy();
}
