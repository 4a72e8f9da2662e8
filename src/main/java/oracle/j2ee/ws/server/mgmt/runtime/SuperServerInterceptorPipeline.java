package oracle.j2ee.ws.server.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.Advertiser;
import oracle.fabric.common.Interceptor;
import oracle.fabric.common.InterceptorContext;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.ConfigurationException;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.integration.platform.common.mgmt.ConfigurationManager;
import oracle.integration.platform.common.mgmt.DefaultPolicyBinding;
import oracle.integration.platform.common.mgmt.InterceptorChainConfiguration;
import oracle.integration.platform.common.mgmt.InterceptorChainManager;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.mgmt.runtime.AbstractSuperInterceptorPipeline;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.OperationResolver;
import oracle.j2ee.ws.common.util.Features;
import oracle.j2ee.ws.server.ServletSupport;
import oracle.j2ee.ws.server.WebServicesDescriptorRuntime;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.mex.MEXInterceptor;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.provider.MessageContext;

public class SuperServerInterceptorPipeline extends
        AbstractSuperInterceptorPipeline implements Advertiser {

    /**
     * Creates a new instance of the pipeline with configured handlers
     * 
     * @param endpoint the endpoint that the pipeline serves
     * @param container resource container for the handler chain classes
     * @param handlerInfo a holder for the handler chain classes and
     *            configurations
     */
    public SuperServerInterceptorPipeline(WebServiceEndpointModel endpoint,
            InterceptorContainer container, InterceptorHandlerInfo handlerInfo) {
        // The endpoint must be non-null, because its binding model becomes the policy subject.
        this(endpoint, container, handlerInfo, endpoint.getWsBindingModel());
    }

    /**
     * Creates a new instance of the pipeline with configured handlers
     * 
     * @param endpoint the endpoint that the pipeline serves
     * @param container resource container for the handler chain classes
     * @param handlerInfo a holder for the handler chain classes and
     *            configurations
     * @param subject policy subject for the pipeline
     */
    public SuperServerInterceptorPipeline(WebServiceEndpointModel endpoint,
            InterceptorContainer container, InterceptorHandlerInfo handlerInfo,
            PolicySubject subject) {

        // Without handler info there is no configuration chain and handlerConfig stays null, so
        // setLegacyPolicyProperties does nothing.
        if (handlerInfo != null) {
            this.handlerConfig = handlerInfo.getHandlerConfig();

            this.configPipeline = createConfigPipeline(container, handlerInfo);
        }
        this.endpoint = endpoint;
        wsBindingModel = subject;
        // The subject type is always overwritten here. createSOAPBindingInterceptorChain sets it
        // only when it is still null.
        wsBindingModel.setPolicySubjectType(PolicySubject.TYPE.SERVICE_BINDING);

        // This must run last. It reads wsBindingModel and handlerConfig, so both have to be
        // assigned first.
        forcePolicyLoad(); // load policies and save in cache
    }

    /**
     * Creates a new instance of the pipeline with configured handlers.
     * 
     * @param container resource container for the handler chain classes
     * @param handlerInfo a holder for the handler chain classes and
     *            configurations
     */
    public SuperServerInterceptorPipeline(InterceptorContainer container,
            InterceptorHandlerInfo handlerInfo) {
        // Only the configuration chain is built. The endpoint and the binding model stay unset,
        // and no policies are loaded.
        configPipeline = createConfigPipeline(container, handlerInfo);
    }

    /**
     * Creates a new instance of the pipeline without the command handlers
     * 
     * @param subject policy subject for the pipeline
     */
    public SuperServerInterceptorPipeline(PolicySubject subject) {
        // No endpoint is set and no configuration chain is built.
        this.wsBindingModel = subject;
    }

    /**
     * Creates a new instance of the pipeline without the command handlers.
     * 
     * @param model Web Service model
     */
    public SuperServerInterceptorPipeline(WebServiceEndpointModel model) {
        // Policies are not loaded eagerly here, and the subject type is left as it is.
        wsBindingModel = model.getWsBindingModel();
        endpoint = model;
    }

    public void setParentNounName(String parentNounName) {
        this.parentNounName = parentNounName;
    }

    /**
     * Without a container the pipeline uses its default constructor. Either way it is initialised
     * from the handler info.
     */
    private ServerInterceptorPipeline createConfigPipeline(
            InterceptorContainer container, InterceptorHandlerInfo handlerInfo) {
        ServerInterceptorPipeline pipeline = null;
        if (container != null) {
            pipeline = new ServerInterceptorPipeline(container);
        } else {
            pipeline = new ServerInterceptorPipeline();
        }
        pipeline.init(handlerInfo);
        return pipeline;
    }

    /**
     * If a policy pipeline exists for this Web Service model and the service is enabled, then run it with the
     * request message. If a configuration pipeline exists, then run this pipeline after the policy pipeline.
     * 
     * @param messageContext the message context of the request
     * @return pp_status && cp_status True for success. False for error.
     */
    @Override
    public boolean handleRequest(
            InterceptorInternalMessageContext messageContext) {
        boolean pp_status = true;
        // Auditing happens before any chain runs, so requests to a disabled service are audited
        // too.
        auditRequestReceived(messageContext);
        Interceptor<SOAPMessage> policyPipeline = getPolicyPipeline(
                wsBindingModel, handlerConfig);
        // A disabled service skips only the policy chain. The configuration chain below still
        // runs.
        if (policyPipeline != null && isServiceEnabled()) {
            // Run policy chain
            SOAPMessageInterceptorContext soapMessageContext = new SOAPMessageInterceptorContext(
                    messageContext);
            // One list instance is shared by the SOAP context and the provider context. Headers
            // marked as processed during the policy chain are therefore visible to the provider.
            initProcessedHeadersHolder(soapMessageContext);
            messageContext.setProperty(
                    "oracle.integration.platform.common.bindingModel", wsBindingModel);
            soapMessageContext.setProperty(
                    "oracle.integration.platform.web.service.endpoint", endpoint);
            WebServiceOperationModel model = getOperationModel(soapMessageContext);
            Object processor = soapMessageContext.get("oracle.ws.processor");
            if ((processor != null) && (processor instanceof OperationResolver)) {
                OperationResolver resolver = (OperationResolver)processor;
                resolver.determineOperationID(messageContext);
            }
            // Endpoint properties are copied after the binding model and endpoint entries, so a
            // same-named key replaces them. A non-String key throws ClassCastException.
            Properties props = endpoint.getConfigurationProperties();
            if ((props != null) && (props.size() > 0)) {
                Iterator i = props.keySet().iterator();
                while (i.hasNext()) {
                    String key = (String)i.next();
                    soapMessageContext.setProperty(key, props.get(key));
                }
            }
            
            // The legacy properties are set after the endpoint properties, so they win on equal
            // keys.
            setLegacyPolicyProperties(soapMessageContext);
            pp_status = policyPipeline.processRequest(soapMessageContext);
            // Resolve the operation again if it was not known before the policy chain ran
            if (model == null) {
                // This second lookup also rewrites the operationName property.
                model = getOperationModel(soapMessageContext);
            }  
        }

        boolean cp_status = true;
        if (this.configPipeline != null) {
            // Run config chain last
            cp_status = this.configPipeline.handleRequest(messageContext);
        }
        // Both chains always run. A failing policy chain does not stop the configuration chain,
        // and either failure makes the result false.
        return pp_status && cp_status;
    }

    /**
     * Forces the policies for the service to load and be cached.
     */
    private void forcePolicyLoad() {
        Interceptor<SOAPMessage> policyPipeline = getPolicyPipeline(
                wsBindingModel, handlerConfig);
        // The cast goes through Object because Interceptor<SOAPMessage> cannot be cast straight to
        // InterceptorChainManager. It holds at run time only when the policy pipeline is a chain
        // manager, as createSOAPBindingInterceptorChain builds it.
        InterceptorChainManager<?> manager = (InterceptorChainManager<?>)(Object) policyPipeline;
        Interceptor<?> interceptor = manager
                .createManagedInterceptorChain(wsBindingModel);
        interceptor.init();
    }

    private void initProcessedHeadersHolder(
            SOAPMessageInterceptorContext soapMessageContext) {
        ArrayList<QName> processedHeaders = new ArrayList<QName>();
        soapMessageContext.setProperty(
                "oracle.integration.platform.request.processed.headers", processedHeaders);
        // When service is a Web Service Provider, the headers need
        // to be added to the MessageContext
        MessageContext providerMsgCtx = (MessageContext)soapMessageContext
                .getProperty("PROVIDER_MSG_CTX");
        if (providerMsgCtx != null) {
            providerMsgCtx.setProperty(
                    "oracle.integration.platform.request.processed.headers",
                    processedHeaders);
        }
    }

    /**
     * If a policy pipeline exists for this service, then run with the response message.
     * 
     * @param messageContext the message context of the response
     * @return pp_status && cp_status True for success. False for error.
     */
    @Override
    public boolean handleResponse(
            InterceptorInternalMessageContext messageContext) {
        boolean pp_status = true;

        Interceptor<SOAPMessage> policyPipeline = getPolicyPipeline(
                wsBindingModel, handlerConfig);
        if (policyPipeline != null) {
            pp_status = policyPipeline
                    .processResponse(new SOAPMessageInterceptorContext(
                            messageContext));
        }
        boolean cp_status = true;
        if (this.configPipeline != null) {
            cp_status = this.configPipeline.handleResponse(messageContext);
        }
        // The response is audited only after both chains have processed it. Faults, by contrast,
        // are audited first.
        auditResponseSent(messageContext);
        return pp_status && cp_status;
    }

    /**
     * If a policy pipeline exists for this service, then run with the fault message.
     * 
     * @param messageContext the message context of the fault
     * @return pp_status && cp_status True for success. False for error.
     */
    @Override
    public boolean handleFault(
            InterceptorInternalMessageContext messageContext) {
        boolean pp_status = true;
        auditFault(messageContext);
        Interceptor<SOAPMessage> policyPipeline = getPolicyPipeline(
                wsBindingModel, handlerConfig);
        if (policyPipeline != null) {
            pp_status = policyPipeline
                    .processFault(new SOAPMessageInterceptorContext(
                            messageContext));
        }
        boolean cp_status = true;
        if (this.configPipeline != null) {
            cp_status = this.configPipeline.handleFault(messageContext);
        }
        return pp_status && cp_status;
    }

    /**
     * Call destroy on the configuration pipeline so all handlers have a chance to clean up.
     */
    @Override
    public void destroy() {
        // Only the configuration chain is destroyed here. The policy chain is left untouched.
        if (configPipeline != null) {
            this.configPipeline.destroy();
        }
    }

    /**
     * Creates a MEX Interceptor
     * 
     * @return MEXInterceptor The MEX interceptor
     */
    protected MEXInterceptor createWSMEXInterceptor() {
        return new MEXInterceptor();
    }

    /**
     * Registers the policy binding of the policy subject in the policy cache and creates the service interceptor
     * chain for it.
     * 
     * @param config handler configuration passed to the chain
     * @return chain The chain of interceptors that are used to process the request
     */
    protected Interceptor<SOAPMessage> createSOAPBindingInterceptorChain(Map config) {
        Interceptor<SOAPMessage> chain = null;
        // Set service type
        if (wsBindingModel.getPolicySubjectType() == null) {
            wsBindingModel.setPolicySubjectType(PolicySubject.TYPE.SERVICE_BINDING);
        }

        String pathInfo = null;
        // The path info is null for endpoints that are not provider ports. It is part of the cache
        // key and of the topology path.
        if (endpoint instanceof ProviderPort) {
            pathInfo = ((ProviderPort)endpoint).getPathInfo();
        }
        
        PolicyBinding pb = null;
        PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
        // check in cache for PolicyBinding
        synchronized (pcache) {
            pb = pcache.lookupPolicyBinding(wsBindingModel, pathInfo);
            // A cached binding whose subject differs from this binding model is replaced

            if ((pb != null) && !PolicyCacheImpl.isDynamicService()
                    && !pb.getPolicySubject().equals(wsBindingModel)) {
                // deregister old binding model and redeploy new binding model
                pcache.deregisterPolicyBinding(wsBindingModel, pathInfo);
                pb = null;
            }
            if (pb == null) {
                pb = new DefaultPolicyBinding();
                ((DefaultPolicyBinding)pb).setSubject(wsBindingModel);
                pcache.registerPolicyBinding(pb, pathInfo, endpoint, true); // save binding in policy cache
            }
        }
        // A ConfigurationException is rethrown as an unchecked exception, so no null or
        // uninitialised chain is returned.
        try {
            // get InterceptorChainConfiguration instance
            InterceptorChainConfiguration chainConfig = ConfigurationManager
                    .getInstance()
                    .getInterceptorChainsConfig()
                    .getServiceChainConfig();
            // create new InterceptorChainManager instance using PolicyBinding
            // for chainConfig
            chain = new InterceptorChainManager(chainConfig, pb);
            InterceptorChainManager<?> mgr = (InterceptorChainManager<?>)(Object) chain;
            mgr.setHandlerConfig(config);// set any associated handler-properties
            chain.setProperty("agent.function",
                    "agent.function.service");
            chain.setProperty("oracle.integration.platform.common.role",
                    "inbound");
            // Set the Topology Node Path for this service
            chain.setProperty("oracle.integration.platform.common.topologyPath",
                    getTopologyNodePath(pathInfo));
            ServletContext servletContext = ServletSupport.getServletContext();
            if (servletContext != null) {
                chain.setProperty("servlet.context",
                        servletContext);
                chain.setProperty("servlet.name",
                        ServletSupport.getServletName());
            }
            chain.init();
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
        return chain;
    }

    /**
     * A disabled endpoint is never enabled. An enabled one counts as disabled only when its MBean
     * exists and its state differs from the adapter's running state. A missing MBean leaves it
     * enabled.
     */
    private boolean isServiceEnabled() {
        boolean enabled = true;
        if (!endpoint.isEnabled()) {
            return false;
        }
        WebServicePort wsp = WebServicesDescriptorRuntime.getMbean(endpoint);
        // Compare the port state with the running state reported by the
        // management adapter.
        int running = PlatformAdapterManager.getInstance()
                .getManagementAdapter().getRunningState();
        if (wsp != null && wsp.getstate() != running) {
            enabled = false;
        }
        return enabled;
    }

    private void setLegacyPolicyProperties(
            SOAPMessageInterceptorContext soapMessageContext) {
        if (handlerConfig == null) {
            return;
        }
        Object portId = handlerConfig
                .get("oracle.integration.platform.legacyInterceptorConfigPortIdentifier");
        if (portId != null) {
            soapMessageContext.setProperty(
                    "oracle.integration.platform.legacyInterceptorConfigPortIdentifier", portId);
        }
        Object config = handlerConfig
                .get("oracle.integration.platform.legacyInterceptorConfigProvider");
        if (config != null) {
            soapMessageContext.setProperty(
                    "oracle.integration.platform.legacyInterceptorConfigProvider", config);
        }
    }

    /**
     * The feature flag is read once, when the class loads.
     */
    private static boolean enablePolicy = Features.isEnabled("policy");
    private ServerInterceptorPipeline configPipeline;
    private WebServiceEndpointModel endpoint;
    private Map handlerConfig;

    /**
     * Post process the underlying agent chain for advertising policies.
     * @param advertisementContext containing advertisement data
     */
    @Override
    public void postProcessAdvertisementRequest(
            Map<String, Object> advertisementContext)
            throws AdvertisementException {
        // When the policy feature is off, advertisement post-processing is silently skipped.
        if (!enablePolicy) return;
        // No handler configuration is passed when building the pipeline for advertisement.
        Interceptor<SOAPMessage> policyPipeline = getPolicyPipeline(wsBindingModel, null);
        Advertiser chain = (Advertiser)policyPipeline;
        chain.postProcessAdvertisementRequest(advertisementContext);
        
    }

    /**
     * Pre process the underlying agent chain for advertising policies.
     * @param advertisementContext containing advertisement data
     * @return a boolean value representing success or failure
     */
    @Override
    public boolean preProcessAdvertisementRequest(
            Map<String, Object> advertisementContext)
            throws AdvertisementException {
        // When the policy feature is off, pre-processing reports false.
        if (!enablePolicy) return false;
        Interceptor<SOAPMessage> policyPipeline = getPolicyPipeline(wsBindingModel, null);
        Advertiser chain = (Advertiser)policyPipeline;
        return chain.preProcessAdvertisementRequest(advertisementContext);
    }

    private WebServiceOperationModel getOperationModel(SOAPMessageInterceptorContext soapMessageContext) {
        WebServiceOperationModel model = null;
        // The operation is reported as "unknown" when there is no request message, no matching
        // operation model or no operation name.
        String operationName = "unknown";
        // attempt to locate the operation name for this request from the
        // endpoint model using the request message
        SOAPMessage msg = soapMessageContext.getRequestMessage();
        if (msg != null) {
            model = endpoint.getOperationModelFromInputMessage(msg);
            if (model != null) {
                QName opname = model.getOperationName();
                if (opname != null) {
                    operationName = opname.getLocalPart();
                }
            }
        }
        soapMessageContext.setProperty("oracle.integration.platform.operationName", operationName);
        return model;
    }
}
