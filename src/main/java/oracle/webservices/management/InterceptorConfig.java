package oracle.webservices.management;

/**
 * The interceptor configuration of the server, kept in a configuration store.
 */
public interface InterceptorConfig {

  /** Returns the store that holds the configuration. */
  ConfigurationStore getConfigurationStore();
}
