package oracle.j2ee.ws.common.mgmt;

import javax.xml.namespace.QName;

import oracle.webservices.management.PortId;

/**
 * What a port descriptor may ask of the runtime that owns it: which interceptor and port it
 * serves, and the deployed port configuration.
 */
public interface InterceptorPortInfo {

  String getinterceptorName();

  PortId getPortId();

  String getAppName();

  String getModuleName();

  QName getServiceName();

  String getPortName();

  /** The deployed port configuration object; may be null. */
  Object getDeployedConfigObject();
}
