/*
 * Keeps the configuration of a provider endpoint and a registry of endpoints added at run time,
 * each held as a DynamicService under its path. The WSDL-based addService overloads parse or
 * accept a WSDL Definition and all end in the eight-argument addService. That method resolves
 * service and port names, binds a policy subject in the shared policy cache unless DISI is in use,
 * builds an interceptor pipeline, stores the entry, optionally propagates it to the cluster and
 * registers a collocation proxy. Per-path getters return the entry's values and fall back to the
 * configuration-level fields when no entry matches. removeService and cleanUp undo the cache
 * bindings, MBeans, cluster and local registrations. setProviderProcessor has to be called before
 * addService, which reads processor.isUseDisi().
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.api.disi.DISIEndpoint;
import com.sun.xml.ws.api.server.WSEndpoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oracle.fabric.common.PolicySubject;
import oracle.fabric.composite.DefaultPolicySubject;
import oracle.integration.platform.common.mgmt.DefaultPolicyBinding;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.WebServiceInvoker;
import oracle.j2ee.ws.common.colocation.LocalServiceRegistry;
import oracle.j2ee.ws.common.management.DatabindingStatisticsCollector;
import oracle.j2ee.ws.common.processor.modeler.wsdl.WsdlComplete;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.util.WSDLUtils;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.common.wsm.WSMChangeEventHandler;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.j2ee.ws.common.wsm.WSMPolicySubject;
import oracle.j2ee.ws.mdds.MddsErrorHandlerImpl;
import oracle.j2ee.ws.mdds.MddsModelFactoryImpl;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.management.DatabindingStatsticsCollectorImpl;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.management.ProviderInterceptorPipelineManager;
import oracle.j2ee.ws.server.tube.ServerTubeUtils;
import oracle.j2ee.ws.wsdl.DefinitionImpl;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaExtension;
import oracle.j2ee.ws.wsdl.xml.WSDLReaderImpl;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.ConnectionConfig;
import oracle.webservices.ServiceInvocationInfo;
import oracle.webservices.WsdlBindingProperties;
import oracle.webservices.management.PortId;
import oracle.webservices.mdds.MddsErrorHandler;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.MddsModelFactory;
import oracle.webservices.model.Model;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;
import oracle.webservices.provider.DynamicEndpointNameHelper;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policyaccess.Event;
import oracle.wsm.policyaccess.IEventListener;
import oracle.wsm.policyaccess.PolicySetChangedEvent;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Implementation of the {@link ProviderConfig} interface.
 */
public class ProviderConfigImpl implements ProviderConfig {

    /**
     * Endpoints by path. The WSDL-based addService stores keys with a leading slash, while
     * addService(String, DynamicService) stores the key exactly as given. Lookups use the key as
     * passed, so "/orders" and "orders" are different lookups. ConcurrentHashMap lets adds and
     * lookups run concurrently.
     */
    private Map<String, DynamicService> services;

    /**
     * Set through setProviderPort; doGetWSDL falls back to its generated WSDL, and cleanUp removes
     * its policy bindings.
     */
    private  ProviderPort providerPort;

    /**
     * Cast to ServletContext wherever it is used: for the DISI endpoint, the test page WSDL
     * directory and the deployment directory.
     */
    private Object containerContext;

    /**
     * Own entries sit over a defaults table built in the constructor. remove and clear touch only
     * the own entries, so the two default values stay visible through getProperty.
     */
    private Properties properties;

    /**
     * Configuration-level port name, returned by getWSDLPort(String) when no entry exists for the
     * path.
     */
    private QName wsdlPort;

    /**
     * Configuration-level service name, returned by getWSDLService(String) when no entry exists
     * for the path.
     */
    private QName wsdlService;

    private String provName;

    private String wsdlLocation ;

    /**
     * Fallback URL for getWSDLURL(String), which also supplies the key of the definitions cache in
     * getWSDL.
     */
    private URL wsdlURL;
    
    /**
     * Configuration-level default for request attachment streaming, returned for paths without an
     * entry.
     */
    private boolean streamRequestAttachments = false;
    
    private boolean streamResponseAttachments = false;
    
    
    /**
     * Pipeline returned for paths without an entry; starts as the manager's default pipeline and
     * can be replaced through setProviderInterceptorPipeline.
     */
    private ProviderInterceptorPipeline m_providerInterceptorPipeline = 
            ProviderInterceptorPipelineManager.getInstance().getDefaultProviderInterceptorPipeline();
    
    /**
     * Parsed WSDLs for paths without an entry, keyed by the URL's external form or by
     * NULL_WSDL_URL_KEY; only non-null results are stored.
     */
    private Map<String, Definition> definitions = new ConcurrentHashMap<String, Definition>();
    
    /**
     * Cache key used when getWSDLURL yields null, so the WSDL obtained without a URL is cached as
     * well.
     */
    private static final String NULL_WSDL_URL_KEY = "NULL_WSDL_URL";
    
    public static final String PROVIDER_APP_NAME = "ws.provider.app.name";
    
    public static final String PROVIDER_MODULE_NAME = "ws.provider.module.name";

    /**
     * Supplies the DISI flag, the schema file mappings that decide schema caching, the target of
     * the collocation proxy and the statistics collector.
     */
    private ProviderProcessor processor; 
 
    /**
     * Null until set. addService writes the topology node path into its per-path configuration
     * properties, and setDynamicEndpointConfig copies it into each pipeline's configuration.
     */
    private ServiceInvocationInfo svcInvocationInfo;
    
    private boolean mtomSupport = false;
    
    /**
     * Passed to every WSDL read and model build in this class. The stream-based addService applies
     * it to the reader only when it is non-null.
     */
    private ConnectionConfig connectionConfig = null;
    
    Logger logger = Logger.getLogger(getClass().getName());
        
    /**
     * With both switches defaulting to "false", getProperty never returns null for them, even
     * after removeProperty or the clear() in cleanUp. The equalsIgnoreCase calls in addService and
     * removeService dereference that value.
     */
    public ProviderConfigImpl() {

    	Properties defaults = new Properties();
        defaults.setProperty("oracle.webservices.provider.validateSoapSchema", "false");
        defaults.setProperty("oracle.webservices.provider.propagateDynamicEndpoints", "false");
        properties = new Properties(defaults);
        services = new ConcurrentHashMap();
    }

    /**
     * Must be set before the eight-argument addService runs, because that method calls
     * processor.isUseDisi(). A null processor at that point ends in a ProviderException from the
     * catch-all handler.
     */
    void setProviderProcessor (ProviderProcessor processor) {
        this.processor = processor;
    }

    public String getProviderName() {
        return provName;
    }

    public String getWSDLLocation() {
        return wsdlLocation;
    }

    public QName getWSDLService() {
        return wsdlService;
    }

    public QName getWSDLPort() {
        return wsdlPort;
    }

    public Object getContainerContext() {
        return containerContext;
    }


    /**
     * Passes a null port type; with a port name given, name resolution in getServiceName and
     * getPortName does not consult the port type.
     */
    public void addService(String pathInfo, URL wsdlURL, QName wsdlPort, QName serviceName, Object policy)
    throws ProviderException 
    {
        addService(pathInfo, wsdlURL, (QName)null /* portTypeQName is ignored in this case since wsdlPort is specified*/, wsdlPort, serviceName, policy);
    }
    
    /**
     * Reads the Definition from the URL with the connection settings, registers it, then looks the
     * entry up under the slash-prefixed key the main overload stored it with. The URL argument is
     * recorded only when the Definition's base URI did not parse as a URL, because the main
     * overload set the entry's URL from that base URI. Read and parse failures are wrapped in
     * ProviderException.
     */
    public void addService(String pathInfo, URL wsdlURL,QName portType, QName wsdlPort, QName serviceName, Object policy)
    throws ProviderException 
    {
        try {
            addService(pathInfo, WSDLUtils.getWSDLDefinition(wsdlURL, getConnectionConfig()),portType, wsdlPort, serviceName, policy);
            DynamicService service = getDynamicServiceEndpoint(pathInfo.startsWith("/") ? pathInfo : "/"+pathInfo);
            if (service.getWSDLURL() == null) { 
                service.setWSDLURL(wsdlURL);
            }
        }
        catch (IOException e) {
            throw new ProviderException(e);
        }
        catch (WSDLException e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Delegates with a null port type, as the URL overload does.
     */
    public void addService(String pathInfo, InputStream wsdlStream, String wsdlBaseURI, QName wsdlPort, QName serviceName, Object policy)
    throws ProviderException
    {
        addService(pathInfo, wsdlStream, wsdlBaseURI, (QName)null /* portType ignored since wsdlPort specified*/, wsdlPort, serviceName, policy);
    }

    public void addService(String pathInfo, InputStream wsdlStream, String wsdlBaseURI,
                           QName portType, QName wsdlPort, QName serviceName, Object policy)
    throws ProviderException
    {
        try {
            // Builds a reader from the named factory class with the populated extension registry
            // plus the schema extension serializers and types, so schema elements inside the WSDL
            // are read through that extension.
            WSDLFactory wsdlFactory = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");
            WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
            ExtensionRegistry registry = wsdlFactory.newPopulatedExtensionRegistry();
            SchemaExtension.registerSerializersAndTypes(registry);
            wsdlReader.setExtensionRegistry(registry);
            
            // The connection settings and the schema caching flag can only be applied to this
            // reader implementation; with other readers, or without connection settings, the
            // reader keeps its own defaults.
            if(wsdlReader instanceof WSDLReaderImpl && getConnectionConfig() != null) {
                    ((WSDLReaderImpl)wsdlReader).setConnectionConfiguration(getConnectionConfig());
                    ((WSDLReaderImpl)wsdlReader).setUseSchemaCaching(getSchemaCachingEnabled());                    
            }

            // The base URI serves as the document base for resolving relative imports. It also
            // becomes the Definition's document base URI, which the main overload turns into the
            // entry's URL.
            Definition def = wsdlReader.readWSDL(wsdlBaseURI, new InputSource(wsdlStream));
            addService(pathInfo, def, portType, wsdlPort, serviceName, policy);           
            DynamicService service = getDynamicServiceEndpoint(pathInfo.startsWith("/") ? pathInfo : "/"+pathInfo);            
            // As in the URL overload, the base URI is used only when the Definition gave no URL. A
            // base URI that is not a valid URL then ends in a ProviderException.
            if (service.getWSDLURL() == null) { 
                service.setWSDLURL(new URL(wsdlBaseURI));
            }
        }
        catch (MalformedURLException me) {
            throw new ProviderException(me);
        }
        catch (WSDLException e) {
            throw new ProviderException(e);
        }

    }
  
    /**
     * Delegates with a null port type.
     */
    public void addService(String pathInfo, Definition definition, QName wsdlPort, QName serviceQName, Object policy)
    throws ProviderException 
    {
        addService(pathInfo, definition, (QName)null /* portTypeQName is ignored in this case since wsdlPort is specified*/, wsdlPort, serviceQName, policy);
    }
    
    public void addService(String pathInfo, Definition definition, QName portType,
                           QName wsdlPort, QName serviceQName, Object policy)
    throws ProviderException 
    {
        // Defaults the binding type to SOAP 1.1.
        addService (pathInfo, definition, portType,
                    wsdlPort, serviceQName, policy, "soap1.1");
    }


    /** 
     * Adds a client invokable endpoint dynamically to a running JAX-WS Provider service.
     * @param pathInfo relative path
     * @param definition a WSDL definition with all the wsdl files reachable.
     * @param wsdlPort port name
     * @param serviceQName service name.
     * @param bindingType either "soap1.1" or "soap1.2"; null or empty means "soap1.1"
     */
    public void addService(String pathInfo, Definition definition, QName portType,
                           QName wsdlPort, QName serviceQName, Object policy, String bindingType)
    throws ProviderException 
    {
    	// No HTTP binding properties are passed on to WSDL completion.
    	addService(pathInfo, definition, portType, wsdlPort, serviceQName, policy, bindingType, null);
    }
    
    public void addService(String pathInfo, Definition definition, QName portType,
                                                QName wsdlPort, QName serviceQName, Object policy, String bindingType, WsdlBindingProperties httpProperties)
            throws ProviderException
    {
        
      // The steps run in this order: check the path and binding type, resolve service and port,
      // bind the policy, store the entry, build the pipeline, copy names into the pipeline's
      // configuration, map policy aliases, propagate to the cluster and register the local proxy.
      // An InstanceAlreadyExistsException ends in a warning and a normal return. Other failures
      // come out as ProviderException, and the policy cache thread flag is reset in every case.
      logger.fine("addService " + pathInfo + " , " + policy);
      
      // Checked first because every later step derives the map key and file paths from pathInfo.
      if(pathInfo == null) {
          throw new ProviderException("pathInfo can not be null");
          
      }
      
      // Example: null, "" or "  " give SOAP 1.1 and "soap1.2" gives SOAP 1.2. "SOAP1.2" or "
      // soap1.2" throw, because trim is used only for the blank test and the match is exact and
      // case-sensitive.
      SOAPVersion soapVersion = SOAPVersion.SOAP_11;
        
      if (bindingType != null && !bindingType.trim().equals("")) { //empty string means same as null
          if (bindingType.equals("soap1.2")) {
              soapVersion = SOAPVersion.SOAP_12;
          } else if (bindingType.equals("soap1.1")) {
              soapVersion = SOAPVersion.SOAP_11;
          } else { //if we don't support whatever is supplied in the bindingType, 
          	   //throw exception instead of defaulting
              throw new ProviderException("binding type: " + bindingType + " not supported");
          }
      }
      
      // Keeps the Definition's schema caching in step with getSchemaCachingEnabled, which turns
      // caching off when the processor has schema file mappings.
      if(definition instanceof DefinitionImpl) {
          ((DefinitionImpl)definition).setUseSchemaCaching(getSchemaCachingEnabled());
      }

      PortId portId = null;
      DynamicService service = null;
      URL defURL = null;
      try {
          // A null or malformed document base URI leaves defURL null; new URL(null) also throws
          // MalformedURLException, so both cases land in the empty catch.
          defURL = new URL(definition.getDocumentBaseURI());
      }
      catch (MalformedURLException me) {
          // ignore if null                    
      }      
      try  {
          String portName = (wsdlPort != null) ? wsdlPort.getLocalPart() : null;
          
          // An incomplete WSDL is completed from the given service, port, port type and SOAP
          // version. The generated file is written under the deployment's test page directory for
          // this path; without a document base URI it is kept in memory only.
          if (WsdlComplete.incomplete(definition, serviceQName, portName, portType)) {
              File wsdlFile = definition.getDocumentBaseURI() == null ? null
                  : getWSDLFile(definition.getDocumentBaseURI(), pathInfo);
              WsdlComplete.Info info = new WsdlComplete.Info(wsdlFile, portType, serviceQName, wsdlPort, false, false, soapVersion, httpProperties);
              definition = WsdlComplete.complete(definition, info);
          }
          
          // Source of the application and module names used for name helpers, the PortId and
          // cluster propagation.
          ProviderPlatformAdapter platformAdapter = ProviderPlatformManager.getProviderPlatformAdapter();
         
          // The WSDL and URL are set first. The service name is resolved before the port because
          // getPortName searches the resolved service when no port name was given.
          service = new DynamicService();
          service.setWSDL(definition);
          service.setWSDLURL(defURL);
          
          service.setWSDLService(getServiceName(definition,serviceQName,wsdlPort,portType));                
          service.setWSDLPort(getPortName(definition, service.getWSDLService(),wsdlPort,portType));          
            
          boolean policySubjectProvided = false;
          String topologyNodePath = null;
          
          // With DISI, the cache registration and alias mapping below are skipped and pcache stays
          // null.
          boolean useDisi = processor.isUseDisi(); 
          
          PolicyCacheImpl pcache = null;
          if (!useDisi) {
             pcache = PolicyCacheImpl.getPolicyCache();
             // Marks the thread as registering a dynamic service; the finally block clears the
             // mark with resetThread.
             PolicyCacheImpl.setDynamicServiceOnThread(true);
          }
          
          // A supplied PolicySubject first gets a default type and topology path if either is
          // missing. It then replaces any dynamic binding already registered for this path.
          if (policy instanceof PolicySubject) {
              fixupPolicySubject(policy, service, platformAdapter);
              topologyNodePath = ((PolicySubject) policy).getTopologyNodePath();

              //record the topology node path in the configuration properties of this pathInfo
              ServiceInvocationInfo sinfo = getServiceInvocationInfo();
              // The topology path is recorded only when invocation info exists and has properties
              // for this path.
              if (sinfo != null) {
                  Properties sInfoProps = sinfo.getConfigurationProperties(pathInfo);
                  
                  if (sInfoProps != null && topologyNodePath != null) {
                      sInfoProps.put("topology.node.path", topologyNodePath);                    
                  }
              }
              
              policySubjectProvided = true;
              service.setWsBindingModelProvider((PolicySubject) policy, pathInfo);
              if (!useDisi) {
  		           // Lookup, deregistration and registration run under the cache's monitor, which
  		           // removeService and cleanUp also lock, so those methods see them as one step.
  		           synchronized (pcache) {
  		            if (pcache.lookupPolicyBinding((PolicySubject) policy, pathInfo) != null)
  		              pcache.deregisterDynamicPolicyBinding((PolicySubject) policy, pathInfo);                          
  		                pcache.registerDynamicPolicyBinding(new DefaultPolicyBinding((PolicySubject) policy), pathInfo, null);
  		               logger.fine("policyCache registered: " + policy + ", cache size=" + pcache.size());
  		           }                      
              }
              // Clearing policy means the pipeline gets no policy Element and cluster propagation
              // passes null.
              policy = null;
          } else if (policy instanceof ResourcePattern) {
              // A ResourcePattern is turned into a service-binding policy subject. Its topology
              // path is the management adapter's noun name for this application, module, service
              // and port.
              DynamicEndpointNameHelper helper = new WebServiceEndpointNameHelper(platformAdapter.getApplicationName(this), false,
                      platformAdapter.getModuleName(this), service.getWSDLService(), service.getWSDLPort().getLocalPart()); 
              
              String topopath = PlatformAdapterManager.getInstance().getManagementAdapter().createNounName(helper);
              PolicySubject ps = WSMPolicySubject.create((ResourcePattern) policy, service.getWSDLService(), service.getWSDLPort(), PolicySubject.TYPE.SERVICE_BINDING, topopath);

              //record the topology node path in the configuration properties of this pathInfo
              ServiceInvocationInfo sinfo = getServiceInvocationInfo();
              if (sinfo != null) {
                  Properties sInfoProps = sinfo.getConfigurationProperties(pathInfo);
                  
                  // The test is on the subject's path, but the value stored is topopath, the one
                  // the subject was created with.
                  if (sInfoProps != null && ps.getTopologyNodePath() != null) {
                      sInfoProps.put("topology.node.path", topopath);
                  }
              }
              
              policySubjectProvided = true;
              service.setWsBindingModelProvider(ps, pathInfo);
              if (!useDisi) {
                  // The dynamic-service mark is cleared while this subject is registered as an
                  // ordinary, non-dynamic binding, and set again afterwards for the remaining
                  // steps.
                  PolicyCacheImpl.resetThread();
		          synchronized (pcache) {
		            if (pcache.lookupPolicyBinding(ps, pathInfo) != null)
	                    pcache.deregisterPolicyBinding(ps, pathInfo);                      
	                pcache.registerPolicyBinding(new DefaultPolicyBinding(ps), pathInfo, null, false);
	               logger.fine("policyCache registered: " + ps + ", cache size=" + pcache.size());
		          }
		          PolicyCacheImpl.setDynamicServiceOnThread(true);
              }
              policy = null;              
          } else {
              // Any other policy is stored as is and later cast to a DOM Element for the pipeline,
              // so it must be null or an Element. Another type raises ClassCastException in the
              // inner try, which rolls the entry back and ends in ProviderException.
              service.setPolicy(policy);
              service.setDynamicEndpointNameHelper(new WebServiceEndpointNameHelper(platformAdapter.getApplicationName(this), false,
                      platformAdapter.getModuleName(this), service.getWSDLService(), service.getWSDLPort().getLocalPart()));
          }

          // Identifies the port to the pipeline manager; pathInfo here is the caller's form, not
          // the slash-prefixed key.
          portId = new PortId(platformAdapter.getApplicationName(this), platformAdapter.getModuleName(this),
                  service.getWSDLService(), service.getWSDLPort().getLocalPart(), false, pathInfo);          

          // Keys always get a leading "/", so "orders" and "/orders" map to the same entry. The
          // entry is stored before the DISI endpoint and the pipeline are built, and it is removed
          // again, or the entry it replaced put back, if that fails.
          DynamicService previousService = services.put(pathInfo.startsWith("/") ? pathInfo : "/"+pathInfo, service);
          
          // Built only with DISI, from this configuration, the path, the servlet context and the
          // processor.
          if (useDisi) {
              service.setDisiEndpoint(ServerTubeUtils.createDisiEndpoint(this, pathInfo, (ServletContext) getContainerContext(), processor));
          }
            
          try {
              DynamicEndpointNameHelper helper = null;
              // Only the "fabric" module of the "soa-infra" application gets a composite name
              // helper, built with the topology path. Elsewhere helper stays null and then
              // replaces the helper the else branch above stored.
              if (portId.getModuleName().equals("fabric")
                      && portId.getApplicationName().equals("soa-infra")) {
                  helper = new CompositeEndpointNameHelper(pathInfo,
                          portId.getPortName(), topologyNodePath);
              } 

              // The policy argument is non-null only in the Element case, because both policy
              // subject branches set policy to null.
              ProviderInterceptorPipeline pipeline = 
                      ProviderInterceptorPipelineManager.getInstance().createProviderInterceptorPipeline(portId, 
                              pathInfo, defURL, definition, 
                              (policy == null) ? null : (Element) policy, 
                                      helper);
              ((ProviderProcessor) pipeline.getProcessor()).setUseDisi(useDisi);
              service.setProviderInterceptorPipeline(pipeline);
              service.setDynamicEndpointNameHelper(helper);
                                  
              // Copies the service, the port and the invocation info into the pipeline processor's
              // own configuration.
              setDynamicEndpointConfig(service, pathInfo);
              
              // If the pipeline's port carries a binding model that differs from the one
              // registered here, the cache maps the port's model as an alias of the registered
              // one. The port's features then come from the registered subject's policy set, if
              // one exists.
              if (!useDisi && policySubjectProvided) {
                  ProviderPort pPort = (ProviderPort) pipeline.getProcessor().getEndpoint();                  
                  PolicySubject alias = pPort.getWsBindingModel();                  
                  if (alias != null) {
                      PolicySubject existing = service.getWsBindingModel();
                      if (!existing.equals(alias)) {
                           synchronized (pcache) {                              
                               pcache.mapPolicyBindings(alias, existing , pathInfo);
                               logger.fine("policyCache mapPolicyBindings; " + alias + ", " + existing);
                           }
                      }      
                      IPolicySet policySet = pcache.getPolicySet(existing, pathInfo);
                      if (policySet != null) {
                          pPort.setFeatures(WSMPolicyHelper.TypeConverter.toWebServiceFeatures(policySet));
                      }
                  }
              }              
          } 
          catch (Throwable e) {
                  // Removes the entry stored under the normalized key, restoring any entry it
                  // replaced, so an endpoint whose pipeline could not be built never stays
                  // reachable. The duplicate-port case is
                  // rethrown separately so the outer handler reports it as a warning, not an
                  // error.
                  if (previousService != null)
                      services.put(pathInfo.startsWith("/") ? pathInfo : "/"+pathInfo, previousService);
                  else
                      services.remove(pathInfo.startsWith("/") ? pathInfo : "/"+pathInfo );

                  if (e instanceof InstanceAlreadyExistsException)
                      throw (InstanceAlreadyExistsException) e;
                  else
                      throw e;
          }
          
          // Cluster propagation is opt-in through the property; a failure only logs a warning and
          // the local registration stays in place.
          if (getProperty("oracle.webservices.provider.propagateDynamicEndpoints").equalsIgnoreCase("true")) {
              try {
                  platformAdapter.addServiceToCluster(
                      service.getProviderInterceptorPipeline().getProcessor(),
                      this.getProviderName(),
                      pathInfo,
                      defURL,
                      wsdlPort,
                      serviceQName,
                      policy);
              }
              catch (Exception e) {
                  ServerMessages.warningUnableToConfigureEndpointInCluster(e);
              }
          }
          // The collocation proxy is registered last, after the entry and pipeline are in place.
          registerLocalService(pathInfo);
      }
      catch (WSDLException e) {
          throw new ProviderException(e);
      }
      catch (IOException e) {
          throw new ProviderException(e);
      }
      catch (InstanceAlreadyExistsException e) {
          // A duplicate port only warns, and addService returns normally. The inner rollback has
          // already removed the new entry, or restored the one it replaced.
          ServerMessages.warningDuplicateProviderPort(portId.getServiceName(), portId.getPortName());
          //Dynamic service endpoint already registered.
      }
      catch(Throwable e) {
          // Everything else is wrapped in a new ProviderException, including a ProviderException
          // from name resolution.
          throw new ProviderException(e);
      } finally {
          // Runs on every exit, also when DISI never set the mark.
          PolicyCacheImpl.resetThread();
      }
      
    }


  	/**
  	 * Schema caching is used unless the processor has schema file mappings.
  	 */
  	private boolean getSchemaCachingEnabled() {
  	    
  	    // Example: no processor gives true, and a processor with a mappings list, even an empty
  	    // one, gives false.
  	    if(processor == null) {
  	        return true;
  	    }
  	    
  	    if(processor.getSchemaFileMappings() == null) {
  	        return true;
  	    }
  	    return false;
  	}

	private void fixupPolicySubject(Object policy,
			DynamicService service, ProviderPlatformAdapter platform) {

		// Changes only a DefaultPolicySubject; any other PolicySubject is left unchanged. A
		// missing type becomes SERVICE_BINDING, and a missing topology path becomes the management
		// noun name built from application, module, service and port. The entry's service and port
		// names must already be set, which addService does before calling this.
		if (policy != null && policy instanceof DefaultPolicySubject) {
              DefaultPolicySubject dps = (DefaultPolicySubject)policy;
              if (dps.getPolicySubjectType() == null) {
                  dps.setPolicySubjectType(PolicySubject.TYPE.SERVICE_BINDING);
              }
              if (dps.getTopologyNodePath() == null) {
              DynamicEndpointNameHelper helper = new WebServiceEndpointNameHelper(platform.getApplicationName(this), false,
              platform.getModuleName(this), service.getWSDLService(), service.getWSDLPort().getLocalPart());
                ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
                String topopath = managementAdapter.createNounName(helper);
                dps.setTopologyNodePath(topopath);
              }
          }
	}

    private void registerLocalService(String pathInfo) {
        // Wraps the processor in a WebServiceInvoker proxy and registers it under the key from
        // getServiceKey. Nothing happens without a processor, or when the adapter returns no
        // proxy.
        if (processor != null) {
        String serviceKey = getServiceKey(pathInfo);
        ProviderPlatformAdapter providerAdapter = PlatformAdapterManager.getInstance().getProviderAdapter();
        WebServiceInvoker proxy = providerAdapter.makeCollocationProxy(
                WebServiceInvoker.class, processor);
        if (serviceKey != null && proxy != null) {
            LocalServiceRegistry.getInstance().registerService(serviceKey, proxy);
        }
        }
    }
    
    private void deregisterLocalService(String pathInfo) {
        // Uses the same key derivation as registration, so a path reaches the same key with or
        // without a leading slash.
        if (processor != null && pathInfo != null) {
            LocalServiceRegistry.getInstance().deRegisterService(getServiceKey(pathInfo));
        }
    }

    private String getServiceKey(String pathInfo) {
        String serviceKey = null;

        // Example: application id "app1" with "orders" or "/orders" gives "app1/orders", and an
        // empty or null id with "/orders" gives "orders". A PortabilityLayerException is printed
        // and rethrown as RuntimeException.
        try {
            serviceKey =
                    ServerPlatformSupportFactory.getInstance().getApplication().getApplicationId();
        } catch (PortabilityLayerException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        if (serviceKey != null && serviceKey.length() > 0)
            serviceKey += pathInfo.startsWith("/") ? pathInfo : "/" + pathInfo;
        else
            serviceKey = pathInfo.startsWith("/") ? pathInfo.substring(1) :
                pathInfo;

        return serviceKey;
    }

    private void  setDynamicEndpointConfig(DynamicService service, String pathInfo) {
        // The pipeline's processor has its own ProviderConfigImpl, and the resolved names and
        // invocation info are copied into it. For composite endpoints the binding model's
        // composite name is filled in if missing, and application name "default" becomes
        // "soa-infra". Any exception in that part is ignored, so a missing binding model does not
        // fail registration.
        ProviderConfigImpl config = (ProviderConfigImpl) service.getProviderInterceptorPipeline().getProcessor().getProviderConfig();
        config.setWSDLService(service.getWSDLService());
        config.setWSDLPort(service.getWSDLPort());
        config.setServiceInvocationInfo(getServiceInvocationInfo());
        
        try {
            DynamicEndpointNameHelper helper = service.getDynamicEndpointNameHelper();
            if (helper != null && helper instanceof CompositeEndpointNameHelper) {
                ProviderPort pport= config.getProviderPort();
                if (pport != null) {
                    if (pport.getWsBindingModel().getCompositeName() == null) {
                        pport.getWsBindingModel().setCompositeName(((CompositeEndpointNameHelper)helper).getCompositeName());
                    }
                    if ("default".equals(pport.getWsBindingModel().getApplicationName())) {
                        pport.getWsBindingModel().setApplicationName("soa-infra");
                    }                    
                }
            }    
        } catch (Exception e1) { //ignore
        }
    }
    
    private File getWSDLFile(String wsdlURL, String pathInfo) {
        ServletContext servletContext = (ServletContext)containerContext;
        DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
        File wsdlDir = deploymentAdapter.getDeploymentFile(servletContext, "WEB-INF/testpage");
        if (wsdlDir == null || !wsdlDir.exists()) {
          if (wsdlDir ==null || (! wsdlDir.mkdir())) {
            wsdlDir = deploymentAdapter.getDeploymentFile(servletContext, "WEB-INF");
          }
        }
        File endpointDir = new File(wsdlDir,
                                         pathInfo.startsWith("/") ? 
                                         pathInfo.substring(1).replace('*','_') : 
                                         pathInfo.replace('*','_'));
        
        if(!endpointDir.exists()) {
            if(!endpointDir.mkdirs()) {
                logger.warning("Unable to create path specific WSDL dir:" +  endpointDir.getAbsolutePath());                
            }
            else {
                wsdlDir = endpointDir;
            }
        }
        else {
            wsdlDir = endpointDir;
        }
        // The name runs from the last '/' on, with '?' replaced by '_'; File treats the leading
        // slash as relative to wsdlDir. A URI without any '/' makes substring(-1) throw.
        String fileName = wsdlURL.substring(wsdlURL.lastIndexOf("/")).replace('?','_');
        return new File(wsdlDir, fileName);
    }
    
    private QName getPortName(Definition definition, QName serviceQName, QName portQName, QName portTypeQName) {
        
	      // An explicit port name is returned as is. Otherwise the service must exist and have
	      // ports. With a port type, the result is the first port whose binding uses it, in the
	      // port type's namespace, or null if none does. Without a port type, the result is the
	      // first port in the service's port map, in the service's namespace.
	      QName portName = null;
	      if (portQName != null) {
	          portName = portQName;
	      }
	      else {
              if (serviceQName == null){
                  throw new ProviderException("No service name specified. Unable to determine a corresponding port name.");
              }

              Service service = definition.getService(serviceQName);
              if (service == null) {
                  throw new ProviderException("No service exists in the provided WSDL that contains a service with the given name " +
                  		serviceQName.toString() + ".  Unable to determine a corresponding port name.");
              }
              
              if (service.getPorts().size() <= 0) {
                  throw new ProviderException("Service " + serviceQName + " contains no ports.  Unable to register a service endpoint for given service");
              }
              
              if (portTypeQName != null) {                              	
	              Collection<Port> ports = service.getPorts().values();
	              Iterator iterator = ports.iterator();
	              while (iterator.hasNext()) {
	            	  Port port = (Port) iterator.next();
	                  if (port.getBinding().getPortType().getQName().equals(portTypeQName)) {
	                      portName = new QName(portTypeQName.getNamespaceURI(), port.getName());
	                      break;
	                  }
	              }
                            	
              } else {
                  portName = new QName(serviceQName.getNamespaceURI(), 
                            ((Port)service.getPorts().values().iterator().next()).getName());
              }
	      }
          return portName;
    }
    
    private QName getServiceName(Definition definition, QName serviceQName, QName portQName, QName portType) {
        
        // An explicit service name must exist in the WSDL. Otherwise the result is the first
        // service with a port of the given local name, else the first service with a port whose
        // binding uses the given port type, else the first service in the WSDL. The first two
        // cases throw when nothing matches, and a WSDL without services makes next() throw
        // NoSuchElementException.
        QName serviceName = null;
        if (serviceQName != null) {
            if (definition.getService(serviceQName) == null) {
                throw new ProviderException("No service " + serviceQName +
                                            " defined in the WSDL");
            }
            serviceName = serviceQName;
        } else {
            Service service = null;
            String portName = portQName != null ? portQName.getLocalPart() : null;
            Collection services;
            Iterator itor;
            services = definition.getAllServices().values();
            if (portName != null) {
                for (itor = services.iterator();
                     itor.hasNext() && serviceName == null;) {
                    service = (Service)itor.next();
                    if (service.getPort(portName) != null) {
                        serviceName = service.getQName();
                    }
                }
                if (serviceName == null) {
                    throw new ProviderException("No service exist in the supplied WSDL that defines a port with the given port name " +
                                                (portQName != null ? portQName.toString() : null));
                }
            } else if(portType != null) { //if portType was specified
                for (itor = services.iterator();
                        itor.hasNext() && serviceName == null;) {
                    service = (Service)itor.next();              
                      
                    Iterator ports = service.getPorts().values().iterator();
                    
                    // Within one service every port is checked, but the outer loop stops after the
                    // first service that matched.
                    while (ports.hasNext()) {
                        Port port = (Port)ports.next();
                        if (port.getBinding().getPortType().getQName().equals(portType)) {
                            serviceName = service.getQName();
                        }
                    }
                }
                if (serviceName == null) {
                    throw new ProviderException("No service exist in the supplied WSDL that defines a port with the given port type " +
                            (portType != null ? portType.toString() : null));
                }               
            }else {
                serviceName = ((Service)services.iterator().next()).getQName();
            }
                
        }
        
        if (serviceName == null && portQName != null) { //portQName was specified, use its local part with a "Service" suffix
            serviceName = new QName(portQName.getNamespaceURI(), portQName.getLocalPart() + "Service");
        }
        return serviceName;
    }

    public void addService(String pathInfo, DynamicService service) {
        // Stores a prepared entry under pathInfo exactly as given, with no pipeline creation,
        // policy binding, cluster propagation or local registration.
        if(pathInfo != null) {
            services.put(pathInfo, service);
        } else {
            throw new ProviderException("pathInfo can not be null");
        }
    }

    public void removeService(String pathInfo) {
        DynamicService service = null;
        logger.fine("removeService " + pathInfo);
        
        // The entry is removed under the slash-prefixed key and torn down. The cache calls use
        // pathInfo as passed, the same spelling addService registered them under, so callers
        // should pass the spelling they used when adding.
        String serviceKey = pathInfo.startsWith("/") ? pathInfo : "/"+pathInfo;             
        
        service = services.remove(serviceKey);
       
        removeService(service, serviceKey);
        if (service != null) {
            // The pipeline port's binding model is unmapped as an alias. Then the entry subject's
            // dynamic binding and, if still found, its ordinary binding are deregistered.
            PolicySubject ps = service.getWsBindingModel();
            ProviderInterceptorPipeline pipeline = service.getProviderInterceptorPipeline();
            PolicySubject alias = ((ProviderPort) pipeline.getProcessor().getEndpoint()).getWsBindingModel();
            PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
            synchronized (pcache) {
                pcache.unmapPolicyBindings(new DefaultPolicyBinding(alias), pathInfo);
                logger.fine("policyCache unmapped; " + alias);
                
                pcache.deregisterDynamicPolicyBinding(ps, pathInfo);           
                if (ps != null && pcache.lookupPolicyBinding(ps, pathInfo) != null)
                    pcache.deregisterPolicyBinding(ps, pathInfo);
                logger.fine("policyCache deregistered; " + ps + ", cache size=" + pcache.size());
            }
        }
    }
    
    private void removeService(DynamicService service, String pathInfo) {
        // MBeans are unregistered first; a failure there throws ProviderException and skips
        // cluster removal and local deregistration. Cluster removal failures only warn.
        if(service != null) {
            try {
                 service.getProviderInterceptorPipeline().unregisterProcessMBeans();
            }
            catch (Exception e) {
                throw new ProviderException(e);
            }
            if (getProperty("oracle.webservices.provider.propagateDynamicEndpoints").equalsIgnoreCase("true")) {
                try {
                    ProviderPlatformManager.getProviderPlatformAdapter().removeServiceFromCluster(
                        service.getProviderInterceptorPipeline().getProcessor(),
                        this.getProviderName(),
                        pathInfo);
                }
                catch (Exception e) {
                    ServerMessages.warningUnableToConfigureEndpointInCluster(e);
                }
            }
            deregisterLocalService(pathInfo);
        }
    }
    
    Set getRegisteredPathInfos() {
      // Read-only live view; keys appear and disappear as entries are added and removed.
      return Collections.unmodifiableSet(services.keySet());
    }
    
    public Iterator getProviderEndpointPaths() {
        return getRegisteredPathInfos().iterator();
    }
    
    protected DynamicService getService(String pathInfo) {
        DynamicService service = null;
        // Looks up pathInfo as given; null yields null.
        if(pathInfo != null) {
            Object obj = services.get(pathInfo);
            if(obj != null) {
                service = (DynamicService)obj;
            }
        }
        return service;
    }

    protected Collection<DynamicService> listServices() {
        // Live view of the map's values.
        return services.values();
    }    
    
    public boolean containsProperty(String name) {
        // Also true for names present only in the defaults, because getProperty searches them.
        return properties.getProperty(name) != null;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public Iterator getPropertyNames() {
        // Properties.keySet lists own entries only, so the two defaults are not included until
        // they are set explicitly.
        return properties.keySet().iterator();
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    void setProviderName(String provName) {
        this.provName = provName;
    }

    void setWSDLLocation(String wsdlLocation) {
        this.wsdlLocation = wsdlLocation;
    }

    public void setWSDLURL(URL wsdlURL) {
        this.wsdlURL = wsdlURL;
    }
    
    void setWSDLService(QName wsdlService) {
        this.wsdlService = wsdlService;
    }

    void setWSDLPort(QName wsdlPort) {
        this.wsdlPort = wsdlPort;
    }

    void setContainerContext(Object context) {
        this.containerContext = context;
    }
    
    public boolean isStreamRequestAttachments() {
        return streamRequestAttachments;
    }

    public void setStreamRequestAttachments(boolean streamRequestAttachments) {
        this.streamRequestAttachments = streamRequestAttachments;
    }
    
    public boolean isStreamRequestAttachments(String pathInfo) {
        // The entry's flag wins; a path without an entry gets the configuration-level flag.
        DynamicService dynamicService = getService(pathInfo);
        if(dynamicService != null) {
            return dynamicService.isStreamRequestAttachments();
        }        
        return streamRequestAttachments;
    }

    public void setStreamRequestAttachments(String pathInfo, boolean streamRequestAttachments) {
        // A path without an entry is ignored, and the configuration-level flag is left unchanged.
        DynamicService dynamicService = getService(pathInfo);
        if(dynamicService != null) {
            dynamicService.setStreamRequestAttachments(streamRequestAttachments);
        }
    }    

    
    public boolean isStreamResponseAttachments() {
         return streamResponseAttachments;
    }
    
    public void setStreamResponseAttachments(boolean streamResponseAttachments) {
        this.streamResponseAttachments = streamResponseAttachments;
    }
    
    public boolean isStreamResponseAttachments(String pathInfo) {
        // Same fallback as the request variant: the entry's flag, else the configuration-level
        // flag.
        DynamicService dynamicService = getService(pathInfo);
        if(dynamicService != null) {
            return dynamicService.isStreamResponseAttachments();
        }        
        return streamResponseAttachments;
    }
    
    public void setStreamResponseAttachments(String pathInfo, boolean streamResponseAttachments) {
        DynamicService dynamicService = getService(pathInfo);
        if(dynamicService != null) {
            dynamicService.setStreamResponseAttachments(streamResponseAttachments);
        }
    }


    public boolean isMtomSupport() {
        return mtomSupport;
    }

    public void setMtomSupport(boolean mtom) {
        mtomSupport = mtom;
    }

    public boolean isMtomSupport(String pathInfo) {

        // The entry's flag, else the configuration-level MTOM setting.
        DynamicService dynamicService = getService(pathInfo);
        if(dynamicService != null) {
            return dynamicService.isMtomSupport();
        }        
        return mtomSupport;
    }

    public void setMtomSupport(String pathInfo, boolean mtom) {
        DynamicService dynamicService = getService(pathInfo);
        if(dynamicService != null) {
            dynamicService.setMtomSupport(mtom);
        }
    }
    
    public QName getWSDLPort(String pathInfo) {
        // Returns the entry's port, or the configuration-level port for paths without an entry.
        DynamicService service = getDynamicServiceEndpoint(pathInfo);
        QName wsdlPortQName = null;
        if(service != null) {
            wsdlPortQName = service.getWSDLPort();
        } else {
            wsdlPortQName = getWSDLPort();
        }
        return wsdlPortQName;
    } 
    
    public QName getWSDLService(String pathInfo) {
        DynamicService service = getDynamicServiceEndpoint(pathInfo);
        QName wsdlServiceQName = null;
        if(service != null) {
            wsdlServiceQName = service.getWSDLService();
        } else {
            wsdlServiceQName = getWSDLService();
        }
        return wsdlServiceQName;
    }
    
    public DynamicService getDynamicServiceEndpoint(String pathInfo) {
        DynamicService service = null;
        // Direct map lookup with the key as passed, with no slash normalization.
        if(pathInfo != null) {
            service = services.get(pathInfo);
        }
        return service;
    }

    public URL getWSDLURL(String pathInfo) {
        URL wsdlURL = null;
        // A path without an entry gets the configuration-level URL, which can be null.
        DynamicService service = getDynamicServiceEndpoint(pathInfo);
        if(service != null) {
            wsdlURL = service.getWSDLURL();
        } else {
            wsdlURL = this.wsdlURL;
        }
        return wsdlURL;
    }

    public Model getModel(String pathInfo)
            throws IOException, MddsException, WSDLException {
        return getModel(pathInfo, null);
    }
    
    public Model getModel(HttpServletRequest request, MddsErrorHandler errHandler, WebService webservice) throws IOException, MddsException,WSDLException {
    		// Without schema file mappings this defers to the path-based variant with the request.
    		// With mappings, the model is built from the path's WSDL using a locator made from the
    		// WSDL's base URI, the mappings and a relative WEB-INF/wsdl directory.
    		List<SchemaFileMapping> schemaFileMappings = null;
    		if(webservice != null) { 
    		    schemaFileMappings = webservice.getSchemaFileMappings();
    		}
    		if(schemaFileMappings == null) {
    	           return getModel(request.getPathInfo(), errHandler,request);
    		}
            
    	   Definition def = getWSDL(request.getPathInfo());
    	   File deploymentDirectory = null;
    	   try {            
            deploymentDirectory = 
                     PlatformAdapterManager.getInstance().getDeploymentAdapter().
                           getDeploymentDirectory((ServletContext)containerContext);
    	   } catch (Exception e) {
    	       e.printStackTrace();
    	   }
    	   
    	   return createMddsModel(errHandler, def, new MDSWsdlLocator(def.getDocumentBaseURI(),schemaFileMappings,new File("WEB-INF/wsdl")));
    }

    
    
    public Model getModel(String pathInfo, MddsErrorHandler errHandler)
            throws IOException, MddsException, WSDLException {
        return getModel(pathInfo, errHandler, (HttpServletRequest)null);
    }
    
    public Model getModel(String pathInfo, MddsErrorHandler errHandler, 
        HttpServletRequest request)
             throws IOException, MddsException, WSDLException {
        // For a registered path, the entry builds or returns its model under the entry's lock. Its
        // error handler replaces errHandler, and errors collected there become an MddsException
        // carrying their HTML. For other paths the WSDL from getWSDL is modelled with the caller's
        // handler. The model is kept only for REST GET requests on a REST-enabled path.
        Model model = null;
        DynamicService service = getDynamicServiceEndpoint(pathInfo);
        if(service != null) {
            ServiceInvocationInfo sInfo = getServiceInvocationInfo();
            boolean retainModel = false;
            if (sInfo != null && request != null && sInfo.isRestSupported(pathInfo) && sInfo.isRestGetRequest(request)) {
                retainModel = true; //keep the model cached for REST GET requests
            }
            synchronized (service) {
                model = service.getModel(retainModel);
                errHandler = service.getMddsErrorHandler();
                if(errHandler != null && errHandler instanceof MddsErrorHandlerImpl) {
                    if(((MddsErrorHandlerImpl)errHandler).hasErrors()) {
                        throw new MddsException(((MddsErrorHandlerImpl)errHandler).getAllErrorsHtml());
                    }
                }
            }
        } else {
            Definition def = getWSDL(pathInfo);
            model = createMddsModel(errHandler, def, null);

        }
        return model;
    }

    public Model createMddsModel(MddsErrorHandler errHandler, Definition def, WSDLLocator wsdlLocator)
    throws WSDLException, MddsException, IOException
    {
        // A fresh factory per call; the handler is attached only when given, and the locator is
        // passed through with the connection settings.
        MddsModelFactory modelFactory = new MddsModelFactoryImpl();
        if(errHandler != null) {
            modelFactory.setErrorHandler(errHandler);
        }
        return modelFactory.createModelFromWSDL(def, getConnectionConfig(), wsdlLocator);
    }
    
    
    public Definition getWSDL(String pathInfo) {
        return getWSDL(pathInfo,null);
    }
    
    public Definition getWSDL(String pathInfo, WSDLLocator wsdlLocator) {
        // A registered path returns its entry's Definition. Otherwise results are cached by the
        // fallback URL, so unregistered paths sharing that URL share one Definition, and
        // wsdlLocator matters only on the first load for that key.
        DynamicService service = getDynamicServiceEndpoint(pathInfo);
        if(service != null) {
            return service.getWSDL();
        } else {
            URL calculatedURL = getWSDLURL(pathInfo);
            
            String calculatedURLString = null;
            if(calculatedURL != null) {
                calculatedURLString = calculatedURL.toExternalForm();
            } else {
                calculatedURLString = NULL_WSDL_URL_KEY;
            }
            
            if((definitions != null) && 
                    (definitions.containsKey(calculatedURLString)))  {
                return definitions.get(calculatedURLString);
            } else {
                
                if(definitions == null) {
                    definitions = new HashMap();
                }
                
                Definition wsdl = doGetWSDL(calculatedURL, wsdlLocator);

                if(wsdl != null) {
                    definitions.put(calculatedURLString, wsdl);
                }
                return wsdl;
            }
        }
    }

    private Definition doGetWSDL(URL calculatedURL, WSDLLocator wsdlLocator) {
        // A read failure falls back to the provider port's generated WSDL and throws only when
        // that is also unavailable; a parse error always throws. A null read result also falls
        // back to the generated WSDL, and a returned DefinitionImpl gets the current schema
        // caching setting.
        Definition wsdl = null;
        try {
            wsdl = WSDLUtils.getWSDLDefinition(calculatedURL, false, getConnectionConfig(), wsdlLocator);
        }
        catch (IOException e) {
            if (providerPort != null)
                wsdl = providerPort.getGeneratedWSDL();
            
            if(wsdl == null) {
                throw new ProviderException(e);
            } 
        }
        catch (WSDLException e) {
            throw new ProviderException(e);
        }
        
        if(wsdl == null && providerPort != null) {
            wsdl = providerPort.getGeneratedWSDL();
        }
        if(wsdl != null && wsdl instanceof DefinitionImpl) {
            ((DefinitionImpl)wsdl).setUseSchemaCaching(getSchemaCachingEnabled());
        }
        return wsdl;
    }
    
    public void setProviderInterceptorPipeline(ProviderInterceptorPipeline providerInterceptorPipeline) {
        m_providerInterceptorPipeline = providerInterceptorPipeline;
    }
    
    public ProviderInterceptorPipeline getProviderInterceptorPipeline(String pathInfo) {
        // The entry's pipeline, or the configuration-level pipeline for paths without an entry.
        ProviderInterceptorPipeline pipeline = null;
         DynamicService service = getDynamicServiceEndpoint(pathInfo);
         if(service != null) {
             pipeline = service.getProviderInterceptorPipeline();
         } else {
             pipeline = m_providerInterceptorPipeline;
         }
        return pipeline;
    }
    
    public DatabindingStatisticsCollector getStatsCollector()
    {
        // A new collector wrapping the processor on each call.
        return new DatabindingStatsticsCollectorImpl(this.processor);
    }

    public DynamicEndpointNameHelper getDynamicEndpointNameHelper(
            String pathInfo, String portName) {
        // A registered path returns its stored helper, which can be null. Otherwise a composite
        // helper is made only for the "fabric" module of "soa-infra", and every other case returns
        // null.
        DynamicEndpointNameHelper helper = null;
        DynamicService service = getDynamicServiceEndpoint(pathInfo);
        if (service != null) {
            helper = service.getDynamicEndpointNameHelper();
        } else {
            ProviderPlatformAdapter platformAdapter = ProviderPlatformManager.getProviderPlatformAdapter();
            if (platformAdapter.getModuleName(this).equals("fabric")
                    && platformAdapter.getApplicationName(this).equals("soa-infra")) {
                helper = new CompositeEndpointNameHelper(pathInfo, portName);
            }
        }
        return helper;
    }  
    
    public ProviderPort getProviderPort() {
        return providerPort;
    }

    public void setProviderPort(ProviderPort providerPort) {
        // Also takes the provider name and WSDL file location from the port, so the port and its
        // description must be non-null.
        this.providerPort = providerPort;
        setProviderName(providerPort.getProviderName());    
        setWSDLLocation(providerPort.getProviderDescription().getWsdlFileLocation());
    }
    
    protected void setProviderPort(ProviderPort providerPort, QName serviceQName, QName portQName) {
        // Also sets the configuration-level service and port names used as per-path fallbacks.
        setProviderPort(providerPort);    
        setWSDLService(serviceQName);
        setWSDLPort(portQName);
    }
    

    /**
     * By default this value is null.
     */
    public ServiceInvocationInfo getServiceInvocationInfo() {
        return svcInvocationInfo;
    }

    /**
     * Set the ServiceInvocationInfo.
     */
    public void setServiceInvocationInfo(ServiceInvocationInfo svcInvocationInfo) {
        this.svcInvocationInfo = svcInvocationInfo;
    }

    public ConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    public void setConnectionConfig(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }


    /**
     * Per-path endpoint state: the WSDL Definition, resolved names and URL, pipeline, policy
     * subject or raw policy, attachment and MTOM flags, and a model built on demand. As an inner
     * class it reads the enclosing configuration's connection settings when building its model.
     * Policy events it receives are passed, together with its DISI endpoint, to a new
     * WSMChangeEventHandler.
     */
    public class DynamicService implements IEventListener {
    
        /**
         * Holds the policy only when it was neither a PolicySubject nor a ResourcePattern.
         */
        private Object policy;          
        /**
         * Subject registered in the policy cache for this entry; removeService and cleanUp
         * deregister it.
         */
        private PolicySubject policySubject;
        private QName wsdlPort;
        private QName wsdlService;
        private URL wsdlURL;
        private ProviderInterceptorPipeline providerInterceptorPipeline;
        private DynamicEndpointNameHelper nameHelper;
        private Definition m_wsdl;
        private boolean streamRequestAttachments = false;
        private boolean streamResponseAttachments = false;
        private String pathInfo; 
        private boolean mtomSupport = false;
        /**
         * Set only when a model was requested with retainModel true; every later call returns it.
         */
        private Model model;
        private MddsErrorHandler errorHandler;
        /**
         * Backing field shared by getEndpoint/setEndpoint and getWSEndpoint/setWSEndpoint.
         */
        private WSEndpoint endpoint=null;
        /**
         * Set by addService only when DISI is in use. It is null otherwise and is handed to event
         * handling as it is.
         */
        private DISIEndpoint disiEndpoint=null;  
        
        public DISIEndpoint getDisiEndpoint()
        {
            return disiEndpoint;
        }

        public void setDisiEndpoint (DISIEndpoint disiEndpoint)
        {
            this.disiEndpoint = disiEndpoint;
        }

        
        public WSEndpoint getEndpoint() 
        {
            return endpoint; 
        }
        
        public void setEndpoint(WSEndpoint endpoint) 
        {
            this.endpoint=endpoint; 
        }

        public void setWSDLService(QName service) {
            this.wsdlService = service; 
        }

        public void setWSDLPort(QName wsdlPort) {
            this.wsdlPort = wsdlPort;            
        }
        
        public void setWSDLURL(URL wsdlURL){
            this.wsdlURL = wsdlURL;
        }
        
        public void setPolicy(Object policy) {
            this.policy = policy;            
        }

        public QName getWSDLService() {
            return wsdlService;            
        }        

        public QName getWSDLPort() {
            return wsdlPort;                        
        }
        
        public URL getWSDLURL() {
            return wsdlURL;
        }

        public void setWsBindingModelProvider(PolicySubject policySubject, String pathInfo) {            
            this.policySubject = policySubject;
            this.pathInfo = pathInfo;
        }
        
        public PolicySubject getWsBindingModel() {
            return policySubject;            
        }

        public Object getPolicy() {
            return policy;            
        }

        public void setProviderInterceptorPipeline(ProviderInterceptorPipeline providerInterceptorPipeline) {
            this.providerInterceptorPipeline = providerInterceptorPipeline;            
        }

        public ProviderInterceptorPipeline getProviderInterceptorPipeline() {
            return providerInterceptorPipeline;            
        }        
        
        public void setDynamicEndpointNameHelper(DynamicEndpointNameHelper helper){
            this.nameHelper = helper;
        }
        
        public DynamicEndpointNameHelper getDynamicEndpointNameHelper(){
            return nameHelper ;
        }
        
        public void setWSDL(Definition wsdl) throws IOException, MddsException, WSDLException{ 
            // Only assigns the Definition; a model retained earlier stays and still reflects the
            // previous WSDL.
            this.m_wsdl = wsdl;
        }        
        
        public Model getModel() {
            // Never retains the model. Checked exceptions are wrapped in RuntimeException, and
            // runtime ones pass through.
            try {
                return getModel(false);
            }
            catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                else {
                    throw new RuntimeException (e);
                }
            }
        }
        

        /**
         * @param retainModel retain the model for future use or release it. 
         */
        synchronized Model getModel(boolean retainModel) throws IOException, MddsException, WSDLException {
            // A retained model is returned directly; otherwise a new model and a new error handler
            // are built on each call. Example: a call with false builds and drops a model, a later
            // call with true builds one and keeps it, and every call after that returns the kept
            // one. Without a WSDL the result is null.
            if (model != null){
                return model;
            }
            
            Model localModel = null;
            if (m_wsdl != null) {
                MddsModelFactory modelFactory = new MddsModelFactoryImpl();
                // Replaced on each build, so getMddsErrorHandler reports the errors of the latest
                // build; the outer getModel reads it under the same lock.
                errorHandler = new MddsErrorHandlerImpl();
                modelFactory.setErrorHandler(errorHandler);
                localModel = modelFactory.createModelFromWSDL(m_wsdl,getConnectionConfig());
            }
            if (retainModel){
                model = localModel;
            }
            return localModel;
        }       
        
        public MddsErrorHandler getMddsErrorHandler() {
            return errorHandler;
        }

        public Definition getWSDL() {
            return m_wsdl;
        }

        public boolean isStreamRequestAttachments() {
            return streamRequestAttachments;
        }

        public void setStreamRequestAttachments(boolean streamRequestAttachments) {
            this.streamRequestAttachments = streamRequestAttachments;
        }

        public void setMtomSupport(boolean mtom) {
            this.mtomSupport = mtom;
        }

        public boolean isMtomSupport() {
            return this.mtomSupport;
        }    
        
        public boolean isStreamResponseAttachments() {
            return streamResponseAttachments;
        }

        public void setStreamResponseAttachments(boolean streamResponseAttachments) {
            this.streamResponseAttachments = streamResponseAttachments;
        }
        
        public WSEndpoint getWSEndpoint() {
            return endpoint;
        }
        
        public void setWSEndpoint(WSEndpoint endpoint) {
            this.endpoint = endpoint;
        }

        // Event handler from policy framework. 
        public void handleEvent(Event event) {
            // Logs under the package's logger at INFO before passing the event on.
            Logger logger = Logger.getLogger(this.getClass().getPackage().getName());
            if (logger.isLoggable(Level.INFO)) {
                logger.info("Received Event: " + event.toString());
            }
            WSMChangeEventHandler eventHandler = new WSMChangeEventHandler();        
            eventHandler.process(event, disiEndpoint);
            
        }
        
        public void policySetChanged(PolicySetChangedEvent event) {
            // Same handling as handleEvent, for policy-set changes.
            WSMChangeEventHandler eventHandler = new WSMChangeEventHandler();            
            eventHandler.process(event, disiEndpoint);
        }
        
    }
    
    public void cleanUp() {
        // Clears own properties, while the defaults remain. Then, under the cache lock, each entry
        // is removed and torn down, and its subject's dynamic and then ordinary binding are
        // deregistered when found. Finally the provider port's subject is deregistered: the
        // dynamic binding by the port's path, the ordinary binding by subject alone. A
        // ProviderException from MBean unregistration ends the loop and leaves later entries in
        // the map.
        properties.clear();
        PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
        synchronized (pcache) {
            for (Iterator<String> iter = services.keySet().iterator(); iter.hasNext();)  {
                String pathInfo = iter.next();
                final DynamicService service = services.get(pathInfo);    
                // Removal through the key iterator is supported by ConcurrentHashMap and drops the
                // entry before it is torn down.
                iter.remove();
                removeService(service, pathInfo);
                
                PolicySubject ps = service.getWsBindingModel();
                if (ps != null) {
                    if (pcache.lookupPolicyBinding(ps,pathInfo) != null) {
                        pcache.deregisterDynamicPolicyBinding(ps, pathInfo);
                    }                    
                    // The lookup is repeated after the dynamic deregistration, because an ordinary
                    // binding can still be found for the path.
                    if (pcache.lookupPolicyBinding(ps,pathInfo) != null) {
                        pcache.deregisterPolicyBinding(ps, pathInfo);
                    }
                }                
            }
            // Empties the map of any key the weakly consistent iteration did not visit.
            services.clear();
            ProviderPort port = getProviderPort();
            if (port != null) {
                PolicySubject ps = port.getWsBindingModel();
                if (ps != null) {
                    if (pcache.lookupPolicyBinding(ps,port.getPathInfo()) != null) {
                        pcache.deregisterDynamicPolicyBinding(ps, port.getPathInfo());                        
                    }
                    if (pcache.lookupPolicyBinding(ps) != null) {
                        pcache.deregisterPolicyBinding(ps);                        
                    }                    
                }                
            }                        
        }
    }    
    
}
