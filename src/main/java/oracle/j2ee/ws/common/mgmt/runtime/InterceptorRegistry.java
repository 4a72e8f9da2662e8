package oracle.j2ee.ws.common.mgmt.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor;

/**
 * The interceptors known to a container, by name, in registration order. That order is the
 * default order of every port's pipeline.
 */
public class InterceptorRegistry {

  private final Map<String, InterceptorGlobalDescriptor> descriptors =
    new LinkedHashMap<String, InterceptorGlobalDescriptor>();

  /** Adds a descriptor under its interceptor name, replacing one of the same name. */
  public synchronized void register(InterceptorGlobalDescriptor descriptor) {
    descriptors.put(descriptor.getInterceptorName(), descriptor);
  }

  /** The registered interceptor names in registration order. */
  public synchronized String[] getInterceptorNames() {
    return descriptors.keySet().toArray(new String[0]);
  }

  /** The descriptor registered under the name, or null. */
  public synchronized InterceptorGlobalDescriptor getInterceptorDescriptorByName(String interceptorName) {
    return descriptors.get(interceptorName);
  }
}
