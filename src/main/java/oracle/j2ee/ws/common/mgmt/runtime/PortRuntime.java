package oracle.j2ee.ws.common.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;

import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

/**
 * Runtime (and management view) of one port: its interceptor pipeline, the interceptor and
 * operation runtimes below it, and the interceptor chain built from them.
 */
public interface PortRuntime {

  PortId getportId();

  /** Names of the interceptors in the port's deployed pipeline, in running order. */
  String[] getPipeline();

  InterceptorPortRuntime getInterceptorPort(String interceptorName);

  OperationRuntime getOperation(OperationId operationId);

  /** The port's interceptor chain, built on first use from the given handler info. */
  InterceptorChain getInterceptorChain(InterceptorHandlerInfo info);

  /** Drops the built chain so that the next use rebuilds it. */
  void reconfigure();
}
