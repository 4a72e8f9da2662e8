package oracle.webservices.provider;

import oracle.webservices.WebServiceEndpointInfo;

/**
 * The processor behind a provider endpoint, as the platform adapters see it.
 */
public interface ProviderProcessorInfo {

  /** Returns the endpoint the processor serves. */
  WebServiceEndpointInfo getEndpoint();

  /** Returns the configuration of the provider the processor runs. */
  ProviderConfig getProviderConfig();
}
