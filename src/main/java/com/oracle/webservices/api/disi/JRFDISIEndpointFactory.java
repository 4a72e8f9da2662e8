package com.oracle.webservices.api.disi;

import com.oracle.webservices.impl.disi.service.DISIEndpointImpl;

import javax.xml.ws.WebServiceFeature;

import org.xml.sax.EntityResolver;

/**
 * Creates DISI endpoints over a ProviderRequest implementation.
 */
public class JRFDISIEndpointFactory {

  /**
   * Creates an endpoint.
   *
   * @param bindingId the binding id, null for SOAP 1.1 over HTTP
   * @param invoker the implementation that answers the requests
   * @param features the features of the endpoint
   */
  public DISIEndpoint create(String bindingId, ProviderRequest invoker,
      WebServiceFeature... features) {
    return create(bindingId, invoker, null, features);
  }

  /**
   * Creates an endpoint whose metadata documents are resolved through the given resolver.
   */
  public DISIEndpoint create(String bindingId, ProviderRequest invoker, EntityResolver resolver,
      WebServiceFeature... features) {
    return new DISIEndpointImpl(bindingId, invoker, resolver, features);
  }
}
