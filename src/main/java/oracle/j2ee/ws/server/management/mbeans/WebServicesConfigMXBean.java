package oracle.j2ee.ws.server.management.mbeans;

import javax.management.ObjectName;

/**
 * Management interface of a module's web services configuration (oracle-webservices.xml): the
 * servlet registers it as oracle.j2ee.config:type=WebServicesConfig,... and looks up the port
 * configurations below it.
 */
public interface WebServicesConfigMXBean {

  /** The configuration of each WSDL service of the ports, one WebServiceConfigMXBean each. */
  ObjectName[] getWebServiceConfigs();

  /** The configuration of each provider-description, one ProviderConfigMXBean each. */
  ObjectName[] getProviderConfigs();
}
