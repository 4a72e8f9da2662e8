package oracle.j2ee.ws.server.mgmt.runtime;

import oracle.webservices.management.ConfigurationStore;
import oracle.webservices.management.InterceptorConfig;

/**
 * The interceptor configuration of the server, read from and written to a configuration store.
 */
public class ServerInterceptorConfig implements InterceptorConfig {

  private final ConfigurationStore configStore;

  public ServerInterceptorConfig(ConfigurationStore configStore) {
    this.configStore = configStore;
  }

  public ConfigurationStore getConfigurationStore() {
    return configStore;
  }
}
