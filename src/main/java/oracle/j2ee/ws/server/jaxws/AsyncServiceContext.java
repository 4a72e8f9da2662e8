/*
 * Keeps a process-wide registry of per-endpoint asynchronous service state, so that code handling
 * queued requests can later find the endpoint runtime, the provider port, the response JMS channel
 * and the class loader captured at construction. An instance registers itself with save() under a
 * key built from the endpoint's JNDI prefix plus the current application's name, version and
 * partition, and reset() closes the response channel and removes that entry.
 * initAsyncServiceContext looks a context up by the same prefix. When the context is missing and a
 * request URI is given, it dispatches an internal request to that URI and, on HTTP 200, looks
 * again; otherwise it throws. save() must come before reset() for the entry to be removed.
 */
package oracle.j2ee.ws.server.jaxws;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupportFactory;

import weblogic.servlet.internal.InternalRequestDispatcher;

public class AsyncServiceContext
{    
    
    private ServiceEndpointRuntime endpointRuntime = null;
    private ProviderPort providerPort =null;
    private JMSChannel jmsChannelForResponse = null; // Used by the responder processor to send the response.
    /**
     * Key under which save() stored this instance; null before save() and after reset(), and
     * reset() removes a cache entry only while this is set.
     */
    private String contextKey = null;
    /**
     * Context class loader of the constructing thread, returned as-is by getContextClassLoader().
     */
    private ClassLoader contextClassLoader = null;
    /**
     * Static, so one map holds the contexts of every endpoint loaded by this class. Since '.' and
     * '/' both become '_', the prefixes "a.b", "a/b" and "a_b" produce the same key, and the later
     * save() replaces the earlier entry.
     */
    private static ConcurrentMap<String, AsyncServiceContext> cache = new ConcurrentHashMap<>();
  
    public AsyncServiceContext(ProviderPort providerPort, final ServiceEndpointRuntime endpointRuntime,
                               final JMSChannel jmsChannelForResponse) {
    
    this.providerPort = providerPort;
    this.endpointRuntime = endpointRuntime;
    // Captured at construction time, not when the context is later looked up.
    this.contextClassLoader = Thread.currentThread().getContextClassLoader();
    QName wsdlService = null;
    WebServiceEndpoint webServiceEndpoint = null;
    // Asserts run only with -ea; without them, a null providerPort fails with a
    // NullPointerException on the next line.
    assert providerPort != null;
    webServiceEndpoint = providerPort.getWebServiceEndpoint();
      if ( webServiceEndpoint !=null ) {
        WebService webService = webServiceEndpoint.getWebService();
        if ( webService != null ) {
          List<SchemaFileMapping> schemaFileMappings = webService.getSchemaFileMappings();
          if  ( schemaFileMappings != null ) {
            wsdlService = webServiceEndpoint.getWsdlService();
          }
        }
      }
     
      this.jmsChannelForResponse = jmsChannelForResponse;
    }
    
    public ProviderPort getProviderPort() {
        return providerPort;
    }
    
    public ClassLoader getContextClassLoader() {
        return contextClassLoader;
    }
    
    public ServiceEndpointRuntime getEndpointRuntime(){
        return endpointRuntime;
    }

    
    public JMSChannel getJmsChannelForResponse() {
        return jmsChannelForResponse;
    }

        
    /**
     * Stores this instance, replacing any context already under the same key, then records the key
     * so that reset() can remove it.
     */
    public void save(){
      WebServiceEndpoint webServiceEndpoint = providerPort.getWebServiceEndpoint();
      String key = getKeyForAsyncContextCache(webServiceEndpoint.getJndiNamePrefixToSaveContext());
      cache.put(key,this);
      if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
            JAXWSLoggingUtil.log(Level.FINE,
                JAXWSMessages.getString("OWS-50065", new Object[]{key}));
      }

        // Assigned only after the put; if building the key throws, contextKey stays null and
        // reset() only warns.
        this.contextKey = key; 
        
    }
    
    /**
     * Closes the response channel first, even if the context was never saved; a JMSException is
     * printed and does not stop the cache cleanup.
     */
    public void reset(){
        try {
            if ( jmsChannelForResponse !=null ) {
                jmsChannelForResponse.close();
            } 
        } catch (JMSException e)  {
            e.printStackTrace();
        }
        
        if ( contextKey == null) {
            JAXWSLoggingUtil.log(Level.WARNING,
                JAXWSMessages.getString("OWS-50067"));
            return;
        }
        // Removes whatever is stored under the key, which can be a different instance if another
        // context was later saved under the same key.
        AsyncServiceContext asyncContext = cache.remove(contextKey);
        if ( asyncContext == null ) {
            JAXWSLoggingUtil.log(Level.WARNING,
                JAXWSMessages.getString("OWS-50069", new Object[]{contextKey}));
        } else {
            JAXWSLoggingUtil.log(Level.INFO,
                JAXWSMessages.getString("OWS-50068", new Object[]{contextKey}));
        }
        // Cleared so that a second reset() logs the missing-key warning instead of removing again.
        this.contextKey = null;
    }
    
      /**
       * Empty URI and principal skip the warm-up dispatch, so a missing context throws at once.
       */
      public static AsyncServiceContext initAsyncServiceContext(String contextPrefix) throws AsyncMessageProcessingException {
        return initAsyncServiceContext(contextPrefix, "", "");
      }
      
      
     public static AsyncServiceContext initAsyncServiceContext(String contextPrefix, String requestURI, 
                                                               String userPrincipalName) 
                                                              throws AsyncMessageProcessingException {
        String cacheKey = "Not computed yet";
        cacheKey = getKeyForAsyncContextCache(contextPrefix);

          // The key includes the application reported by the platform at call time, so a lookup
          // finds only contexts saved under the same application name, version and partition.
          AsyncServiceContext asyncContext = cache.get(cacheKey);
          // Warm up time; service context not yet initialised, so trigger the init. of servlet
          if (asyncContext == null  && requestURI != null && !requestURI.isEmpty()) {
            if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
                  String msg = "AsyncServiceContext is null in AsyncServiceContext.initAsyncServiceContext(). " +
                                "requestURI="+requestURI + " , userPrincipalName=" + userPrincipalName; 
                JAXWSLoggingUtil.log(Level.FINE, msg); 
            }
            try {
                InternalRequestDispatcher dispatcher = null;
                // A non-empty principal name is passed to the three-argument dispatcher
                // constructor; otherwise only the URI is given.
                if(userPrincipalName != null && !userPrincipalName.isEmpty()) {
                  dispatcher = new InternalRequestDispatcher(requestURI, null, userPrincipalName);
                } else {
                  dispatcher = new InternalRequestDispatcher(requestURI);
                }
                // Only status HTTP_OK leads to a second lookup. Any other status or exception just
                // logs and falls through to the null check.
                if (dispatcher.getStatus() == HttpURLConnection.HTTP_OK) {
                    asyncContext = cache.get(cacheKey);
                } else { 
                    JAXWSLoggingUtil.log(Level.WARNING, "Failed to trigger servlet initialisation by InternalRequestDispatcher. "+
                                                         dispatcher.getStatus() + 
                                                         " : " + dispatcher.getStatusString());
                }
                
            } catch (Exception e ) {
                JAXWSLoggingUtil.log(Level.WARNING, "Failed to trigger servlet initialisation by InternalRequestDispatcher. "+
                                                     e.getMessage());
            }
          }
          // Reached when no warm-up ran, or when it failed or still left no context; the message
          // is logged at SEVERE and thrown.
          if (asyncContext == null ) {
           String msg = JAXWSMessages.getString("OWS-50177", new Object[]{cacheKey});
           JAXWSLoggingUtil.log(Level.SEVERE, msg);
           throw new AsyncMessageProcessingException(msg);
          }
          if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINER)) {
                JAXWSLoggingUtil.log(Level.FINER,
                    JAXWSMessages.getString("OWS-50070", new Object[]{cacheKey}));
          }
          return asyncContext;
    }
    
     /**
      * Example: prefix "ctx/svc.v1" in application "App" with no version and no partition gives
      * "ctx_svc_v1_App_NoVersion_NoPartition". A null prefix throws NullPointerException.
      */
     private static synchronized String getKeyForAsyncContextCache(String keyPrefix) {
         
         String applicationID = getApplicationID();
         
         String uniqueKey =
             keyPrefix.replace(".", "_").replace("/", "_") + "_"  + applicationID;
         
         return uniqueKey;
     
   }
    
    /**
     * Queries the platform up to three times. Any PortabilityLayerException is printed and
     * rethrown wrapped in a RuntimeException, and a null or empty application name also throws, so
     * key building never falls back to a default application.
     */
    private static synchronized String getApplicationID() {
    String appName = null;
    String appVersion = null;
    String partitionName = null;
      try {
      appName = ServerPlatformSupportFactory.getInstance().getApplication().getApplicationName();
    } catch (PortabilityLayerException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    if (appName != null && !appName.isEmpty()) {
      try {
        appVersion = ServerPlatformSupportFactory.getInstance().getApplication().getVersion();
      } catch (PortabilityLayerException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }
      if (appVersion == null || appVersion.isEmpty()) {
        // Empty version and partition are given fixed placeholders, so the ID always has the form
        // name_version_partition.
        appVersion = "NoVersion";
      }
      try {
        partitionName = ServerPlatformSupportFactory.getInstance().getApplication().getPartitionName();
      } catch (PortabilityLayerException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }
      if (partitionName == null || partitionName.isEmpty()) {
        partitionName = "NoPartition";
      }
      String applicationID = appName + "_" + appVersion + "_" + partitionName;
      
      
    
      return applicationID;
  } else {
      throw new RuntimeException("Found application name null or empty");
  }
          
  }
    
}
