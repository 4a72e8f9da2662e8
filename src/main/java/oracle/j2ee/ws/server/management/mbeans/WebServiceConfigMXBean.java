package oracle.j2ee.ws.server.management.mbeans;

import javax.management.ObjectName;

/**
 * Management interface of one WSDL service of the ports in oracle-webservices.xml, registered as
 * oracle.j2ee.config:type=WebServicesConfig.WebServiceConfig,name=&lt;quoted service QName&gt;,...
 */
public interface WebServiceConfigMXBean {

  /** The configuration of each port-component, one WebServicePortConfigMXBean each. */
  ObjectName[] getWebServicePortConfigs();
}
