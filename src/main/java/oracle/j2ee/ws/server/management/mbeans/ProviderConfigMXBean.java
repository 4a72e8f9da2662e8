package oracle.j2ee.ws.server.management.mbeans;

import javax.management.ObjectName;

/**
 * Management interface of one provider-description of oracle-webservices.xml, registered as
 * oracle.j2ee.config:type=WebServicesConfig.ProviderConfig,name=&lt;description name&gt;,...
 */
public interface ProviderConfigMXBean {

  /**
   * The configuration of each provider-port, one WebServicePortConfigMXBean each, registered as
   * type=WebServicesConfig.ProviderConfig.ProviderPortConfig,WebServicesConfig.ProviderConfig=
   * &lt;description name&gt;,name=&lt;provider name&gt;,...
   */
  ObjectName[] getProviderPortConfigs();
}
