package oracle.j2ee.ws.common.mgmt.runtime;

import java.util.Iterator;

import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

/**
 * Root of the interceptor runtimes of one container: global runtimes by interceptor name, port
 * runtimes by port id, and the interceptor-port, operation and interceptor-operation runtimes
 * below them. The create methods return the existing runtime when there is one.
 */
public interface InterceptorRuntime {

  void initializeRuntime(InterceptorContainer container);

  void destroyRuntime();

  InterceptorContainer getContainer();

  InterceptorGlobalRuntime createInterceptorGlobal(String interceptorName);

  InterceptorGlobalRuntime getInterceptorGlobal(String interceptorName);

  void addInterceptorGlobal(InterceptorGlobalRuntime interceptorGlobal);

  void removeInterceptorGlobal(InterceptorGlobalRuntime interceptorGlobal);

  PortRuntime createPort(PortId portId);

  PortRuntime getPort(PortId portId);

  void addPort(PortRuntime port);

  void removePort(PortRuntime port);

  InterceptorPortRuntime createInterceptorPort(String interceptorName, PortId portId);

  InterceptorPortRuntime getInterceptorPort(String interceptorName, PortId portId);

  OperationRuntime createOperation(OperationId operationId);

  OperationRuntime getOperation(OperationId operationId);

  /** The operation runtimes of a port. */
  Iterator getOperations(PortId portId);

  InterceptorOperationRuntime createInterceptorOperation(String interceptorName, OperationId operationId);

  InterceptorOperationRuntime getInterceptorOperation(String interceptorName, OperationId operationId);

  /** Deploys staged global configuration, and with recursive also every port's. */
  void deploy(boolean recursive);
}
