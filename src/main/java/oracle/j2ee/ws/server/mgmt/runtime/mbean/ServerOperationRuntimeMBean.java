package oracle.j2ee.ws.server.mgmt.runtime.mbean;

/**
 * Management interface of the interceptor configuration of one operation.
 */
public interface ServerOperationRuntimeMBean {

  String getoperationName();

  /** True when the port has more than one operation of this name. */
  boolean getoverloaded();

  boolean isdirty();
}
