package oracle.j2ee.ws.common.mgmt.runtime;

import oracle.webservices.management.OperationId;

/**
 * Runtime (and management view) of one operation of a port, owning the operation-level
 * interceptor runtimes.
 */
public interface OperationRuntime {

  OperationId getOperationId();

  String getoperationName();

  InterceptorOperationRuntime getInterceptorOperation(String interceptorName);
}
