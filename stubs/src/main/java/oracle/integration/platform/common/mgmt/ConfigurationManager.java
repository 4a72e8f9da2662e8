/* Stand-in for the platform's configuration manager: gives the configuration of the interceptor chains. */
package oracle.integration.platform.common.mgmt;

import oracle.fabric.common.mgmt.ConfigurationException;

/**
 * Entry point to the platform's interceptor configuration.
 */
public final class ConfigurationManager {

  private static final ConfigurationManager INSTANCE = new ConfigurationManager();

  private final InterceptorChainsConfig chains = new InterceptorChainsConfig();

  private ConfigurationManager() {
  }

  public static ConfigurationManager getInstance() {
    return INSTANCE;
  }

  /** The configuration of all interceptor chains. */
  public InterceptorChainsConfig getInterceptorChainsConfig() throws ConfigurationException {
    return chains;
  }

  /** The configured interceptor chains: here the service-side chain. */
  public static final class InterceptorChainsConfig {

    private final InterceptorChainConfiguration service =
        new InterceptorChainConfiguration("service");

    private InterceptorChainsConfig() {
    }

    /** The chain run for inbound requests to services. */
    public InterceptorChainConfiguration getServiceChainConfig() {
      return service;
    }
  }
}
