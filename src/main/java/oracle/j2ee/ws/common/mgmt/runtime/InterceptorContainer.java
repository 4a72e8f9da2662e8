package oracle.j2ee.ws.common.mgmt.runtime;

import java.util.Collection;

import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.webservices.management.ConfigurationStore;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

/**
 * Holds together what the management interceptors of one application share: the registry of
 * known interceptors, the configuration store their settings live in, and the runtime tree of
 * global, port and operation runtimes.
 */
public class InterceptorContainer {

  private final InterceptorRegistry registry;
  private final ConfigurationStore config;
  private final InterceptorRuntime runtime;

  /**
   * Binds the runtime to this container (through {@link InterceptorRuntime#initializeRuntime}).
   */
  public InterceptorContainer(InterceptorRegistry registry, ConfigurationStore config,
                              InterceptorRuntime runtime) {
    this.registry = registry;
    this.config = config;
    this.runtime = runtime;
    runtime.initializeRuntime(this);
  }

  public InterceptorRegistry getRegistry() {
    return registry;
  }

  public ConfigurationStore getConfig() {
    return config;
  }

  public InterceptorRuntime getRuntime() {
    return runtime;
  }

  /**
   * Makes sure the port has its runtime and, for every registered interceptor, a global and a
   * port runtime, so that the port's chain can be built.
   */
  public synchronized void setupPort(PortId portId) {
    runtime.createPort(portId);
    for (String name : registry.getInterceptorNames()) {
      runtime.createInterceptorGlobal(name);
      runtime.createInterceptorPort(name, portId);
    }
  }

  /**
   * Sets the port up as {@link #setupPort(PortId)} does, and gives each of the operations an
   * operation runtime and, for every registered interceptor, an interceptor-operation runtime.
   * Runs before the port's chain is taken: a new interceptor-operation runtime reconfigures the
   * port, which drops its chain.
   */
  public synchronized void setupPort(PortId portId, Collection<OperationID> operations) {
    setupPort(portId);
    for (OperationID id : operations) {
      OperationId operationId = new OperationId(portId, id.getOperationName().getLocalPart(),
          id.getInputName(), id.getOutputName());
      runtime.createOperation(operationId);
      for (String name : registry.getInterceptorNames()) {
        if (runtime.getInterceptorOperation(name, operationId) == null) {
          runtime.createInterceptorOperation(name, operationId);
        }
      }
    }
  }

  /** Tears down the runtime tree. */
  public void destroy() {
    runtime.destroyRuntime();
  }
}
