/*
 * Runs a message-level provider endpoint for a configured port and carries each request through
 * interceptor chains, the provider and statistics. The port must be set with setEndpoint before
 * init. init then binds the port's settings into the ProviderConfig, puts a new policy binding for
 * the port's path into the policy cache, creates the Provider by reflection, checks the WSDL
 * service and port settings for every dynamic path and for the default path, sets the SOAP
 * version, and sets up management. For each request, the interceptor request chain,
 * doRequestProcessingPhaseTwo and the response or fault chain each look up the processor for the
 * request's path info and wrap their work in setupExecutionContext and resetExecutionContext.
 * Operations are identified from a cached ID, the SOAPAction, a lone operation, or the first body
 * element, and the result is cached in the message context.
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.api.disi.DISIEndpoint;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLStreamException;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.fabric.util.XMLUtil;
import oracle.integration.platform.common.mgmt.DefaultPolicyBinding;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.WebServiceException;
import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.j2ee.ws.common.mgmt.util.LegacyInterceptorConfigOperationResolverAdapter;
import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.j2ee.ws.server.EndpointNotRunningException;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.management.AbstractProviderInterceptorPipeline;
import oracle.j2ee.ws.server.provider.management.ProviderInterceptorPipelineManager;
import oracle.j2ee.ws.server.tube.ServerTubeUtils;
import oracle.webservices.ServiceInvocationInfo;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.WebServiceOperationInfo;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.portability.ProviderPlatformStatisticsAdapter;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.Provider;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;
import oracle.webservices.provider.ProviderProcessorInfo;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ProviderProcessor extends WebServiceProcessor implements ProviderProcessorInfo {

    /**
     * Logs at INFO when looking up a path's processor, or building the legacy operation resolver,
     * fails inside an interceptor chain; the chain still runs after the log.
     */
    private static Logger logger = Logger.getLogger(ProviderProcessor.class.getName());
    
    /**
     * Created on demand by initProvider. It is cleared by destroy and after a failed validation,
     * and getProvider creates it again when it is null.
     */
    private Provider provider;
    
    /**
     * Created in the constructor as a ProviderConfigImpl, and the many casts to ProviderConfigImpl
     * rely on that. destroy sets it to null, so methods that read it fail with a
     * NullPointerException after destroy.
     */
    private ProviderConfig providerConfig;
    
    /**
     * Set only by setEndpoint. init and the management setup dereference it, so it must be set
     * before init runs.
     */
    private ProviderPort port;
    
    /**
     * Key under which the interceptor message context holds the provider-facing MessageContext.
     * getPathInfo and the chain methods read "transport.http.pathInfo" from that object, so every
     * request path expects it to be present.
     */
    public static final String PROVIDER_MESSAGE_CONTEXT = "PROVIDER_MSG_CTX";
    
    /**
     * When true, doRequestProcessingPhaseTwo records request start, stop and abort through the
     * provider statistics adapter. recordStart sets it to false when it gets an mbean, and the
     * superclass then records instead. recordStop, recordAbort and phase two read whatever value
     * the latest recordStart call left.
     */
    boolean useProviderCounter = true;
    
    /**
     * Property key that doEndpointProcessing uses to hand the request URI to the provider context.
     */
    private static final String REQUSTURI="ws.lazyloading.requesturi";
    
    /**
     * Property key that doEndpointProcessing uses to hand the user principal name to the provider
     * context.
     */
    private static final String USERPRINCIPALNAME="ws.lazyloading.userprincipalname";
    
    
    
    /**
     * Gives the new config a back-reference to this processor, so the config can reach the
     * processor from its own side.
     */
    public ProviderProcessor() {
        providerConfig = new ProviderConfigImpl();
        ((ProviderConfigImpl)providerConfig).setProviderProcessor(this);
    }
    
    /**
     * Runs the no-argument constructor first, so the config exists before the application and
     * module names are stored as its properties.
     */
    public ProviderProcessor(String appName, String moduleName) {
        this();
        providerConfig.setProperty("ws.provider.app.name", appName);
        providerConfig.setProperty("ws.provider.module.name", moduleName);
    }
    
    /**
     * Order matters. The config has to hold the port and the resolved service and port names
     * before the policy lookup and the provider can use them, and the provider is created only
     * after the policy binding is registered. Validation runs last because it reads the dynamic
     * paths the config now knows.
     */
    public void init() throws Exception {
        
        initproviderConfig(port);
        
        // register this port with the policy cache before the provider is created
        registerPortWithPolicyCache();
        initProvider();
        
        // If validation fails, destroy releases the provider and nulls the config, so this
        // instance cannot be used again after a failed init; the exception is still rethrown to
        // the caller.
        try {
            doValidations();
        } catch (Exception e) {
            destroy();
            provider = null;
            throw e;
        }
        
        // Only the SOAP 1.1 and SOAP 1.2 styles change the SOAP version. Any other SOAP style
        // leaves the version the superclass already holds.
        if (port.getEnvelopingStyle().isSOAP()) {
            if (MessageEnvelopingStyle.SOAP12.equals(port.getEnvelopingStyle())) {
                setSOAPVersion(SOAPVersion.SOAP_12);
            } else if  (MessageEnvelopingStyle.SOAP11.equals(port.getEnvelopingStyle())) {
                setSOAPVersion(SOAPVersion.SOAP_11);
            }
        }
        
        // Any failure while setting up management comes back out of init as a ProviderException.
        configureProviderManagement();
    }

    /**
     * Finds the policy path for the port. When the port has no path info, the platform adapter
     * derives it from the servlet link, or from the EJB link for an EJB-backed port that has no
     * servlet link. The policy subject is the binding model for that path, or the port's default
     * model when there is none for the path.
     */
    private void registerPortWithPolicyCache() {
        String pathInfo = port.getPathInfo();
        if (pathInfo == null) {
            // resolve the path info from the servlet link, or the ejb link for EJB endpoints
            ProviderPlatformAdapter platformAdapter = ProviderPlatformManager.getProviderPlatformAdapter();
            String link = port.getServletLink();
            if (port.implementedByEjbComponent() && link == null) {
                link = port.getEjbLink();
            }
            pathInfo = platformAdapter.getPathInfo(getProviderConfig(), link);
        }
        PolicySubject subject;
        
        subject = port.getWsBindingModel(pathInfo);
        
        if (subject == null) {
            // fall back to the port's default binding model
            subject = port.getWsBindingModel();
        }
        
        PolicyBinding pb = null;
        PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
        // The lock on the shared cache makes the lookup, removal and new registration one step for
        // any code that also locks the cache. Example: calling init again for the same subject and
        // path removes the old binding before the new one goes in, so the cache never holds two
        // bindings for the pair.
        synchronized (pcache) {
            pb = pcache.lookupPolicyBinding(subject, pathInfo);
            
            if (pb != null) {
                pcache.deregisterPolicyBinding(subject, pathInfo);
            }
            
            // A new DefaultPolicyBinding is registered every time, even when an existing binding
            // was just removed, so the cache entry always points at this port.
            pb = new DefaultPolicyBinding();
            ((DefaultPolicyBinding)pb).setSubject(subject);
            pcache.registerPolicyBinding(pb, pathInfo, port, true);
        }
    }
    
    /**
     * Must be called before init, canPublishWSDL and the other methods that read the port.
     */
    public void setEndpoint(ProviderPort pPort) {
        port = pPort;
    }
    
    public WebServiceEndpointInfo getEndpoint() {
        return port;
    }
    
    /**
     * Returns null when no WebService can be reached from the endpoint (see getWebService).
     */
    public List<SchemaFileMapping> getSchemaFileMappings() {
        WebService ws = getWebService();
        if (ws != null) {
            return ws.getSchemaFileMappings();
        }
        return null;
    }
    
    /**
     * Yields a WebService only when the endpoint is a ProviderPort that has a WebServiceEndpoint;
     * otherwise it returns null.
     */
    WebService getWebService() {
        WebService webService = null;
        WebServiceEndpointInfo wseInfo = getEndpoint();
        if (wseInfo instanceof ProviderPort) {
            WebServiceEndpoint webServiceEndpoint = ((ProviderPort)wseInfo).getWebServiceEndpoint();
            if (webServiceEndpoint != null) {
                webService = webServiceEndpoint.getWebService();
            }
        }
        return webService;
    }
    
    /**
     * Resolves the processor for the request's path. When no pipeline exists for that path,
     * getProviderProcessor returns null and the call on it throws. That exception is caught, like
     * any other here, and the method returns null.
     */
    public WebServiceEndpointInfo getEndpoint(ProcessorContext processorContext) {
        try {
            ProviderProcessor processor = getProviderProcessor(getPathInfo(processorContext));
            return processor.getEndpoint();
        } catch(Exception ex) {
            return null;
        }
    }
    
    /**
     * A dynamic service registered for the request's path supplies its own DISI endpoint.
     * Otherwise every path shares one default endpoint, created on the first call and held in the
     * inherited disiEndpoint field. The method is synchronized, so that endpoint is created only
     * once per processor.
     */
    public synchronized DISIEndpoint getDisiEndpoint(ProcessorContext processorContext, HttpServletRequest request) throws IOException, SAXException, XMLStreamException, WSDLException {
        DISIEndpoint endpoint = null;
        String pathInfo = (String)(((MessageContext)processorContext.getMessageContext().getProperty(ProviderProcessor.PROVIDER_MESSAGE_CONTEXT)).getProperty("transport.http.pathInfo"));
        ProviderConfigImpl.DynamicService dynamicService = ((ProviderConfigImpl)providerConfig).getDynamicServiceEndpoint(pathInfo);
        if (dynamicService != null) {
            endpoint = dynamicService.getDisiEndpoint();
            assert endpoint != null; // we shouldn't end up with no DISI endpoint
        }
       
        if (endpoint == null) {
            if (disiEndpoint == null) {
                // The path info and servlet context of the first request without a dynamic service
                // are used to build the shared endpoint; later requests reuse it whatever their
                // own path is. With a request present, getSession() creates an HTTP session if
                // none exists yet.
                disiEndpoint = ServerTubeUtils.createDisiEndpoint(providerConfig, pathInfo, request == null ? null : request.getSession().getServletContext(), this);
            }
            endpoint = disiEndpoint;
        } 
        
        return endpoint;
    }
    
    public ProviderConfig getProviderConfig() {
        return providerConfig;
    }
    
    /**
     * The class named by the port is loaded and initialized through the thread's context class
     * loader, so it must be visible there and have an accessible no-argument constructor.
     * Reflection errors, and any exception from provider.init, go straight to the caller.
     */
    private void initProvider() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        provider = (Provider)Class.forName(port.getImplementationClassName(), true,
                                  Thread.currentThread().getContextClassLoader()).newInstance();
        provider.init(providerConfig);
    }
    
    protected void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Creates the provider on first use. The recursive call then returns the instance that
     * initProvider just stored, because newInstance never yields null.
     */
    protected Provider getProvider() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (provider != null)
            return provider;
        initProvider();
        return getProvider();
    }
    
    /**
     * Links the config and the port in both directions. The service and port names are resolved
     * first, and they can fall back to reading the WSDL.
     */
    private void initproviderConfig(ProviderPort pPort) throws WSDLException , IOException {
        pPort.setProviderConfig(providerConfig);
        ((ProviderConfigImpl)providerConfig).setProviderPort(pPort, getServiceQName(pPort), getPortQName(pPort));
       
        //Copy ProviderDescription properties
        Iterator itr = pPort.getProviderDescription().getPropertyNames();
        while (itr.hasNext()) {
            String apName = (String)itr.next();
            providerConfig.setProperty(apName, pPort.getProviderDescription().getProperty(apName));
        }
        
        // Port properties are copied after the provider-description properties, so when both
        // define the same name the port's value wins. Example: a name set to "a" in the
        // description and to "b" on the port ends up as "b" in the config.
        itr = pPort.getPropertyNames();
        while (itr.hasNext()) {
            String apName = (String)itr.next();
            providerConfig.setProperty(apName, pPort.getProperty(apName));
        }
        
    }

    /**
     * When the description names no service, the first service in the WSDL's service map, in
     * iteration order, is used and stored back on the description, so later calls skip the WSDL. A
     * WSDL without services makes next() throw NoSuchElementException.
     */
    private QName getServiceQName(ProviderPort pPort) throws IOException, WSDLException {
        QName serviceName = pPort.getProviderDescription().getService();
        if (serviceName == null) {
            Definition definition =  getDefinition(pPort.getPathInfo());
            if (definition != null) {
                Service service = (Service)definition.getAllServices().values().iterator().next();
                serviceName = service.getQName();
                pPort.getProviderDescription().setService(serviceName);
            }
        }
        return serviceName;
    }
    
    /**
     * Looks first at the WSDL the config holds for the path, then at the service invocation info.
     * It returns null when neither has a definition.
     */
    protected Definition getDefinition(String pathInfo) throws IOException, WSDLException {
        Definition definition = providerConfig.getWSDL(pathInfo);
        if (definition == null) {
            ServiceInvocationInfo info = providerConfig.getServiceInvocationInfo();
            if (info != null) {
                definition = info.getDefinition(pathInfo);
            }
        }
        return definition;
    }
    
    /**
     * When the port has no name, the first service's ports are searched by the provider's name,
     * and the first port in map order is the fallback. The QName takes the service's namespace and
     * is stored on the port through setWsdlPort.
     */
    private QName getPortQName(ProviderPort pPort) throws IOException, WSDLException {
         QName portName = pPort.getPortName();
         if (portName == null) {
             Definition definition = getDefinition(pPort.getPathInfo());
             if (definition != null) {
                  Service service = (Service)definition.getAllServices().values().iterator().next();
                  Map ports = service.getPorts();
                  Port pt = (Port)ports.get(pPort.getProviderName());
                  if (pt == null)
                        pt = (Port)ports.values().iterator().next();
                  portName =  new QName(service.getQName().getNamespaceURI(), pt.getName());
                  pPort.setWsdlPort(portName);
             }
         }
         return portName;
    }
    
    /**
     * Does nothing with the WSDL when there is none, but the management MBean is still registered.
     * Every exception, runtime ones included, is wrapped in ProviderException, since all the catch
     * clauses do the same thing.
     */
    private void configureProviderManagement() {
        try {
            Definition definition = getDefinition(port.getPathInfo());

            if (definition != null) {
                Binding binding = definition.getService(getServiceQName(port)).getPort(getPortName(definition)).getBinding();
                port.setBinding(binding.getQName());
                port.setPortTypeName(binding.getPortType().getQName());
                // Without DISI and with a ProviderConfigImpl, the interceptor pipeline for this
                // port is built and stored in the config; getProviderProcessor and the chain
                // methods look it up later by path.
                if (!isUseDisi() && providerConfig instanceof ProviderConfigImpl) {
                    ((ProviderConfigImpl) providerConfig).setProviderInterceptorPipeline(
                            ProviderInterceptorPipelineManager.getInstance().createProviderInterceptorPipeline(getPortId(definition, port.getPathInfo()), this, definition));
                } else {
                    // Without the pipeline, the port's operations (which WS-Addressing matches
                    // messages against) are added here.
                    AbstractProviderInterceptorPipeline.addOperationsToEndpoint(definition, port);
                }
            }
            registerProviderEndpointManagementMBean();
        } catch (WSDLException e) {
            throw new ProviderException(e);
        } catch (IOException e) {
            throw new ProviderException(e);
        } catch (InstanceAlreadyExistsException e) {
            throw new ProviderException(e);
        } catch (Exception e) {
            throw new ProviderException(e);
        }
	
    }

    /**
     * Register the ProviderEndpointMBean for this endpoint in
     * the MBeanServer.
     */
    public void registerProviderEndpointManagementMBean()  throws Exception {
        // Hands this processor to the platform adapter for MBean registration; the exceptions it
        // throws are wrapped by configureProviderManagement.
        ProviderPlatformManager.getProviderPlatformAdapter().registerProviderEndpointMBean(this);
    }
    
    /**
     * Builds the management identity from the application, module, service, port and path. The
     * service and port names come from the endpoint, or from the WSDL when the endpoint lacks
     * them.
     */
    private PortId getPortId(Definition definition, String pathInfo) {
        PortId portId = new PortId(getAppName(), getModuleName(),
                            getServiceName(definition),
                            getPortName(definition),
                            false, pathInfo);
        return portId;
    }
    
    /**
     * Uses only the local part of the port QName, so a null port name throws. In
     * executeInterceptorRequestChain that exception is caught and logged.
     */
    private PortId getPortId(QName serviceName, QName portName, String pathInfo) {
        PortId portId = new PortId(getAppName(), getModuleName(),
                            serviceName, portName.getLocalPart(),
                            false, pathInfo);
        return portId;
    }
    
    /**
     * Uses the endpoint's own port name when it has one; otherwise it takes the first port of the
     * first service in the WSDL.
     */
    private String getPortName(Definition definition) {
        String portName = null;
        QName portQName = getEndpoint().getPortName();
        if (portQName != null)
            portName = portQName.getLocalPart();
        else {
            Service service = (Service)definition.getAllServices().values().iterator().next();
            Port pt = ( Port)service.getPorts().values().iterator().next();
            portName = pt.getName();
        }
        return portName;
    }
    
    /**
     * Stores the service name taken from the WSDL back on the endpoint, so later calls return it
     * without reading the WSDL. The cast always holds, because getEndpoint returns the
     * ProviderPort field.
     */
    private QName getServiceName(Definition definition) {
        QName serviceName = getEndpoint().getWebServiceQName();
        if (serviceName == null) {
            Service service =(Service)definition.getAllServices().values().iterator().next();
            serviceName = service.getQName();
            ((ProviderPort)getEndpoint()).setWebServiceName(serviceName);
        }
        return serviceName;
    }
    
    /**
     * Checks each dynamic endpoint path, then the default path (null). The first failure stops the
     * loop and aborts init.
     */
    private void doValidations() throws WebServiceException, IOException, WSDLException  {
        Iterator pathIterator = providerConfig.getProviderEndpointPaths();
        while (pathIterator.hasNext()) {
            validateWSDL((String)pathIterator.next());
        }
        validateWSDL(null);
    }
    
    /**
     * Cases: with a WSDL and a configured service, that service must exist, and a configured port
     * must exist inside it. With a WSDL and only a port, that port is looked up across all
     * services. Without a WSDL, configuring either a service or a port is an error. With a WSDL
     * and neither setting, nothing is checked.
     */
    private void validateWSDL(String pathInfo) throws WebServiceException, IOException, WSDLException {
        Definition definition = getDefinition(pathInfo);
        URL wsdlURL = providerConfig.getWSDLURL(pathInfo);
  
        //check static wsdl here
        if (definition != null) {
            Port pt = null;
            QName serviceName = providerConfig.getWSDLService(pathInfo);
            if (serviceName != null) {
                Service service;
                if ((service = definition.getService(serviceName)) == null)
                    throw new WebServiceException("wsdl-service-name : " + serviceName + 
                                                  " could not be found inside static wsdl" +
                                                  wsdlURL, "Server", 
                                                  "wsdl-service-name : " + serviceName + 
                                                   " could not be found inside  wsdl " + 
                                                  wsdlURL);
                QName portQName;
                if ((portQName = providerConfig.getWSDLPort(pathInfo)) != null) {
                    // Only the local part of the configured port QName is matched, so its
                    // namespace is ignored.
                    pt = service.getPort(portQName.getLocalPart());
                    
                    if (pt == null)
                        throw new WebServiceException("wsdl-port : " + portQName + " could not be found inside static wsdl" +
                                                      wsdlURL, "Server", 
                                                      "wsdl-port : " + portQName + 
                                                       " could not be found inside wsdl " + 
                                                      wsdlURL);
                }
            }
            else {
                //if wsdl-service not specified then iterate through all the
                //services in the wsdl and get the port binding. Check if the 
                //wsdl-port specified is correct.
                
                QName portQName = providerConfig.getWSDLPort(pathInfo);
                boolean exists= false;
                pt = null;
                if (portQName != null) {
                    // The first service in map order that has a port with that local name is taken
                    // as the service, and is recorded for the dynamic path or for the default
                    // config. Example: a port "P" that exists in both S1 and S2 is resolved to
                    // whichever of the two the map iterates first.
                    Iterator serviceIt = definition.getAllServices().entrySet().iterator();
                    while (serviceIt.hasNext()) {
                        java.util.Map.Entry serviceEntry = (java.util.Map.Entry)serviceIt.next();
                        Service service = (Service)serviceEntry.getValue();
                        if ((pt = service.getPort(providerConfig.getWSDLPort(pathInfo).getLocalPart())) != null) {
                            if (pathInfo != null) {
                                ProviderConfigImpl.DynamicService serviceI = 
                                    ((ProviderConfigImpl)providerConfig).getDynamicServiceEndpoint(pathInfo);
                                serviceI.setWSDLService(service.getQName());
                                ((ProviderConfigImpl)providerConfig).addService(pathInfo, serviceI);
                            }
                            else
                                ((ProviderConfigImpl)providerConfig).setWSDLService(service.getQName());
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        throw new WebServiceException("wsdl-port : " + portQName + " could not be found inside  wsdl" +
                                                      wsdlURL, "Server", 
                                                      "wsdl-port : " + portQName + 
                                                       " could not be found inside wsdl " + 
                                                      wsdlURL);
                    }
                    else {
                        return;
                    }
                }
            }
        }
        else {
            // A service or port setting is meaningless without a WSDL to check it against, so
            // either setting alone is rejected.
            if ((providerConfig.getWSDLPort(pathInfo) != null) || (providerConfig.getWSDLService(pathInfo) != null)) {
                throw new WebServiceException("wsdl location (wsdl-file) should be " +
                                                "specified if either a wsdl-port or "  + 
                                                "wsdl-service-name is specified", "Server", 
                                                 "wsdl location (wsdl-file) should be " + 
                                                  "specified if either a wsdl-port or "  +
                                                  "wsdl-service-name is specified ");
            }
        }
    }
    
    /**
     * Status is ProcessorContext.OK for a normal reply, ProcessorContext.PARTIALRESPONSE when the
     * provider returns no message (the context message is cleared), and ProcessorContext.BADREQUEST
     * when the reply is a SOAP 1.2 Sender fault. The processor for the
     * request's path info gets the execution context. Request statistics are kept here only while
     * useProviderCounter is set.
     */
    public int doRequestProcessingPhaseTwo(ProcessorContext processorContext) throws Exception {
        int status = ProcessorContext.OK;
        long requestStatsToken = -1;
        long operationStatsToken = -1;
        Provider wsp = null;
        ProviderPlatformStatisticsAdapter statsAdapter = null;
        // Resolves the processor for the request's path. It is dereferenced before the try, so a
        // path with no pipeline fails here, before any statistics are recorded.
        ProviderProcessor processor = getProviderProcessor(getPathInfo(processorContext));
        WebServiceEndpointInfo endpoint = processor.getEndpoint();
        try {
            
            processor.setupExecutionContext();
            statsAdapter = getProviderPlatformAdapter().getStatisticsAdapter();
            
            // Request tokens start at -1 and are passed to the adapter only when the provider
            // counter is active (see useProviderCounter).
            if (useProviderCounter) {
                requestStatsToken = statsAdapter.recordRequestStart(endpoint, requestStatsToken);
            }
            
            try {
                // The provider comes from this instance whatever path matched; the path's
                // processor supplies only the endpoint, the execution context and the operation
                // lookups.
                wsp = getProvider();
            } catch (java.lang.ClassNotFoundException cnf) {
                // Reflection failures are turned into SOAPException, so callers see a SOAP-level
                // error rather than a reflection error.
                throw new SOAPException("provider class not found", cnf);
            } catch (java.lang.IllegalAccessException iae) {
                throw new SOAPException("provider cannot be instantiated", iae);
            } catch (java.lang.InstantiationException ite) {
                throw new SOAPException("provider cannot be instantiated", ite);
            }
            
            processorContext.getMessageContext().setProperty("oracle.j2ee.ws.runtime.url-pattern",
                    processorContext.getURLPattern());
            
            SOAPMessage reqMsg = processorContext.getMessageContext().getMessage();            
            MessageContext msgCtx = (MessageContext)processorContext.getMessageContext().getProperty(PROVIDER_MESSAGE_CONTEXT);
            Object pathInfo = msgCtx.getProperty("transport.http.pathInfo");
            
            // The request is schema-checked against the definition for its own path before the
            // provider sees it.
            Definition defn = getDefinition((String)pathInfo);
            schemaValidateContent(reqMsg,defn);
            
            SOAPMessage respMsg = null;
            
            try {
                //invoke provider
                operationStatsToken = statsAdapter.recordOperationStart(endpoint, processor.determineOperationQName(processorContext.getMessageContext()), operationStatsToken);
                
                respMsg =  invokeEndpointImplementation(processorContext, wsp);
                
                // reset values
                processor = getProviderProcessor(getPathInfo(processorContext));
                endpoint = processor.getEndpoint();
                
                statsAdapter.recordOperationStop(endpoint, processor.determineOperationQName(processorContext.getMessageContext()), operationStatsToken);
            } catch (Exception e) {
                // If the invocation threw, the endpoint and processor are still the ones resolved
                // before the call, so the abort is recorded against those.
                statsAdapter.recordOperationAbort(endpoint, processor.determineOperationQName(processorContext.getMessageContext()), operationStatsToken);
                
                throw e;
            }
            
            if (respMsg != null) {
                // When the provider returns the request object itself, the message in the context
                // is kept and only marked to be saved.
                if (!respMsg.equals(reqMsg)){

                    //compare soap version, if it is not the same throw an exception
                    if (((Object) respMsg instanceof MessageImpl) && 
                        (!((MessageImpl)(Object)respMsg).getSOAPVersion().equals(((MessageImpl)(Object)reqMsg).getSOAPVersion()))) {
  
                        throw new WebServiceException("the version of incoming SOAP message does not match the one returned from provider: " + 
                                providerConfig.getProviderName(), "VersionMismatch", "the version of incoming SOAP message does not match the one returned from provider: " + 
                                providerConfig.getProviderName());
                    }        
                    
                    if (isMessageSOAP12SenderFault(respMsg)) {
                        status = ProcessorContext.BADREQUEST;
                    }
                    respMsg.saveRequired();
                    processorContext.getMessageContext().setMessage(respMsg);
                }
                else {
                    reqMsg.saveRequired();
                }
            }
            else {
                // A null reply clears the context message and yields a partial response with no
                // body.
                processorContext.getMessageContext().setMessage(null);
                status = ProcessorContext.PARTIALRESPONSE;
            }
                
            if (useProviderCounter) {
                statsAdapter.recordRequestStop(endpoint, requestStatsToken);
            } 
       
        } catch (Exception e) {
            if (useProviderCounter) {
                statsAdapter.recordRequestAbort(endpoint, requestStatsToken);
            }
            throw e;
        } finally {
            // Runs on every exit, so the execution context set up for the path's processor is
            // always reset.
            processor.resetExecutionContext();
        }
        return status;
    }

    /**
     * Reads the path info through the provider message context; a context without that property
     * fails here with a NullPointerException.
     */
    private String getPathInfo(final ProcessorContext processorContext) {
            return (String)(((MessageContext)processorContext.getMessageContext().getProperty(ProviderProcessor.PROVIDER_MESSAGE_CONTEXT)).getProperty("transport.http.pathInfo"));
    }

    /**
     * The token is replaced only when the mbean and its deserialize event exist. Otherwise the
     * caller's token comes back unchanged, and stop and abort then skip any token equal to 0.
     */
    public long recordDeserializeStart(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (mbean.getDeserializePhaseEvent() != null)) {
            dmsToken = mbean.getDeserializePhaseEvent().start();
        }
        return dmsToken;
    }
    
    /**
     * A zero token means no start was recorded, so nothing is stopped.
     */
    public void recordDeserializeStop(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (dmsToken != 0) && (mbean.getDeserializePhaseEvent() != null)) {
            mbean.getDeserializePhaseEvent().stop(dmsToken);
        }
    }
    
    public void recordDeserializeAbort(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (dmsToken != 0) && (mbean.getDeserializePhaseEvent() != null)) {
            mbean.getDeserializePhaseEvent().abort(dmsToken);
        }
    }
    
    /**
     * Same token rules as the deserialize methods, applied to the serialize phase event.
     */
    public long recordSerializeStart(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (mbean.getSerializePhaseEvent() != null)) {
            dmsToken = mbean.getSerializePhaseEvent().start();
        }
        return dmsToken;
    }
    
    public void recordSerializeStop(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (dmsToken != 0) && (mbean.getSerializePhaseEvent() != null)) {
            mbean.getSerializePhaseEvent().stop(dmsToken);
        }
    }
    
    public void recordSerializeAbort(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (dmsToken != 0) && (mbean.getSerializePhaseEvent() != null)) {
            mbean.getSerializePhaseEvent().abort(dmsToken);
        }
    }

    /**
     * With no mbean the provider statistics adapter counts the request, and the token passes
     * through unchanged; with an mbean the superclass counts it. This keeps one request from being
     * counted twice.
     */
    protected long recordStart(WebServicePort mbean, long dmsToken) throws EndpointNotRunningException {
        if (mbean == null) {
            useProviderCounter = true;
            return dmsToken;
        } else {
            useProviderCounter = false;
            return super.recordStart(mbean, dmsToken);
        }
    }
    
    /**
     * Delegates only when recordStart handed counting to the superclass, which matches the start
     * it recorded.
     */
    protected void recordStop(WebServicePort mbean, long dmsToken) {
        if (mbean != null && !useProviderCounter) {
              super.recordStop(mbean, dmsToken);
        }
    }
    
    protected void recordAbort(WebServicePort mbean, long dmsToken) {
        if (mbean != null && !useProviderCounter) {
            super.recordAbort(mbean, dmsToken);
        }
    }
    
    /**
     * Releases the provider, then the config's resources, then the policy subject for the default
     * path, then WSM. After this the config and provider fields are null.
     */
    public void destroy() {
       
        if (provider != null)
              provider.destroy();         
        if (providerConfig != null)
            ((ProviderConfigImpl)providerConfig).cleanUp(); 
        
        deregisterPolicySubject(null);
        shutdownWsm();
        
        providerConfig = null;
        provider = null;
        
    }
    
    /**
     * Returns false until an endpoint has been set.
     */
    public boolean canPublishWSDL() {
        if (port == null)
            return false;
        return port.isExposeWSDL();
    }
    
    boolean canExposeTestPage() {
        if (port == null)
            return false;
        return port.isJExposeTestPage();
    }
    
    /**
     * The platform adapter resolves the name from the config; after destroy it receives null.
     */
    public String getAppName() {
        return getProviderPlatformAdapter().getApplicationName(getProviderConfig());
    }
    
    public String getModuleName() {
        return getProviderPlatformAdapter().getModuleName(getProviderConfig());
    }
    
    /**
     * The endpoint and operation are resolved per request path; the endpoint can be null when no
     * processor matches that path.
     */
    public void recordRequestSize(ProcessorContext processorContext, long requestSize) {
        getProviderPlatformAdapter().getStatisticsAdapter().recordRequestSize(getEndpoint(processorContext), determineOperationQName(processorContext.getMessageContext()), requestSize);
    }
    
    public void recordResponseSize(ProcessorContext processorContext, long responseSize) {
        getProviderPlatformAdapter().getStatisticsAdapter().recordResponseSize(getEndpoint(processorContext), determineOperationQName(processorContext.getMessageContext()), responseSize);
    }
    
    /**
     * Starts are recorded whenever the parse event exists; stop and abort skip a zero token.
     */
    protected long recordParseStart(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (mbean.getParsePhaseEvent() != null)) {
            // always record starts
            dmsToken = mbean.getParsePhaseEvent().start();
        }   
        return dmsToken;
    }
    
    protected void recordParseStop(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (dmsToken != 0) && (mbean.getParsePhaseEvent() != null)) {
            mbean.getParsePhaseEvent().stop(dmsToken);
        }
    }
    
    protected void recordParseAbort(WebServicePort mbean, long dmsToken) {
        if ((mbean != null) && (dmsToken != 0) && (mbean.getParsePhaseEvent() != null)) {
            mbean.getParsePhaseEvent().abort(dmsToken);
        }
    }
    
    /**
     * Failures while resolving the processor or building the legacy operation resolver are only
     * logged, so the chain still runs. In that case there is no execution context and no resolver.
     * A false result from the chain leads to evaluatePivotInfo, and afterwards every interceptor
     * property is copied into the provider context.
     */
    protected boolean executeInterceptorRequestChain(ProcessorContext processorContext) {
        boolean rc = false;
        final InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();
       
        setCommonMsgContextProperties(processorContext, messageContext);
        
        ProviderInterceptorPipeline pipeline = getProviderInterceptorPipeline(messageContext);
        ProviderProcessor processor = null;
        String pathInfo = null;     
        try {
            pathInfo = getPathInfo(processorContext);
            processor = getProviderProcessor(pathInfo);
            QName serviceName =  providerConfig.getWSDLService(pathInfo);
            QName portName = providerConfig.getWSDLPort(pathInfo);
            messageContext.setProperty("oracle.integration.platform.legacyInterceptorConfigOperationResolver", new LegacyInterceptorConfigOperationResolverAdapter(getPortId(serviceName, portName, pathInfo), this, messageContext));
        } catch (Exception e) {
           logger.log(Level.INFO, e.getMessage(), e);
        }
        try {
            if (processor != null) {
                processor.setupExecutionContext();
                setupMtomStreamingProperties(processor, messageContext, pathInfo);
            }            
            rc = pipeline.executeRequestInterceptorChain(messageContext);
            if (!rc) {
                evaluatePivotInfo(messageContext);
            }             
            MessageContext msgCtx = (MessageContext)processorContext.getMessageContext().getProperty(PROVIDER_MESSAGE_CONTEXT);      
            combineContexts(msgCtx,messageContext);
        } catch (RuntimeException e) {
        	// When the port's configuration sets continue.on.exception to "true", the exception is
        	// kept in the context and the request goes on as handled. doEndpointProcessing later
        	// passes that exception to the provider. Any other setting, or no configuration at
        	// all, rethrows it.
        	Properties properties = port.getConfigurationProperties();
        	if (properties != null) {
	        	String continueOnException = properties.getProperty("continue.on.exception");  
	        	if ("true".equals(continueOnException)) {
	                processorContext.getMessageContext().setProperty("oracle.integration.platform.common.exception", e);	  
	                rc = true;
	            } else {
	            	throw e;
	            }
        	} else {
        		throw e;
        	}
        } finally {
            if (processor != null) {
                processor.resetExecutionContext();
            }
        }
        return rc;
    }
    
    /**
     * Does nothing when the processor, context or path is missing. The response-streaming flag
     * follows the config alone.
     */
    private void setupMtomStreamingProperties(ProviderProcessor processor, final InterceptorInternalMessageContext messageContext, String pathInfo) {
        if (processor == null || messageContext == null || pathInfo == null) {
            return;
        }
        boolean providerMtomConfig = processor.getProviderConfig().isMtomSupport(pathInfo);
        boolean streamRequestAttachments = processor.getProviderConfig().isStreamRequestAttachments(pathInfo);      
        boolean streamResponseAttachments = processor.getProviderConfig().isStreamResponseAttachments(pathInfo);
        if (streamResponseAttachments) {
            messageContext.setProperty("oracle.j2ee.ws.server.stream.provider.response", Boolean.TRUE);
        }
        
        // A JAX-WS endpoint with MTOM support turns MTOM on and passes its threshold; otherwise
        // the provider config's MTOM flag decides. Streaming mode needs the provider config's MTOM
        // flag plus a streaming flag. Example: a JAX-WS MTOM endpoint with provider MTOM off and
        // request streaming on gets mtomConfig but no streaming mode.
        if (processor.isJaxwsEndpoint() && processor.getEndpoint().isMtomSupported()) {
            messageContext.setProperty("oracle.integration.platform.web.service.mtomConfig", Boolean.TRUE);
            Integer threshold = processor.getEndpoint().getMtomThreshold();
            if (threshold != null) {
                messageContext.setProperty("oracle.integration.platform.web.service.mtomThreshold", threshold);
            }
        } else if (providerMtomConfig) {
            messageContext.setProperty("oracle.integration.platform.web.service.mtomConfig", Boolean.TRUE);
        }
        
        if (providerMtomConfig && (streamRequestAttachments || streamResponseAttachments)) {
            messageContext.setProperty("oracle.integration.platform.mtom.streaming.mode", Boolean.TRUE);
        } 
    }

    /**
     * Copies every interceptor property into the provider context, and values under the same key
     * replace what the provider context held.
     */
    private void combineContexts(MessageContext msgCtx, final InterceptorInternalMessageContext messageContext) {
        Iterator i = messageContext.getPropertyNames();
        String key = null;
        while (i.hasNext()) {
            key = (String)i.next(); 
            msgCtx.setProperty(key, messageContext.getProperty(key));
        }
    }

    /**
     * Returns the pipeline that the config registered for the request's path info.
     */
    private ProviderInterceptorPipeline getProviderInterceptorPipeline(final InterceptorInternalMessageContext messageContext) {
        MessageContext providerMsgContext = (MessageContext)messageContext.getProperty(PROVIDER_MESSAGE_CONTEXT);
        return providerConfig.getProviderInterceptorPipeline((String)providerMsgContext.getProperty("transport.http.pathInfo"));
    }
    
    /**
     * Uses the same pattern as the request chain: a failed processor lookup is logged, and the
     * response chain still runs, without an execution context.
     */
    protected void executeInterceptorResponseChain(ProcessorContext processorContext) {
        final InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();
        ProviderInterceptorPipeline pipeline = getProviderInterceptorPipeline(messageContext);
        ProviderProcessor processor = null;
        try {
            processor = getProviderProcessor(getPathInfo(processorContext));
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
        try {
            if (processor != null) {
                processor.setupExecutionContext();
            }
            pipeline.executeResponseInterceptorChain(messageContext);
        } finally {
            if (processor != null) {
                processor.resetExecutionContext();
            }
        }
    }
    
    /**
     * Uses the same pattern for the fault chain, and the execution context is reset in finally.
     */
    protected void executeFaultInterceptorChain(ProcessorContext processorContext) {
        final InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();
        ProviderInterceptorPipeline pipeline = getProviderInterceptorPipeline(messageContext);
        ProviderProcessor processor = null;
        try {
            processor = getProviderProcessor(getPathInfo(processorContext));
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
        try {
            if (processor != null) {
                processor.setupExecutionContext();
            }
            pipeline.executeInterceptorFaultChain(messageContext);
        } finally {
            if (processor != null) {
                processor.resetExecutionContext();
            }
        }
    }
    
    /**
     * Falls back to the context's plain operation-name property, which becomes an unqualified
     * QName. It returns null when neither source gives a name.
     */
    public QName determineOperationQName(final InterceptorInternalMessageContext messageContext) {
        QName qname = null;
        
        OperationID id = determineOperationID(messageContext);
        if (id != null) {
            qname = id.getOperationName();
        }
        
        if (qname == null) {
            String opname = (String)messageContext.getProperty("oracle.integration.platform.operationName");
            if (opname != null) {
                qname = new QName(opname);
            }
        }
        
        return qname;
    }

    
    /**
     * Order of search: an ID already cached in the context; an operation whose local name matches
     * the SOAPAction, bare or quoted; the only operation when there is exactly one; the first
     * element of the SOAP body. An empty quoted SOAPAction skips the match. Example: a SOAPAction
     * of "\"getQuote\"" selects the operation named getQuote.
     */
    public OperationID determineOperationID(final InterceptorInternalMessageContext messageContext) {
        OperationID operationID = (OperationID)messageContext.getProperty("oracle.j2ee.ws.mgmt.interceptor.operation-id");
        if (operationID == null) {
            String soapAction = (String)messageContext.getProperty("oracle.j2ee.ws.server.http.SOAPAction");
            if ((soapAction != null) && (!soapAction.equals("\"\"")))  {
                Iterator operations = getEndpoint().getOperations().iterator();
                while (operations.hasNext()) {
                    WebServiceOperationInfo wso = (WebServiceOperationInfo)operations.next();
                    QName operationName = wso.getOperationName();
                    if (operationName != null) {
                        String name = operationName.getLocalPart();
                        if (name != null) {
                            String quotedName = "\"" + name + "\"";
                            if (name.equals(soapAction) || quotedName.equals(soapAction)) {
                                operationID = new OperationID(operationName, wso.getInputName(), wso.getOutputName());
                             
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        if (operationID == null) {
            Collection operations = getEndpoint().getOperations();
            if (operations.size() == 1) {
                WebServiceOperationInfo wso = (WebServiceOperationInfo)operations.iterator().next();
                // a single operation is used even when its name is null
                operationID = new OperationID(wso.getOperationName(), wso.getInputName(), wso.getOutputName());
            }           
        }
        
        // try to get the operation ID from the payload
        if (operationID == null) {
            // A context that is not a SOAPMessageContext, or a message that cannot be read, throws
            // inside this try, and the exception is swallowed, so the ID just stays null.
            try {
                SOAPMessage soapMessage = ((SOAPMessageContext)messageContext).getMessage();
                if (soapMessage != null) {
                    SOAPBody soapBody = soapMessage.getSOAPBody();
                    if (soapBody != null) {
                        // get the first child element, if any, of the SOAP Body
                        Element body =  XMLUtil.getFirstChildElement(soapBody);
                        if (body != null) {
                            // get the local name
                            QName typeName = new QName(body.getLocalName());
                            WebServiceOperationInfo wso = getOperationByBodyName(typeName);
                            if (wso != null) {
                                operationID = new OperationID(wso.getOperationName(), wso.getInputName(), wso.getOutputName());
                            }
                        }
                    }
                }
                
            } catch (Exception e) { // not SOAP, can't determine operation ID, no op
            }
        }                
        
        // Caching the ID means later lookups in the same request, such as the statistics calls,
        // return it without searching again.
        if (operationID != null) {
            messageContext.setProperty("oracle.j2ee.ws.mgmt.interceptor.operation-id", operationID);
        } else  {
            ServerMessages.finestMsgFailedDetermineId();
        }
        return operationID;
    }
    
    /**
     * Every operation is cast to ProviderOperation. The first operation in collection order that
     * matches wins, and operations whose style is null or is neither rpc nor document are skipped.
     */
    private WebServiceOperationInfo getOperationByBodyName(QName elementName) {
        WebServiceOperationInfo operation = null;
        
        //For RPC : Iterate operations check if operation.getOperationName() matches elementName
        //For Document : Iterate operations check if operation.getInputMessagePartElementName() matches  elementName

        Collection operations = getEndpoint().getOperations();
        if (elementName != null) {       
                Iterator itor = operations.iterator();
                ProviderOperation wso = null;
                //loop through all the operations to find the first one that matches on the input message element
                while (itor.hasNext()) {
                        wso = (ProviderOperation)itor.next();
                        String style = wso.getStyle();
                        if (style != null) {
                            if (style.equals("rpc")) {
                                if (elementName.equals(wso.getOperationName())) {
                                    operation = wso;
                                    break;
                                }
                            } else if (style.equals("document")) {
                                if (elementName.getLocalPart().equals(wso.getInputMessagePartElementName())) {
                                    operation = wso;
                                    break;
                                }
                                
                            }
                        }
                        
                }
        }
        return operation;
    }
    
    
    /**
     * A null path maps to this instance. Any other path maps to the processor that owns that
     * path's pipeline, or to null when the path has no pipeline.
     */
    protected ProviderProcessor getProviderProcessor(final String pathInfo) {
        ProviderProcessor processor = null;
        if (pathInfo == null) {
            processor = this;
        } else {
            ProviderInterceptorPipeline pipeline = providerConfig.getProviderInterceptorPipeline(pathInfo);
            if (pipeline != null) {
                processor = (ProviderProcessor)pipeline.getProcessor();
            }
        }
        return processor;
    }
    
    /**
     * Checks the feature on the pipeline registered under a null path.
     */
    public boolean isManagementFeatureEnabled(final String interceptorName) {
        return isManagementFeatureEnabled(null, interceptorName);
    }
    
    public boolean isManagementFeatureEnabled(final String pathInfo, final String interceptorName) {
        return providerConfig.getProviderInterceptorPipeline(pathInfo).isManagementFeatureEnabled(interceptorName);
    }
    
    public String getOwsmConfigDir() {
        return super.getOwsmConfigDir();
    }
    
    /**
     * Fills the provider context before the call: DISI headers and flag, incoming addressing data,
     * identity, the response SOAP XML template, any exception kept under continue.on.exception,
     * the request URI and the principal. Outgoing addressing is copied back only when
     * processMessage returns normally.
     */
    protected SOAPMessage doEndpointProcessing(Object implementor, ProcessorContext processorContext) throws Exception {
        Provider localProvider = (Provider)implementor;
        InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();
        MessageContext providerContext = (MessageContext)messageContext.getProperty(PROVIDER_MESSAGE_CONTEXT);
        if (isUseDisi()) {
            // include the DISI headers
            Object o = messageContext.getProperty("oracle.integration.platform.request.processed.headers");
            providerContext.setProperty("oracle.integration.platform.request.processed.headers", o);
            providerContext.setProperty("useDisi", true);
        }
        copyWSAPropertiesToProvider(messageContext, providerContext);
        
        ProviderPlatformAdapter providerAdapter = PlatformAdapterManager.getInstance().getProviderAdapter();
        providerAdapter.propagateIdentityContextToMessageContext(providerContext, messageContext);
        providerContext.setResponseSoapXml(getEndpoint().getSoapXml().get("response"));
        providerContext.setProperty("oracle.integration.platform.common.exception",  
       				messageContext.getProperty("oracle.integration.platform.common.exception"));
        providerContext.setProperty(REQUSTURI,  processorContext.getRequestURI());
        providerContext.setProperty(USERPRINCIPALNAME, processorContext.getUserPrincipalName());
        SOAPMessage req = messageContext.getMessage();
      
        SOAPMessage reply = localProvider.processMessage(req, providerContext);
        copyWSAPropertiesFromProvider(messageContext, providerContext);
        return reply;
    }
    
    private ProviderPlatformAdapter getProviderPlatformAdapter() {
        return PlatformAdapterManager.getInstance().getProviderAdapter();
    }
    
    /**
     * The property is copied even when it is null, so the provider context always reflects the
     * current request.
     */
    private void copyWSAPropertiesToProvider(final InterceptorInternalMessageContext msgContxt, MessageContext providerContext) {
        // copy addressing properties

        Object o = msgContxt.getProperty("incoming.addressing.properties");
        providerContext.setProperty("incoming.addressing.properties", o);
    }
    
    public ProviderPort getPort() {
        return port;
    }
    
    /**
     * Copies the outgoing addressing data and the enabled flag back, null values included; the
     * flag must be a Boolean or the cast throws.
     */
    private void copyWSAPropertiesFromProvider(final InterceptorInternalMessageContext msgContxt, MessageContext providerContext) {
        Object o = providerContext.getProperty("outgoing.addressing.properties");
        msgContxt.setProperty("outgoing.addressing.properties", o);
        Boolean b = (Boolean)providerContext.getProperty("oracle.j2ee.ws.addressing.enabled");
        msgContxt.setProperty("oracle.j2ee.ws.addressing.enabled", b);
    }
    
    /**
     * Returns false before an endpoint is set.
     */
    public boolean isJaxwsEndpoint() {
        return ((port != null) && port.isJaxwsEndpoint());
    }
    
    /**
     * Selects the pipeline by the advertisement context's path entry and lets it post-process the
     * WSDL advertisement.
     */
    protected void executeWSDLPostProcessingChain(Map<String, Object> advertisementContext) throws AdvertisementException {
        String pathInfo = (String)advertisementContext.get("oracle.ws.pathinfo"); 
        providerConfig.getProviderInterceptorPipeline(pathInfo).postProcessAdvertisementRequest(advertisementContext);
    }
    
    /**
     * The pipeline's boolean result is returned unchanged to the advertisement caller.
     */
    protected boolean executeWSDLPreProcessingChain(Map<String, Object> advertisementContext) throws AdvertisementException {
        String pathInfo = (String)advertisementContext.get("oracle.ws.pathinfo"); 
        return providerConfig.getProviderInterceptorPipeline(pathInfo).preProcessAdvertisementRequest(advertisementContext);
    }
}
