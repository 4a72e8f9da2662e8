/*
 * Hosts a provider-style web service endpoint over HTTP, with optional JMS transports. Init
 * resolves a web services descriptor, falling back to endpoint annotations, then finds the
 * ProviderPort for this servlet name and locates its WSDL. It then initializes a ProviderProcessor
 * and registers JMS listeners, config MBeans, callback-client policy bindings and an optional SOAP
 * life cycle listener. Overrides of WebServiceServlet hooks build SOAP messages with MTOM and
 * streamed attachments, fill a provider MessageContext with HTTP details, pick the per-path
 * processor and send responses, while doGet routes GETs to WSDL publishing, REST or the test page.
 * The processor, descriptor and isEJB fields set during init are read by nearly every later call,
 * and destroy undoes the JMS, local service and life cycle registrations.
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;
import com.oracle.webservices.api.lifecycle.SOAPLifeCycleListener;
import com.oracle.webservices.api.lifecycle.SOAPServiceDestroy;
import com.oracle.webservices.api.lifecycle.SOAPServiceInfo;
import com.oracle.webservices.api.lifecycle.SOAPServiceInitialize;
import com.oracle.webservices.api.lifecycle.SOAPServiceLifeCycleState;
import com.oracle.webservices.impl.jms.jrf.JmsRegistry;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.services.ConfigurationAccess;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.PolicyCache;
import oracle.integration.platform.common.mgmt.DefaultPolicyBinding;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.WebServiceException;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.async.CallbackClientFactory;
import oracle.j2ee.ws.common.async.CallbackClients;
import oracle.j2ee.ws.common.attachments.AttachmentsImpl;
import oracle.j2ee.ws.common.deployment.WSEntityResolver;
import oracle.j2ee.ws.common.deployment.WebXML;
import oracle.j2ee.ws.common.jaxb.OracleJrfWebservicesClient;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.mdds.MddsErrorHandlerImpl;
import oracle.j2ee.ws.mdds.MddsModelFactoryImpl;
import oracle.j2ee.ws.saaj.util.mime.MimeReader;
import oracle.j2ee.ws.saaj.util.mime.StreamingAttachmentsConfig;
import oracle.j2ee.ws.server.JAXRPCServlet;
import oracle.j2ee.ws.server.JmsMessageListener;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.ServletUtils;
import oracle.j2ee.ws.server.WSDLPresenter;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.WebServiceServlet;
import oracle.j2ee.ws.server.WebServiceUtils;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.mgmt.runtime.InterceptorContainerFactory;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.wsdl.DefinitionImpl;
import oracle.jrf.PortConfig;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.ServiceInvocationInfo;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.mdds.MddsErrorHandler;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.MddsModelFactory;
import oracle.webservices.model.Model;
import oracle.webservices.model.Operation;
import oracle.webservices.model.Port;
import oracle.webservices.model.Service;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;
import oracle.wsm.policy.util.ResourcePattern;

public class ProviderServlet extends WebServiceServlet {

    /**
     * Passes true so postInit runs once setup ends; callers that must do more work before postInit
     * can call init(false) and run postInit themselves.
     */
    public void init() throws ServletException {
        init(true);
    }

    /**
     * The order matters: the descriptor and jaxwsEndpointBeanName must be resolved before
     * getProviderPort, because getProviderInfo picks its parsing path from them. The processor
     * must be initialized before the JMS transports register it, and the WSDL URL found here feeds
     * the processor, the config MBean and the life cycle listener.
     */
    public void init(boolean callSuperPostInit) throws ServletException {
        try {
            super.init();
            DefinitionImpl.setDefaultUseSchemaCaching(true);
            ServletConfig servletConfig = getServletConfig();
            // A non-null bean name routes getProviderInfo to the JAX-WS generator and stops
            // getDeploymentDescriptorURL from failing when no descriptor file exists.
            jaxwsEndpointBeanName = servletConfig.getInitParameter(JAXWS_INITPARAM_SEB);
            servletContext = servletConfig.getServletContext();
            
            final String servletName = servletConfig.getServletName();
            // setAttribute replaces any earlier value, so when several provider servlets share one
            // ServletContext, the servlet initialized last leaves its name here.
            servletContext.setAttribute("oracle.webservices.provider.module.name", servletName);
            processor = new ProviderProcessor();
            processor.setUseDisi(isUseDisi());
            DeploymentAdapter deploymentAdapter =
                PlatformAdapterManager.getInstance().getDeploymentAdapter();
            deploymentAdapter.updateRuntimeDescriptors(servletContext, processor.getModuleName());
            boolean parsedAnnotations = false;
            // Any failure reading the descriptor is only traced at FINE level and leaves
            // webServicesDescriptor null, which sends init to the annotation fallback below.
            try {
                webServicesDescriptor = getWebServicesDescriptor(false);
                if(traceLogger.isLoggable(Level.FINE)) traceLogger.fine("servlet name="+servletName+" , "+webServicesDescriptor+" , "+
                    jaxwsEndpointBeanName+" , "+servletContext);
            } catch (Throwable e) {
                if(traceLogger.isLoggable(Level.FINE)) traceLogger.fine("exception servlet name="+servletName+" , "+servletContext+
                    " , "+e);
            }
            // no descriptor found, fall back to the endpoint annotations
            if (webServicesDescriptor==null) {
                try {
                    webServicesDescriptor = deploymentAdapter.parseEndpointAnnotations(servletName, jaxwsEndpointBeanName, getServletConfig());
                    // Set only when annotations produced a descriptor, so the WSDL generated from
                    // them is attached to the port further down.
                    parsedAnnotations = webServicesDescriptor!=null;
                } catch (Throwable e) {
                    // Failing to parse the annotations is fatal. The original message is kept
                    // unless it is null or empty, in which case a fixed ServerMessages text is
                    // used, and the outer catch wraps the result in a ServletException.
                    final String message = e.getMessage()!=null && !"".equals(e.getMessage()) ? e.getMessage() : ServerMessages.getString("OWS-04128");
                    throw new RuntimeException(message);
                }
            }
            if (webServicesDescriptor != null) {
                webServicesDescriptor.validate();
            }
                            
            ProviderPort pPort = getProviderPort(servletConfig);
            // With no port for this servlet name, init logs a warning and returns before the
            // processor is set up; the finally block still runs postInit.
            if (pPort == null) {
                    ServerMessages.warningProviderPortNotFound(servletConfig.getServletName());
                return;
            }
            // The 11g mode is on exactly when the inherited isWsmAssemblyRegistered flag is false.
            pPort.set11gMode(!super.isWsmAssemblyRegistered);
            if (parsedAnnotations) {
                // The annotation-built descriptor is looked up by the servlet name, the same key
                // used to build it in parseEndpointAnnotations.
                WebService webService = webServicesDescriptor.findWebService(servletName);
                pPort.setGeneratedWSDL(webService.getWsdlObject());
            }            
            
            URL wsdlURL = getWsdlURL(pPort);
            initializeProcessor(pPort, wsdlURL);
            initSoapJmsTransport(pPort);
            initJmsTransport(servletConfig);
            registerLocalService();
            // The context root comes from the deployment adapter, and the returned ObjectName is
            // handed on to initLifeCycle.
            ObjectName webServicesName = registerConfigMBean(webServicesDescriptor, wsdlURL, deploymentAdapter.getContextRoot(getServletContext()));
            updateWSServiceResourcePattern();
            //--- Initialize client callback MBean & policy binding.
            OracleJrfWebservicesClient clientDD = getCallbackClients(servletContext);
            registerClientConfigMBean(webServicesDescriptor, clientDD);
            // Runs right after registerClientConfigMBean; it does nothing unless the endpoint has
            // an async service.
            registerClientChildMBean(pPort.getWebServiceEndpoint());
            initLifeCycle(webServicesName, wsdlURL);
            if (clientDD != null && pPort.getWebServiceEndpoint()!=null) {
                // The policy subject is built from the endpoint's async service and its binding
                // model; a null subject means nothing is registered.
                final PolicySubject policySubject = CallbackClientFactory.createPolicySubject(pPort.getWebServiceEndpoint().getAsyncService(), pPort.getWebServiceEndpoint().getWsBindingModel());
                if (policySubject !=null)
                {
                    PolicyCache cache = PolicyCacheImpl.getPolicyCache();
                    // The cache is shared process-wide, so the lookup, deregister and register run
                    // under its lock as one step. An existing binding for the same subject is
                    // removed first, so a repeated init replaces the binding rather than adding a
                    // second one.
                    synchronized(cache)
                    {
                        if(cache.lookupPolicyBinding(policySubject)!=null)
                        {
                            cache.deregisterPolicyBinding(policySubject);
                        }
                        cache.registerPolicyBinding(new DefaultPolicyBinding(policySubject));
                    }
                }
            }

            // diagAgent is inherited; when present, this servlet and its processor are added to
            // its servlet dump.
            if (diagAgent !=null) {
	            diagAgent.addToServletDump(this, processor);
            }
                CommonMessages.fineMsgServletTrace("provider port :"+getPortName()+ " initialized.");
        } catch(ServletException se){
                ServerMessages.fineMsgServletException(getPortName(), se);
            throw se;
        }catch(Exception e) {
                ServerMessages.fineMsgServletException(getPortName(), e);
            throw new ServletException(e);
            } finally{
                // Runs on success, on failure and on the early return for a missing port, whenever
                // callSuperPostInit is true.
                if(callSuperPostInit) postInit();
        }
    }    
    
    /**
     * Runs only when an init parameter named after the SOAPLifeCycleListener class is set. That
     * class is loaded through the context class loader without being initialized and is built with
     * its no-argument constructor. The listener and its state list are stored in fields that
     * destroyLifeCycle reads later.
     */
    private void initLifeCycle(final ObjectName webServicesName, final URL archiveWsdl) throws
            MBeanException,
            AttributeNotFoundException, InstanceNotFoundException,
            ReflectionException, ClassNotFoundException,
            InstantiationException, IllegalAccessException,
            URISyntaxException {
      ServletConfig servletConfig = getServletConfig(); 
      String implName = servletConfig.getInitParameter(
            SOAPLifeCycleListener.class.getName());
      if (implName != null) {
            Class clz =
                Class.forName(implName, false, Thread.currentThread().getContextClassLoader());
            lifeCycleImpl =
                (SOAPLifeCycleListener) clz.newInstance();
            URI wsdlURI = null;
            // toURI rejects URLs that are not strict URIs, such as file:/app/my dir/x.wsdl. The
            // multi-argument URI constructor quotes illegal characters, giving
            // file:/app/my%20dir/x.wsdl, but it drops the host and query. A null WSDL URL leaves
            // wsdlURI null.
            if (archiveWsdl != null) {
                try {
                    wsdlURI = archiveWsdl.toURI();
                } catch (URISyntaxException e) {
                    wsdlURI =
                            new URI(archiveWsdl.getProtocol(), null, archiveWsdl.getPath(), null);
                }
            }
            lifeCycleState = createLifeCycleInit(wsdlURI);
            ProviderPlatformAdapter providerAdapter =
                PlatformAdapterManager.getInstance().getProviderAdapter();    
            providerAdapter.setupApplicationListener(servletConfig,lifeCycleState,lifeCycleImpl);
        }
    }

    /**
     * Returns a one-element list. Building the element gathers the endpoint addresses at once, so
     * the server platform lookup happens during init and any failure there fails init.
     */
    private List<SOAPServiceInitialize> createLifeCycleInit(URI archiveWsdl) throws MBeanException,
            AttributeNotFoundException, InstanceNotFoundException,
            ReflectionException, URISyntaxException {
        List<SOAPServiceInitialize> ret =
            new Vector<SOAPServiceInitialize>();
        SOAPServiceInitialize initParams =
            new SOAPServiceInitializeImpl(archiveWsdl);

        ret.add(initParams);
        return ret;
    }

    /**
     * Sends afterState once for each init state. Each destroy state reuses the init state's
     * SOAPServiceInfo, so the listener sees the same addresses at destroy as it did at init. Does
     * nothing if initLifeCycle never ran.
     */
    private void destroyLifeCycle() {
        if (lifeCycleImpl != null && lifeCycleState != null) {
            for (SOAPServiceInitialize lci : lifeCycleState)
                lifeCycleImpl.afterState(new SOAPServiceDestroyImpl(lci));
        }
    }

    /**
     * Set only by initLifeCycle; null means no listener was configured and destroy skips
     * notification.
     */
    private SOAPLifeCycleListener lifeCycleImpl = null;
    /**
     * Holds the init states built at startup and is walked again at destroy to build the matching
     * destroy states.
     */
    private List<SOAPServiceInitialize> lifeCycleState = null;
    /**
     * Context-relative path read by getServletPath and getWebXMLURL.
     */
    public static final String WEB_XML = "/WEB-INF/web.xml";

    /**
     * Life cycle state holding the service info of this endpoint.
     */
    private class SOAPServiceLifeCycleStateImpl implements SOAPServiceLifeCycleState{
        /**
         * Shared between an init state and the destroy state derived from it.
         */
        private SOAPServiceInfo serviceInfo;

        public SOAPServiceLifeCycleStateImpl(SOAPServiceInfo serviceInfo)
        {
            this.serviceInfo = serviceInfo;
        }
        
        /**
         * Builds a fresh SOAPServiceInfo, which resolves the endpoint addresses right away.
         */
        public SOAPServiceLifeCycleStateImpl(URI archiveWsdl) throws URISyntaxException
        {
          serviceInfo =
              new SOAPServiceInfoImpl(archiveWsdl);
        }

        public SOAPServiceInfo getSOAPServiceInfo()
        {
            return serviceInfo;
        }

        private class SOAPServiceInfoImpl implements SOAPServiceInfo {
            /**
             * Maps an address category key to its URIs; filled once in the constructor and
             * returned as is by getEndpointAddresses.
             */
            Map<String, List<URI>> uris;
            /**
             * Collects the HTTP and HTTPS WSDL addresses of the endpoint
             * and the location of the WSDL within the deployed module.
             */
            public SOAPServiceInfoImpl(URI archiveWsdl) throws URISyntaxException {
                PortConfig portConfig = null;
                String partitionName = null;
                try {
                    ServerPlatformSupport scps =
                        ServerPlatformSupportFactory.getInstance();
                    portConfig = scps.getPortConfig();
                    partitionName = scps.getPartitionName();                
                } catch (PortabilityLayerException ple) {
                    // The checked platform exception is wrapped as unchecked, so it escapes
                    // through initLifeCycle and fails init.
                    throw new RuntimeException(ple);
                }                
                uris = new HashMap<String, List<URI>>();
                List<URI> wsdlUris = new Vector<URI>();
                oracle.jrf.Port port = portConfig.getHttpPort(partitionName);
                final String contextPath = getServletContext().getContextPath();
                final String servletPath = getServletPath(getServletConfig().getServletName());
                    if (port != null) {
                    final String uriString = port.getURLString() + contextPath + servletPath +
                            "?WSDL";
                    wsdlUris.add(new URI(uriString));
                }
                port = portConfig.getHttpSslPort(partitionName);
                if (port != null) {
                    final String uriString = port.getURLString() + contextPath + servletPath +
                            "?WSDL";
                    wsdlUris.add(new URI(uriString));
                }
                uris.put("WSDL_ADDRESSES", wsdlUris);
                // A new list is used for the archive WSDL so the address list already stored under
                // WSDL_ADDRESSES is left unchanged.
                wsdlUris = new Vector<URI>();
                wsdlUris.add(archiveWsdl);
                // in JAX-WS context, archiveWsdl may be null
                    uris.put("WEBSERVICES_WEBSERVICEDESCRIPTION_WSDLFILES", wsdlUris);
            }

            public Map<String, List<URI>> getEndpointAddresses() {
                return uris;
            }
        }
    }

    private class SOAPServiceInitializeImpl extends SOAPServiceLifeCycleStateImpl 
        implements SOAPServiceInitialize {

        public SOAPServiceInitializeImpl(URI archiveWsdl) throws URISyntaxException {
            super(archiveWsdl);
        }

    }

    private class SOAPServiceDestroyImpl extends SOAPServiceLifeCycleStateImpl 
        implements SOAPServiceDestroy{

        /**
         * Reuses the init state's info instead of resolving addresses again.
         */
        public SOAPServiceDestroyImpl(final SOAPServiceLifeCycleState state) {
            super(state.getSOAPServiceInfo());
        }

    }

    /**
     * The first attempt reads silently. On any exception the read is repeated with logging on, so
     * the error is logged once and the second attempt's ProviderException reaches the caller. The
     * descriptor is therefore read twice when reading fails.
     */
    public static OracleJrfWebservicesClient getCallbackClients(ServletContext servletContext) {
        try {
            return getCallbackClientsInternal(servletContext, false);
        } catch (Exception ex) {
            return getCallbackClientsInternal(servletContext, true);
        }
    }

    /**
     * A null result from getResourceToLock is treated as having no client descriptor. Otherwise
     * the read is synchronized on the returned object, which comes from the static
     * wsClientDescriptorsMap, so reads of the same descriptor are serialized across all servlet
     * instances.
     */
    private static OracleJrfWebservicesClient getCallbackClientsInternal(ServletContext servletContext, boolean printErrors) {
        String clientPddPath = "/WEB-INF/oracle-webservices-client.xml";
        String strResource = getResourceToLock(servletContext, wsClientDescriptorsMap, clientPddPath);
        if (strResource == null) {
            traceLogger.log(Level.INFO, "No oracle-webservices-client.xml found.");
            return null;
        }
        DeploymentAdapter deploymentAdapter =
            PlatformAdapterManager.getInstance().getDeploymentAdapter();
        InputStream pddInArchive = null;
        InputStream is = null;
        try {
            synchronized (strResource) {
                // The archive copy is first used only to ask the configuration service whether an
                // application-level copy exists under module URI plus path. That stream is closed,
                // and a fresh one is opened for readApplicationConfiguration, which returns the
                // configured copy.
                pddInArchive = servletContext.getResourceAsStream(clientPddPath);
                if (pddInArchive != null) {
                    PortableMBeanFactory pmbf = new PortableMBeanFactory();
                    ConfigurationAccess configAccess = pmbf.getConfigurationAccess();
                    StringBuffer configUri =
                        new StringBuffer(deploymentAdapter.getModuleUri(servletContext));
                    configUri.append(clientPddPath);
                    boolean isApplicationConfigurationFileAvailable =
                        configAccess.isApplicationConfigurationFileAvailable(configUri.toString(),
                                                                             pddInArchive);
                    pddInArchive.close();
                    if (isApplicationConfigurationFileAvailable) {
                        pddInArchive = servletContext.getResourceAsStream(clientPddPath);
                        is = configAccess.readApplicationConfiguration(configUri.toString(),
                                                                       pddInArchive);
                    }
                }
                // With no configured copy, the descriptor file in the deployment directory is used
                // if it exists on disk.
                if (is == null) {
                    File clientDD = deploymentAdapter.getDeploymentFile(servletContext, clientPddPath);
                    if (clientDD != null && clientDD.exists()) {
                        is = new FileInputStream(clientDD);
                    }
                }
                if (is != null) {

                    // The finally block closes both streams after readPDD has returned its result.
                    return CallbackClients.readPDD(is, false);
                }
            }
        } catch (Exception ex) {
            // printErrors only controls logging; every failure is rethrown as ProviderException.
            if (printErrors) {
                traceLogger.log(Level.SEVERE, "Error reading oracle-webservices-client.xml", ex);
            }
            throw new ProviderException(ex); 
        } finally {
            try {
                if (pddInArchive != null) pddInArchive.close();
            } catch (IOException e) {}
            try {
                if (is != null) is.close();
            } catch (IOException e) {}
        }
        // Reached when neither the configuration service nor the deployment directory gave a
        // stream.
        return null;
    }


    /**
     * Registers the processor with JmsRegistry only when the endpoint carries a JMS transport
     * service feature; destroy unregisters it.
     */
    private void initSoapJmsTransport(ProviderPort pPort) throws SOAPException, JMSException {
        if (pPort != null && pPort.getWebServiceEndpoint() != null) {
            JMSTransportServiceFeature feature =
                pPort.getWebServiceEndpoint().getJMSTransportServiceFeature();
            if (feature != null) {
                JmsRegistry.register(feature, processor);
            }
        }
    }

    /**
     * Both JNDI names are needed; with either one missing, no listener starts. The listener gets
     * the context class loader of the init thread, and destroy stops it.
     */
    private void initJmsTransport(ServletConfig config) throws SOAPException, NamingException,
                                                               JMSException {
        final String factoryName = config.getInitParameter("oracle.webservices.transport.jndiConnectionFactoryName");
        final String destinationName = 
            config.getInitParameter("oracle.webservices.transport.jndiDestinationName");

        if ((factoryName != null) && (destinationName != null)) {
            jmsMessageListener =
                    new ProviderJmsMessageListener(factoryName, destinationName, processor,
                                                   Thread.currentThread().getContextClassLoader());
            jmsMessageListener.start();
        }
    }

    /**
     * The JMS listener is stopped and cleared first, then the local service, JmsRegistry entry and
     * life cycle listener are released. super.destroy sits in finally so base cleanup runs even if
     * one of these steps throws.
     */
    public void destroy() {
        try {
            if (jmsMessageListener != null) {
                jmsMessageListener.stop();
                jmsMessageListener = null;
            }
            deRegisterLocalService();
            JmsRegistry.unregister(processor);
            destroyLifeCycle();
        } finally {
            super.destroy();
        }
    }

    /**
     * Tries model sources in order and returns the first non-null one. First comes the per-path
     * dynamic provider model, used when path info maps to a processor with a ProviderConfig. Next
     * is the model read from schema file mappings, then one parsed from the endpoint's WSDL URL.
     * Any exception switches to building from the endpoint's parsed WSDL Definition, and null is
     * returned when none exists.
     */
    protected Model createMddsModel(HttpServletRequest request,
                                    MddsErrorHandlerImpl mddsErrorHandler) throws MalformedURLException,
                                                                                  MddsException,
                                                                                  IOException,
                                                                                  WSDLException {
        Model model = null;
        MddsModelFactory modelFactory = new MddsModelFactoryImpl();
        modelFactory.setErrorHandler(mddsErrorHandler);
        try {
            if (request != null) {
                traceLogger.log(Level.FINEST, "ProviderServlet.creatMddsModel: URI=" +
                                request.getRequestURI());
                final String pathInfo = request.getPathInfo();
                // Empty or missing path info means the base endpoint, so the dynamic provider
                // lookup is skipped.
                if (pathInfo != null && pathInfo.length() > 0) {
                    final ProviderProcessor dynProc =
                        ((ProviderProcessor)getProcessor()).getProviderProcessor(pathInfo);
                    if (dynProc != null && dynProc.getProviderConfig() != null) {
                        model = getDynamicProviderMddsModel(request, mddsErrorHandler);
                    }
                }
            } else
                traceLogger.log(Level.FINEST, "ProviderServlet.creatMddsModel(null,...)");
            if (model != null) {
                traceLogger.log(Level.FINEST,
                                "ProviderServlet.creatMddsModel: model from getDynamicProviderMddsModel =" +
                                model);
                return model;
            }
            model = getMDSAwareModel(request, mddsErrorHandler);
            if (model == null) {
                URL wsdlURL = (getProcessor()).getEndpoint().getWSDL();
                model =
                        (wsdlURL != null) ? modelFactory.createModelFromWSDL(wsdlURL.toExternalForm()) :
                        null;
            }
            traceLogger.log(Level.FINEST,
                            "ProviderServlet.createMddsModel: model from createModelFromWSDL =" +
                            model);
        } catch (Exception ex) {
            // This fallback builds from the already parsed Definition, so it does not refetch the
            // WSDL that failed.
            if (processor != null) {
                WebServiceEndpointInfo ep = processor.getEndpoint();
                if (ep != null) {
                    Definition definition = ep.getWSDLDefinition();
                    model =
                            (definition != null) ? modelFactory.createModelFromWSDL(definition) : null;
                }
            }
            traceLogger.log(Level.FINEST,
                            "ProviderServlet.createMddsModel: model from createModelFromWSDL (definition)=" +
                            model);
        }
        return model;
    }

    /**
     * The endpoint is set before the config is read, and the config is cast to ProviderConfigImpl,
     * the implementation this servlet configures. The WSDL URL is recorded on both the config and
     * the port. The interceptor container is set up from the default interceptor config before
     * processor.init, and any failure goes to handleServletExceptions.
     */
    private void initializeProcessor(ProviderPort pPort, URL wsdlURL) throws ServletException {
        processor.setEndpoint(pPort);
        ProviderConfigImpl providerConfig =
            (ProviderConfigImpl)(processor.getProviderConfig());
        providerConfig.setContainerContext(servletContext);
        providerConfig.setWSDLURL(wsdlURL);
        pPort.setWSDL(wsdlURL);
        try {
            InterceptorContainerFactory.configure(servletContext.getResource(JAXRPCServlet.DEFAULT_INTERCEPTOR_CONFIG));
            processor.init();
        } catch (Exception ie) {
            handleServletExceptions(ie, "Provider processor failed to initialize");
        }
    }

    /**
     * For EJB endpoints, the URL comes from the deployment init parameter. For web modules, three
     * lookups are tried in turn: the servlet context resource, the context class loader and a file
     * under the deployment directory. Null is returned when the descriptor names no WSDL location.
     */
    private URL getWsdlURL(ProviderPort pPort) throws ServletException {
        URL wsdlURL = null;
        try {
            if (isEJB) {
                if (pPort.getProviderDescription().hasWsdlFileLocation()) {
                    wsdlURL = getWsdlURLFromInitParam(pPort);
                }
            } else {
                if (pPort.getProviderDescription().hasWsdlFileLocation()) {
                    // Descriptors name the WSDL relative to the module ("WEB-INF/wsdl/x.wsdl"), but
                    // ServletContext.getResource takes only paths that start with "/".
                    final String wsdlLocation = pPort.getProviderDescription().getWsdlFileLocation();
                    wsdlURL =
                            servletContext.getResource(wsdlLocation.startsWith("/") ? wsdlLocation : "/" + wsdlLocation);

                    if (wsdlURL == null) {
                        // ClassLoader.getResource takes names without a leading slash, so the raw
                        // location is passed as given.
                        wsdlURL =
                                Thread.currentThread().getContextClassLoader().getResource(pPort.getProviderDescription().getWsdlFileLocation());
                    }
                    if (wsdlURL == null)
                        try {
                        // File.toURI does not check that the file exists, so this last fallback
                        // can return a URL for a missing file. Any throwable here is ignored and
                        // leaves the URL null.
                        File dd =
                            PlatformAdapterManager.getInstance().getDeploymentAdapter().getDeploymentDirectory(servletContext);
                        URI wsdlUri = new File(dd, pPort.getProviderDescription().getWsdlFileLocation()).toURI();
                        wsdlURL = wsdlUri.toURL();
                    } catch (Throwable e) {}
                }
            }
        } catch (MalformedURLException me) {
            handleServletExceptions(me, "incorrect wsdl-location:");
        }

        return wsdlURL;
    }

    /**
     * The WSDL location is appended straight onto the init parameter value with no separator
     * added, so the two must join into a valid path. Null is returned when the init parameter is
     * absent.
     */
    private URL getWsdlURLFromInitParam(ProviderPort pPort) throws MalformedURLException {
        URL wsdlURL = null;
        String wsdl = servletContext.getInitParameter("oracle.j2ee.ws.deployment.descriptor");
        if (wsdl != null) {
            wsdl += pPort.getProviderDescription().getWsdlFileLocation();
            wsdlURL = new File(wsdl).toURI().toURL();
        }
        return wsdlURL;
    }

    /**
     * Sources are tried in order: the URL cached as a context attribute, then the deployment
     * adapter (whose result is cached for later servlets), then the WEB-INF resource, then the EJB
     * init parameter. A missing descriptor is reported only when there is also no JAX-WS bean name
     * and no parsed descriptor, since those cases build provider info without the file.
     */
    private URL getDeploymentDescriptorURL() throws ServletException {
        URL ddURL =
            (URL)servletContext.getAttribute("oracle.j2ee.ws.deployment.descriptor.url");
        
        if (ddURL==null) {
            DeploymentAdapter deploymentAdapter =
                PlatformAdapterManager.getInstance().getDeploymentAdapter();
            ddURL = deploymentAdapter.getOracleWebservicesDescriptorURL(servletContext);
            if (ddURL!=null) {
                servletContext.setAttribute("oracle.j2ee.ws.deployment.descriptor.url",ddURL);
            }
        }
        
        if (ddURL == null) {
            try {
                ddURL = servletContext.getResource("/WEB-INF/oracle-webservices.xml");
            } catch (MalformedURLException e) {
                handleServletExceptions(new IOException("Could not resolve the location of: " +
                                                        "/WEB-INF/oracle-webservices.xml"));
            }
        }
        if (ddURL == null) {
            String s = servletContext.getInitParameter("oracle.j2ee.ws.deployment.descriptor");
            if (s != null) {
                s += "/META-INF/oracle-webservices.xml";
                File ddFile = new File(s);
                try {
                    ddURL = ddFile.toURI().toURL();
                    // This is the only place isEJB becomes true, so getProviderPort, getWsdlURL,
                    // getWsdlDir and doGet depend on this method having run during init.
                    isEJB = true;
                } catch (MalformedURLException e) {
                    handleServletExceptions(new IOException("Could not resolve the location of: " +
                                                            "/WEB-INF/oracle-webservices.xml"));
                }
            }
        }

        if (ddURL == null && jaxwsEndpointBeanName == null && webServicesDescriptor == null) {
            handleServletExceptions(new IOException("Could not resolve the location of: " +
                                                    "/WEB-INF/oracle-webservices.xml"));
        }
        return ddURL;
    }

     /**
     * Return the first entry in the servlet mappings for the servlet link
     */
    public String getServletPath(String servletLink) {
        // web.xml is parsed again on every call; on any failure the stack trace is printed, a
        // warning is logged and null is returned.
        ServletContext servletContext = getServletContext();
        InputStream is = null;
        try {
            is = servletContext.getResourceAsStream(WEB_XML);
            WebXML webXml = new WebXML(is, false, false, new WSEntityResolver());
            return getURLPattern(webXml, servletLink);
         
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is != null) is.close();
            }catch(Exception e){}
        }
        traceLogger.warning("Could not find servlet "+servletLink);
        return null;
    }
    
    /**
     * Returns the first mapping's pattern, or null when the servlet has no mappings.
     */
    protected String getURLPattern(WebXML webXml, String servletLink){
        String ret = null;
        List<oracle.webservices.portability.ServletMapping> servletMappings = webXml.getServletMappings(servletLink);
        if(servletMappings  != null && servletMappings.size() > 0)
            ret = servletMappings.get(0).getURLPattern();
        return ret;
    }

    private URL getWebXMLURL() throws ServletException {
        URL ddURL = null;
        try {
            ddURL = servletContext.getResource(WEB_XML);
        } catch (MalformedURLException e) {
            handleServletExceptions(e, "Could not resolve the location of : " +
                                       WEB_XML);
        }
        return ddURL;
    }

    /**
     * getProviderInfo runs first because it sets isEJB, which the checks below depend on. For EJB
     * endpoints, anything from '#' on is dropped before the lookup by EJB link, so "CalcBean#port"
     * looks up "CalcBean"; web modules look up by servlet link.
     */
    private ProviderPort getProviderPort(ServletConfig servletConfig) throws ServletException {
        ProviderInfo pInfo = getProviderInfo();
        ProviderPort pPort = null;
        if (pInfo != null) {
            String servletName = servletConfig.getServletName();
            if (isEJB) {
                int hashIndex = servletName.indexOf('#');
                if (hashIndex != -1) {
                    servletName = servletName.substring(0, hashIndex);                    
                }
            }
            
            if (isEJB) {
                pPort = pInfo.getProviderPortByEJBLink(servletName);
            } else {
                pPort = pInfo.getProviderPortByServletLink(servletName);
            }
        }
        return pPort;
    }

    /**
     * Both descriptor URLs are resolved first, which also sets isEJB. A JAX-WS runtime descriptor
     * or bean name, or no descriptor URL at all, sends the work to the generator, whose descriptor
     * argument may be null. Otherwise the descriptor file and web.xml are parsed, and parse
     * failures go to handleServletExceptions.
     */
    private ProviderInfo getProviderInfo() throws ServletException {
        ProviderInfo pInfo = null;

        ProviderInfoFactory pInfoF = new ProviderInfoFactory();
        URL ddURL = getDeploymentDescriptorURL();
        URL webXMLURL = getWebXMLURL();
        if (webServicesDescriptor != null && (webServicesDescriptor.isJaxwsRuntime() || jaxwsEndpointBeanName!=null)) {
            // check for possible JAX-WS invocation
            ProviderInfoGenerator infoGen = createProviderInfoGenerator();
            pInfo = infoGen.generateProviderInfo(getServletConfig(),webServicesDescriptor);
        } else if(ddURL == null) {
            // check for possible JAX-WS invocation            
            ProviderInfoGenerator infoGen = createProviderInfoGenerator();
            pInfo = infoGen.generateProviderInfo(getServletConfig(),webServicesDescriptor);
        } else {
            try {
                pInfo = pInfoF.getProviderInfo(ddURL, webXMLURL, isEJB);
            } catch (Exception e) {
                handleServletExceptions(e, "Unable to parse packaged : " +
                                           "/WEB-INF/oracle-webservices.xml");
            }
        }
        return pInfo;
    }

    /**
     * The generator is loaded by name through the context class loader. Any failure is logged as
     * severe and null is returned.
     */
    private ProviderInfoGenerator createProviderInfoGenerator() {
        try {
            Class clz =
                Class.forName(JAXWS_INFO_GEN, false, Thread.currentThread().getContextClassLoader());
            return (ProviderInfoGenerator) clz.newInstance();
        } catch (Exception e) {
            ServerMessages.severeException(e);
        }
        return null;
    }

    /**
     * After base setup, a provider MessageContext is built from the HTTP request and stored under
     * PROVIDER_MSG_CTX, where setStatus later looks for a response code. The first SOAPAction
     * header, the XTI settings, the incoming attachment reader and the endpoint's MTOM fault
     * setting are also copied across.
     */
    protected void initProcessorContext(HttpServletRequest request, HttpServletResponse response,
                                        ProcessorContext processorContext) throws IOException,
                                                                                  SOAPException,
                                                                                  WebServiceException,
                                                                                  UnavailableException {
        super.initProcessorContext(request, response, processorContext);
        MessageContext providerMessageContext = new MessageContext();
        initProviderMessageContext(request, response, providerMessageContext);
        processorContext.getMessageContext().setProperty("PROVIDER_MSG_CTX",
                                                         providerMessageContext);
        InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();

        String[] soapActions =
            messageContext.getMessage().getMimeHeaders().getHeader("SOAPAction");
        if (soapActions != null && soapActions.length > 0) {
            messageContext.setProperty("oracle.j2ee.ws.server.http.SOAPAction", soapActions[0]);
        }

        // pass XTI config properties along to the providerMessageContext
        if(messageContext.getMessage().getProperty("oracle.webservices.soap.xti.config.mode")!=null) {
            providerMessageContext.setProperty("oracle.webservices.soap.xti.config.mode", messageContext.getMessage().getProperty("oracle.webservices.soap.xti.config.mode")); 
            providerMessageContext.setProperty("oracle.webservices.soap.xti.config.tmpdir", messageContext.getMessage().getProperty("oracle.webservices.soap.xti.config.tmpdir")); 
        }
        
        MimeReader mimeReader = (MimeReader)messageContext.getMessage().getProperty("IncomingAttachments");
        // The reader is handed to the AttachmentsImpl already stored in the message context, and
        // that same object is shared with the provider context, so both contexts read the same
        // attachments.
        if (mimeReader != null) {
            ((AttachmentsImpl)messageContext.getProperty("oracle.j2ee.ws.attachments")).setMimeReader(mimeReader);
            providerMessageContext.setProperty("oracle.j2ee.ws.attachments",
                                               messageContext.getProperty("oracle.j2ee.ws.attachments"));
        }
        boolean mtomFault = getProcessor().getEndpoint().isMtomEncodeFault();
        processorContext.getMessageContext().setProperty("oracle.integration.platform.mtom.encode.faults",
                                                         mtomFault);
    }

    protected SOAPVersion getSOAPVersion(MimeHeaders headers) throws SOAPException {
        return WebServiceUtils.getSOAPVersion(headers);
    }

    protected WebServiceProcessor getProcessor() {
        return processor;
    }

    /**
     * getSession(false) records an existing session or null and never creates one. Content length
     * and remote port are stored as strings, so an unknown length becomes "-1". The raw request,
     * response and servlet context are exposed for provider code.
     */
    void initProviderMessageContext(HttpServletRequest request, HttpServletResponse response,
                                    MessageContext messageContext) throws IOException,
                                                                          SOAPException,
                                                                          WebServiceException {
        messageContext.setProperty("transport.http.ContextPath", request.getContextPath());
        messageContext.setProperty("transport.http.session", request.getSession(false));
        messageContext.setProperty("transport.http.requestUri", request.getRequestURI());
        messageContext.setProperty("transport.http.requestURL", request.getRequestURL());
        messageContext.setProperty("transport.http.cookies", request.getCookies());
        messageContext.setProperty("transport.http.queryString", request.getQueryString());
        messageContext.setProperty("transport.http.servletPath", request.getServletPath());
        messageContext.setProperty("transport.http.pathInfo", request.getPathInfo());
        messageContext.setProperty("transport.http.pathTranslated", request.getPathTranslated());
        messageContext.setProperty("transport.http.contentLength",
                                   Integer.toString(request.getContentLength()));
        messageContext.setProperty("transport.http.contentType", request.getContentType());
        messageContext.setProperty("transport.http.remoteAddress", request.getRemoteAddr());
        messageContext.setProperty("transport.http.remoteHost", request.getRemoteHost());
        messageContext.setProperty("transport.http.remotePort",
                                   Integer.toString(request.getRemotePort()));
        messageContext.setProperty("transport.http.httpSoapAction",
                                   request.getHeader("SOAPAction"));
        messageContext.setProperty("transport.http.servletRequest", request);
        messageContext.setProperty("transport.http.servletResponse", response);
        messageContext.setProperty("transport.http.servletContext", getServletContext());
    }

    /**
     * The WSDL directory is chosen per path info; a null request uses the base directory.
     */
    protected String getPathToWSDL(HttpServletRequest request) {
        String pathInfo = null;
        if (request != null) {
            pathInfo = request.getPathInfo();
        }
        return getWsdlDir(pathInfo).getAbsolutePath();
    }

    /**
     * False when no provider processor is registered for the request's path info.
     */
    protected boolean canExposeTestPage(HttpServletRequest request) {
        ProviderProcessor dynamicProcessor =
            (ProviderProcessor)getProcessorForInvocation(request);
        return ((dynamicProcessor != null) && dynamicProcessor.canExposeTestPage());
    }

    
    /**
     * Routing order: a lazy-loading probe gets an empty 200, and a query flagged as scripting gets
     * the invalid-request page. Next come WSDL or XSD requests, REST GETs recognized by the
     * ServiceInvocationInfo, REST GETs recognized by the endpoint, and finally the test page. Only
     * the test page refuses a query string.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
                                                                                           IOException {
        String queryURL = request.getQueryString();
 
        // lazy loading support
        if ((queryURL != null) && (queryURL.endsWith("wslazyloading"))) {
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }

        // Set before anything reads request parameters, since the encoding has no effect once they
        // are parsed.
        request.setCharacterEncoding("UTF-8");
        String queryString = request.getQueryString();
        if( ServletUtils.rejectScripting(queryString) ) {
            final String msg =
                ResourceBundle.getBundle(ServerMessages.getResourceBundleName(), request.getLocale()).getString("OWS-04127");
            displayInvalidRequest(response, msg);
            return;
        }
        InputStream is = null;
        String servletName = getServletName();
        ServiceInvocationInfo svcInvocationInfo = processor.getProviderConfig().getServiceInvocationInfo();
        // EJB endpoints use service local part plus port local part as the name, so service Calc
        // with port CalcPort gives "CalcCalcPort"; if either name is null, the servlet name is
        // kept.
        if (isEJB) {
            QName serviceName = processor.getEndpoint().getServiceName();
            QName portName = processor.getEndpoint().getPortName();
            if (serviceName != null && portName != null) {
                servletName = serviceName.getLocalPart() + portName.getLocalPart();
            }
        }
        boolean getWsdlRequest = isGetWsdlXsdRequest(queryString);
        request.getLocale().getLanguage();
        if (getWsdlRequest)
            doGet(getWsdlRequest, request, response, queryString, servletName, is);
        else if (svcInvocationInfo != null && svcInvocationInfo.isRestSupported(request.getPathInfo()) && svcInvocationInfo.isRestGetRequest(request))
            invokeRESTFromGET(request, response);
        else if (isRESTGetRequest(request))
            invokeRESTFromGET(request, response);
        else {                                            
            // Past the WSDL and REST cases, any query string is rejected rather than ignored.
            if (queryString != null) {
                final String msg = ResourceBundle.getBundle(ServerMessages.getResourceBundleName(),
                                                            request.getLocale()).getString("OWS-04127");
                displayInvalidRequest(response, msg);
                return;
            }
            try {
                ProviderProcessor dynamicProcessor =
                    (ProviderProcessor)getProcessorForInvocation(request);
                // No processor for the path gives the provider-not-found page; a processor that
                // hides its test page gives 403 with no body.
                if (dynamicProcessor != null) {
                    if (dynamicProcessor.canExposeTestPage()) {
                        redirectToWsUTC(request, response);
                    } else {
                        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    }
                } else {
                    displayProviderNotFound(response);
                }
            } catch (Exception e) {

                // Test page failures are logged at fine level and shown through the error page
                // rather than thrown to the container.
                ServerMessages.fineMsgServletTestpageError(e.getMessage());
                MddsErrorHandlerImpl mddsErrorHandler = new MddsErrorHandlerImpl();
                displayErrorPage(request, response, e, mddsErrorHandler);
            }
        }
        }
    
   /**
    * WSDL is published only when the processor allows it; otherwise the not-found page is sent.
    * Any exception is wrapped as ServletException, and the stream argument is closed in finally
    * when it is non-null.
    */
   private void doGet(boolean getWsdlRequest, HttpServletRequest request,
                HttpServletResponse response, String queryString, String servletName,
                InputStream is) throws ServletException {
        try {
            if (processor.canPublishWSDL() && getWsdlRequest) {
                presentWsdl(request, response);
            } else {
                displayNotFound(response);
            }
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore if cannot close
                }
        }
    }

    /**
     * An UnavailableException becomes a 404 whose message is HTML-encoded before it is placed in
     * the page.
     */
    protected void presentWsdl(HttpServletRequest request,
                               HttpServletResponse response) throws IOException, ServletException {
        try {
            WSDLPresenter wsdlPresenter =
                new ProviderWSDLHandler(servletContext, getImportLocationProcessor());
            wsdlPresenter.presentWSDL(processor, request, response);
        } catch (UnavailableException uae) {
            final String s =
                "<html><head><title>Requested Resource Not Available</title></head><body>" +
                "<h2> Error 404--Not Found<h2> <p></p>" + "No Resource is found for " +
                ServletUtils.htmlEncode(uae.getMessage()) + "</body></html>";
            response.sendError(HttpServletResponse.SC_NOT_FOUND, s);
        }

    }

    /**
     * No import location processor is used here; subclasses can override this to supply one to the
     * WSDL handler.
     */
    protected ImportLocationProcessor getImportLocationProcessor() {
        return null;
    }

    /**
     * The per-path WSDL Definition is preferred, then the endpoint's own, then the per-path WSDL
     * URL. Null is returned when none of them is available.
     */
    private Model createModel(HttpServletRequest request, 
                              MddsErrorHandler errHandler) throws WSDLException, 
                                                                       MddsException, IOException {
        MddsModelFactory modelFactory = new MddsModelFactoryImpl();
        modelFactory.setErrorHandler(errHandler);
        Definition definition = processor.getProviderConfig().getWSDL(request.getPathInfo());
        if (definition == null) {
            definition = processor.getEndpoint().getWSDLDefinition();
        }

        Model model = null;

        if (definition != null) {
            model = modelFactory.createModelFromWSDL(definition);
        } else {
            URL wsdlURL = processor.getProviderConfig().getWSDLURL(request.getPathInfo());   
            model = (wsdlURL != null) ? modelFactory.createModelFromWSDL(wsdlURL.toExternalForm()) : null;
        }
        traceLogger.log(Level.FINEST,
                        "ProviderServlet.createModel: URI=" + request.getRequestURI() + ", model=" +
                        model);
        return model;
    }

    /**
     * EJB endpoints use META-INF/testpage under the deployment init parameter, falling back to
     * META-INF when it cannot be created. Web modules use WEB-INF/testpage or fall back to
     * WEB-INF, then a per-path subdirectory when path info is given. If the subdirectory is
     * refused or cannot be made, the base directory is returned.
     */
    protected File getWsdlDir(String pathInfo) {
        if (isEJB) {
            String s = servletContext.getInitParameter("oracle.j2ee.ws.deployment.descriptor");
            File wsdlDir = new File(s, "/META-INF/testpage");
            if (!wsdlDir.exists() && !wsdlDir.mkdir()) {
                wsdlDir = new File(s, "/META-INF");
            }
            return wsdlDir;
        } else {
            DeploymentAdapter deploymentAdapter =
                PlatformAdapterManager.getInstance().getDeploymentAdapter();            
            File wsdlDir =
                deploymentAdapter.getDeploymentFile(servletContext, "WEB-INF/testpage");
            if (wsdlDir == null || !wsdlDir.exists()) {
                if (wsdlDir == null || !wsdlDir.mkdir()) {
                    wsdlDir = deploymentAdapter.getDeploymentFile(servletContext, "WEB-INF");
                }
            }
            if (pathInfo != null && pathInfo.length() > 0) {
                // A leading slash is stripped, so path info "/orders" maps to wsdlDir/orders.
                final File endpointDir = new File(wsdlDir, pathInfo.startsWith("/") ? pathInfo.substring(1) : pathInfo);
                // Path info with ".." segments that would resolve outside wsdlDir is refused and
                // the base directory is kept.
                if (!isWithinDir(wsdlDir, endpointDir)) {
                    log("Unable to create path specific WSDL dir");
                } else if (!endpointDir.exists()) {
                    if (!endpointDir.mkdirs()) {
                        log("Unable to create path specific WSDL dir");
                    } else
                        wsdlDir = endpointDir;
                } else {
                    wsdlDir = endpointDir;
                }
            }
            return wsdlDir;
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator added
     * to the prefix keeps /app/testpage2 from counting as inside /app/testpage. A null base means
     * the current directory, and an IOException counts as outside.
     */
    private static boolean isWithinDir(File baseDir, File file) {
        try {
            final String base = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            final String path = file.getCanonicalPath();
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the names in a fixed order, reliability then security, keeping only the features
     * enabled for that path.
     */
    private List getEnabledInterceptors(final String pathInfo) {
        List<String> list = new ArrayList<String>();

        if (processor.isManagementFeatureEnabled(pathInfo, "reliability")) {
            list.add("reliability");
        }

        if (processor.isManagementFeatureEnabled(pathInfo, "security")) {
            list.add("security");
        }

        return list;
    }

    protected void displayNotFound(HttpServletResponse response) throws IOException {
        displayProviderNotFound(response);
    }

    /**
     * Sends 404 with a short HTML page; used both for unknown paths and when WSDL publishing is
     * off.
     */
    private void displayProviderNotFound(HttpServletResponse response) throws IOException {
        // setting a status code back in response
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();

        out.println("<html><head><title>WebService Not Found</title>");
        out.println("</head><body>");
        out.println("<h2> No WebService Provider is registered at this URL </h2>");
        out.println("</body></html>");
    }

    /**
     * Path info is accepted because it selects per-path provider processors.
     */
    protected boolean allowPathInfo() {
        return true;
    }

    protected ProviderConfig getProviderConfig() {
        return (processor != null ? processor.getProviderConfig() : null);
    }
    
    /**
     * Adds a ProviderPathInfo property set to the first endpoint path when the config has any;
     * otherwise the properties stay null.
     */
    protected ObjectName registerConfigMBean(final WebServicesDescriptor webServicesDescriptor,
                                             final URL wsdlUrl, String contexRoot) {
        Properties properties = null;
        ProviderConfig pc = getProviderConfig();

        if(pc != null) {
            Iterator<String> iter = pc.getProviderEndpointPaths();
            if(iter.hasNext()) {
                properties = new Properties();
                properties.setProperty("ProviderPathInfo", iter.next());
            }
        }
        return super.registerConfigMBean(webServicesDescriptor, wsdlUrl, contexRoot, properties);
    }
    
    /**
     * Only endpoints with an async service are handled. The callback's resource pattern is built
     * from the platform domain, application, module and response port type; domain and application
     * stay null if the platform lookup fails, which is logged as a warning. The client is
     * registered through the client config MBean when association info exists, and an MBean
     * failure is fatal as a RuntimeException.
     */
    private void registerClientChildMBean(final WebServiceEndpoint wse) {
        if (wse == null) {
            return;
        }
        if (wse.getAsyncService() != null)
        {
            String domainName = null;
            String appName = null;
            try {
                ServerPlatformSupport platform = 
                    ServerPlatformSupportFactory.getInstance();
                domainName = platform.getDomainName();
                appName = platform.getApplication().getDeploymentName();
            } catch (Throwable t) {
                ServerMessages.getLogger().log(Level.WARNING, "Unable to resolve domain " + 
                                                              "and application names from JRF ServerPlatformSupport API.", t);
            }
            AsyncService as = wse.getAsyncService();
            Map<String, String> terms = new HashMap<String, String>();
            terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), ResourcePattern.SubjectType.WS_CALLBACK.toString());
            terms.put(ResourcePattern.Term.PLATFORM.toString(), "WLS");
            terms.put(ResourcePattern.Term.DOMAIN.toString(), domainName);
            terms.put(ResourcePattern.Term.APPLICATION.toString(), appName);
            terms.put(ResourcePattern.Term.MODULE.toString(), getProcessor().getModuleName());
            terms.put(ResourcePattern.Term.PORTTYPE.toString(), as.getResponsePortTypeName().toString());
            ResourcePattern rp = new ResourcePattern(terms);

            try {        
                MBeanServer mbs = new PortableMBeanFactory().getPrivilegedMBeanServer();
                if (wsClientMBeanAssociationInfo != null) {
                    mbs.invoke(wsClientMBeanAssociationInfo.getConfigMBeanObjectName(),
                               "registerJRFClient", 
                               new Object[]{as.getResponseServiceRefName(), rp.getAbsolutePortableExpression()},
                               new String[]{String.class.getName(), String.class.getName()});
                }
            } catch (Exception e) {
                ServerMessages.getLogger().severe("Received error while registering JRFClient Config mbean; " + 
                                                  e.getMessage());
                throw new RuntimeException(e);
            }
        }       
    }

    /**
     * Needs non-empty path info and a resolvable operation name before asking whether the endpoint
     * supports REST.
     */
    private boolean isRESTGetRequest(HttpServletRequest request) {
        if ((request.getPathInfo() != null) && (request.getPathInfo().length() > 0) && (getOperationNameForRestGet(request) != null)) {
            return processor.getEndpoint().isRestSupported();        
        }
        return false;
    }

   /**
    * The ServiceInvocationInfo decides when it is configured; otherwise the per-path endpoint's
    * own setting is used.
    */
   protected boolean isSoapSupported(HttpServletRequest request) {
           ServiceInvocationInfo svcInvocationInfo = processor.getProviderConfig().getServiceInvocationInfo();
           if (svcInvocationInfo != null) {
             return svcInvocationInfo.isSoapSupported(request);
           } else {
             return getProcessorForInvocation(request).getEndpoint().isSoapSupported();
           }
        }
    
    /**
     * Worked cases: a JAX-WS endpoint with MTOM gets mtomConfig, plus its threshold when set, for
     * example 1024. Any other endpoint gets mtomConfig only when the provider config enables MTOM
     * for the path. Streaming mode needs provider MTOM and at least one streaming direction, so
     * endpoint-level MTOM alone never turns it on.
     */
    private void setupMtomStreamingProperties(final InterceptorInternalMessageContext messageContext, 
                                              final String pathInfo) {
        boolean providerMtomConfig = getProviderConfig().isMtomSupport(pathInfo);
        boolean streamRequestAttachments = getProviderConfig().isStreamRequestAttachments(pathInfo);
        boolean streamResponseAttachments = getProviderConfig().isStreamResponseAttachments(pathInfo);

        if (streamResponseAttachments) {
            messageContext.setProperty("oracle.j2ee.ws.server.stream.provider.response", Boolean.TRUE);
        }
        if (processor.isJaxwsEndpoint() && processor.getEndpoint().isMtomSupported()) {
            messageContext.setProperty("oracle.integration.platform.web.service.mtomConfig", Boolean.TRUE);

            Integer threshold = processor.getEndpoint().getMtomThreshold();
            if(threshold != null) {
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
     * MTOM and streaming flags are set before the body is read. Content-Type is parsed only for
     * POST, and an unparsable value becomes a SOAPException. When request attachments are
     * streamed, a fresh AttachmentsImpl is stored and multipart bodies go through the streaming
     * reader, while other bodies use the base reader with streaming enabled.
     */
    protected SOAPMessage createSOAPMessage(HttpServletRequest request, 
                                            MimeHeaders headers,
                                            ProcessorContext processorContext) 
        throws IOException, SOAPException, WebServiceException {
        SOAPMessage message;
        setupMtomStreamingProperties(processorContext.getMessageContext(), request.getPathInfo());

        //Setting StreamingAttachmentsConfig
        WebServiceEndpointInfo info;
        // The streaming config is stored only when it streams outgoing attachments.
        if((info = getProcessor().getEndpoint()) != null)
        {
            StreamingAttachmentsConfig saconf = info.getStreamingAttachmentsConfig();
            if(saconf != null && saconf.isStreamingOutgoing()) {                
                processorContext.getMessageContext().setProperty
                ("oracle.j2ee.ws.server.streaming.attachments", saconf);
            }
        }
        
        ContentType ct = null;
        String contentType = null;
        if ("POST".equals(request.getMethod())) {
            try {
                contentType = WebServiceUtils.getContentType(headers);
                ct = new ContentType(contentType);
            } catch (ParseException e) {
                throw new SOAPException("Invalid Content-Type: " + contentType, e);
            }
        }
        if (getProviderConfig().isStreamRequestAttachments(request.getPathInfo())) {
        AttachmentsImpl attachments = new AttachmentsImpl();
        processorContext.getMessageContext().setProperty("oracle.j2ee.ws.attachments",
                                                         attachments);
            if ("multipart".equalsIgnoreCase(ct.getPrimaryType())) {
                InputStream requestInputStream = request.getInputStream();
                requestInputStream = setupInputStream(processor.getEndpoint(),request,requestInputStream);
                message = readRequestWithStreamedAttachments(requestInputStream, ct);
            } else {
                message = super.createSOAPMessage(request, headers, processorContext, true);
            }
        } else {
            message = super.createSOAPMessage(request, headers, processorContext);
        }
        if (WebServiceUtils.isFastInfosetContentType(ct)) {
            processorContext.getMessageContext().setProperty("oracle.webservices.soap.useFastInfoset", true);
        }
        return message;
    }

    /**
     * OutgoingAttachments may hold an Iterator or a List; any other value counts as no
     * attachments. Pending changes are saved first. With at least one attachment, the message and
     * attachments are streamed; otherwise the base sender is used. hasNext does not consume an
     * element, so every attachment is still sent.
     */
    protected long sendResponseMessage(HttpServletResponse response, 
                                       SOAPMessage message, boolean isRest, boolean isMtomConfigured) 
        throws IOException, SOAPException 
    {
        Iterator attIter = null;
        Object obj = message.getProperty("OutgoingAttachments");
        if (obj instanceof Iterator)
            attIter = (Iterator)obj;
        else if (obj instanceof List)
            attIter = ((List)obj).iterator();
        if (message.saveRequired()) message.saveChanges();
        if (attIter != null && attIter.hasNext()) {
            return streamResponseMessageAndAttachments(response, message, 
                                                       attIter, isMtomConfigured);            
        } else {
            return super.sendResponseMessage(response, message, isRest, isMtomConfigured);
        }
    }

    /**
     * The ServiceInvocationInfo maps the request to an operation when present; otherwise the base
     * lookup is used.
     */
    protected String getOperationNameForRestGet(HttpServletRequest request) {
        ServiceInvocationInfo svcInvocationInfo =
            processor.getProviderConfig().getServiceInvocationInfo();
        if (svcInvocationInfo != null) {
            return svcInvocationInfo.getOperationName(request);
        } else {
            return super.getOperationNameForRestGet(request);
        }
    }

    /**
     * Resolved the same way as REST GETs, through the ServiceInvocationInfo when it is configured.
     */
    protected String getOperationNameForRestFormPost(HttpServletRequest request) {
        ServiceInvocationInfo svcInvocationInfo =
            processor.getProviderConfig().getServiceInvocationInfo();
        if (svcInvocationInfo != null) {
            return svcInvocationInfo.getOperationName(request);
        } else {
            return super.getOperationNameForRestFormPost(request);
        }
    }

    /**
     * Path info picks the provider processor, and a null result means no provider is registered at
     * that path.
     */
    protected WebServiceProcessor getProcessorForInvocation(HttpServletRequest request) {
        return processor.getProviderProcessor(request.getPathInfo());
    }

    /**
     * Exposes the ServiceInvocationInfo, possibly null, to the test page as a request attribute.
     */
    protected void addAttributesForTestPage(HttpServletRequest request) {
        request.setAttribute("ServiceInvocationInfo", processor.getProviderConfig().getServiceInvocationInfo());
    }

    /**
     * Provider code can set "transport.http.responseCode" in its MessageContext. The value must be
     * an Integer, and it replaces the status the base class would choose.
     */
    protected void setStatus(ProcessorContext processorContext, HttpServletResponse response) {
        MessageContext msgCtx =
            (MessageContext)processorContext.getMessageContext().getProperty("PROVIDER_MSG_CTX");
        Object o = null;
        if (msgCtx != null) {
            o = msgCtx.getProperty("transport.http.responseCode");
        }
        if (o == null) {
            super.setStatus(processorContext, response);
        } else {
            response.setStatus((Integer)o);
        }
    }

    /**
     * Finds the operation by exact name in the per-path model's service and port, returning null
     * when none matches. A missing model or a model lookup failure is thrown as ProviderException.
     */
    protected Operation getSOAPOperationFromModel(String operationName,
                                                  HttpServletRequest request) {
        Model model = null;
        try {
            model = processor.getProviderConfig().getModel(request.getPathInfo());
        } catch (Exception e) {
            throw new ProviderException(e);
        }
        if (model != null) {
            Service s = model.getService(getProcessorForInvocation(request).getEndpoint().getServiceName());
            Port p = s.getPort(getProcessorForInvocation(request).getEndpoint().getPortName().getLocalPart());
            Operation[] operations = p.getOperations();
            for (int i = 0; i<operations.length;i++) {
                if (operations[i].getOperationName().equals(operationName)) {
                    return operations[i];
                }
            }
            return null;
        } else {
            throw new ProviderException("Unable to create model for request");
        }
    }

    /**
     * Tries the model from schema file mappings, then the provider config's per-path model, then
     * one built from WSDL. If the error handler recorded any errors, MddsException is thrown with
     * their HTML, even if a model was built.
     */
    private Model getDynamicProviderMddsModel(HttpServletRequest request,
                                              MddsErrorHandlerImpl errorHandler) throws MddsException,
                                                                                        WSDLException,
                                                                                        IOException {
        Model model = getMDSAwareModel(request, errorHandler);

        if (model == null)
            model = processor.getProviderConfig().getModel(request.getPathInfo(), errorHandler,
                                                           request);
        if (model == null) {
            model = createModel(request, errorHandler);
        }

        if (errorHandler != null && errorHandler.hasErrors()) {
            throw new MddsException(errorHandler.getAllErrorsHtml());
        }

        return model;
    }
    
    private WebService getWebService(){
        return processor.getWebService();
    }    
    
    /**
     * Returns a model only when the web service has schema file mappings and the config is a
     * ProviderConfigImpl; otherwise null, and callers move to their next source.
     */
    private Model getMDSAwareModel(HttpServletRequest request, MddsErrorHandlerImpl errorHandler) throws IOException,
                                                                      MddsException,
                                                                      WSDLException {
        Model model = null;
        WebService webService = getWebService();
        if(webService != null && webService.getSchemaFileMappings() != null){
            ProviderConfig providerConfig = processor.getProviderConfig();
            if(providerConfig instanceof ProviderConfigImpl){
                model = ((ProviderConfigImpl)providerConfig).getModel(request, errorHandler, webService);
            }
        }
        return model;
    }

    /**
     * Non-null only while the JNDI-configured JMS listener is running; destroy stops it and clears
     * the field.
     */
    private JmsMessageListener jmsMessageListener;

    /**
     * Becomes true only when the descriptor is found through the EJB init parameter, and then
     * changes how ports, WSDL files and test page folders are located.
     */
    private boolean isEJB = false;

	/**
	 * Read from the servlet init parameter in init; its presence marks a JAX-WS endpoint bean.
	 */
	private String jaxwsEndpointBeanName;
    /**
     * Null when neither the descriptor nor the annotations gave one.
     */
    private WebServicesDescriptor webServicesDescriptor;
    
    public static final String JAXWS_INITPARAM_SEB = "Oracle.JAX-WS.ServiceEndpointBean";
    public static final String JAXWS_INFO_GEN = "oracle.j2ee.ws.server.jaxws.ProviderInfoGeneratorImpl";

    /**
     * Static, so all instances loaded by the same class loader share it, which lets the client
     * descriptor lock work across servlets.
     */
    private static Map<String,String> wsClientDescriptorsMap = new ConcurrentHashMap<String,String>();
    /**
     * Created in init and used for every request; per-path processors are reached through it.
     */
    private ProviderProcessor processor;

    private static Logger traceLogger = Logger.getLogger(ProviderServlet.class.getName());
}
