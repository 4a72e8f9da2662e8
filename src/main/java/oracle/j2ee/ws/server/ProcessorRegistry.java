package oracle.j2ee.ws.server;

import java.util.HashMap;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * This class maintains the registry of all the web service processors
 * incarnated in a runtime environment.
 */
public class ProcessorRegistry {

  /**
   * This map is keyed by processor. Every access to it happens while holding the uriRegistry lock,
   * so both maps change together.
   */
  private HashMap  classLoaderRegistry;
  private HashMap  uriRegistry = new HashMap();

  /**
   * A process-wide singleton, created lazily by getInstance().
   */
  private static volatile ProcessorRegistry instance;

  private ProcessorRegistry() {
    classLoaderRegistry = new HashMap();
  }

  
  public static ProcessorRegistry getInstance() {

    // Fast path that skips locking once the instance exists. The check inside the lock keeps a
    // single instance when threads race on the first call.
    if (instance != null) {
      return instance;
    }

    synchronized (ProcessorRegistry.class) {
      if (instance==null) {
        instance = new ProcessorRegistry();
      }
    }

    return instance;
  }

  /**
   * Register the WebServiceProcessor along with its endpoint address
   * (for a standalone program) or sub-context address (for a WebLogic
   * server) and class loader associated with it, in the processor
   * registry.
   *
   * @param webServiceEndpoint   The web service endpoint
   * @param processor Web service processor
   * @param classLoader Class loader associated with the given processor
   */
  public void register(WebServiceEndpoint webServiceEndpoint,
                       WebServiceProcessor processor,
                       ClassLoader classLoader) {
    String endpointAddressURI = webServiceEndpoint.getEndpointAddressURI();
    String endpointAddressSubContextUri = webServiceEndpoint.getEndpointAddressSubContextUri();
    register(endpointAddressURI, endpointAddressSubContextUri, processor, classLoader);
  }

  /**
   * Register the WebServiceProcessor along with its endpoint address
   * (for a standalone program) and sub-context address (for a WebLogic
   * server) and class loader associated with it, in the processor
   * registry.
   *
   * @param endpointAddressURI   The endpoint address of the web service
   * @param endpointAddressSubContextUri  the sub context address of the
   *                                      web service
   * @param processor Web service processor
   * @param classLoader Class loader associated with the given processor
   */
  public void register(String endpointAddressURI,
                       String endpointAddressSubContextUri,
                       WebServiceProcessor processor,
                       ClassLoader classLoader) {
    synchronized (uriRegistry) {
      // Both the full endpoint address and the sub-context address map to the same processor, so a
      // lookup by either finds it. A second registration under the same address replaces the
      // first.
      if (endpointAddressURI != null) {
        uriRegistry.put(endpointAddressURI, processor);
      }

      if (endpointAddressSubContextUri != null) {
        uriRegistry.put(endpointAddressSubContextUri, processor);
      }

      classLoaderRegistry.put(processor, classLoader);
    }
  }

  /**
   * De-register the WebServiceProcessor along with its endpoint address (for 
   * a standalone program) and sub ontext address (for a WebLogic server)
   * and class loader associated with it, in the processor registry.
   *
   * @param webServiceEndpoint The web service endpoint
   * @param processor  Web service processor
   */
  public void deRegister(WebServiceEndpoint webServiceEndpoint,
                         WebServiceProcessor processor) {
    String endpointAddressURI = webServiceEndpoint.getEndpointAddressURI();
    String endpointAddressSubContextUri = webServiceEndpoint.getEndpointAddressSubContextUri();
    deRegister(endpointAddressURI, endpointAddressSubContextUri, processor);
  }

  /**
   * De-register the WebServiceProcessor along with its endpoint address (for 
   * a standalone program) and sub ontext address (for a WebLogic server)
   * and class loader associated with it, in the processor registry.
   *
   * @param endpointAddressURI  The endpoint address of the web service
   * @param endpointAddressSubContextUri the sub-context address of the
   *                                     web service
   * @param processor Web service processor
   */
  public void deRegister(String endpointAddressURI,
                         String endpointAddressSubContextUri,
                         WebServiceProcessor processor) {
    synchronized (uriRegistry) {
      // Removal is by key, whatever processor the address currently maps to. A null address is
      // harmless because HashMap accepts null keys.
      uriRegistry.remove(endpointAddressURI);
      uriRegistry.remove(endpointAddressSubContextUri);
      classLoaderRegistry.remove(processor);
    }
  }

  /**
   * Get the web service processor associated with the give endoint
   * address uri (for a standalone JAX-RPC program) or sub-context
   * address (for a WebLogic server).
   *
   * @param uri Endpoint address (for a standalone JAX-RPC program)
   * or sub-context address (for a WebLogic server).
   * @return WebServiceProcessor Web service processor associated with
   * the given uri of the endpoint service
   */
  public WebServiceProcessor getWebServiceProcessor(String uri) {

    synchronized (uriRegistry) {
      // Returns null when no processor is registered under the URI.
      return (WebServiceProcessor)uriRegistry.get(uri);
    }
  }

  /**
   * Get the class loader associated with the given web service processor.
   *
   * @param webserviceProcessor web service processor in question
   * @return Classloader associated with the processor
   */
  public ClassLoader getClassLoader(WebServiceProcessor webserviceProcessor) {

    synchronized (uriRegistry) {
      return (ClassLoader)classLoaderRegistry.get(webserviceProcessor);
    }
  }

}
