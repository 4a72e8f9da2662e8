package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import oracle.webservices.management.PortId;

/**
 * Management interface of the interceptor configuration of one port.
 */
public interface ServerPortRuntimeMBean {

  PortId getportId();

  long getlastDeployTime();

  boolean isdirty();

  /** Deploys the staged pipeline and the staged configuration below this port. */
  void deploy();

  /** Discards staged changes of this port and below. */
  void revert();
}
