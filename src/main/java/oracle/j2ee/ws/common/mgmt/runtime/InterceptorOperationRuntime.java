package oracle.j2ee.ws.common.mgmt.runtime;

import oracle.webservices.management.OperationId;

/**
 * Runtime (and management view) of one interceptor's configuration for one operation.
 */
public interface InterceptorOperationRuntime {

  String getinterceptorName();

  OperationId getOperationId();

  /** The deployed operation configuration; may be null. */
  Object getConfig();

  /** Drops cached configuration so that the next use reloads it. */
  void reconfigure();
}
