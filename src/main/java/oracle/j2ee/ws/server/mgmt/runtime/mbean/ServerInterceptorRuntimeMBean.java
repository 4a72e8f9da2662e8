package oracle.j2ee.ws.server.mgmt.runtime.mbean;

/**
 * Management interface of the interceptor runtime of a container.
 */
public interface ServerInterceptorRuntimeMBean {

  /** Deploys the staged global configuration of every interceptor, and of every port when recursive. */
  void deploy(boolean recursive);
}
