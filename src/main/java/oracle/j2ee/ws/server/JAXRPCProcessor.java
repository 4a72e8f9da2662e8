/*
 * Handles JAX-RPC SOAP requests for one deployed port. init fills in the deployment names, the
 * descriptor, a URL pattern registry, an implementor cache and a management interceptor pipeline,
 * and destroy releases them in turn. For each request, doService picks a locking strategy from the
 * endpoint's stateful scope. doRequestProcessingPhaseTwo then checks the port's running state,
 * validates the body against the WSDL, gets or creates the implementor, binds a session or call
 * target to its tie, invokes it and maps the outcome to a status. The interceptor pipeline
 * receives this object as both processor and operation resolver, so determineOperationID is called
 * back for metrics and policy, while the phase timing hooks forward to per-port DMS events guarded
 * by a zero token.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.api.disi.DISIEndpoint;
import com.oracle.webservices.impl.oc4j.ejb.WSEjb;
import com.oracle.webservices.impl.oc4j.server.Invocation;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandler;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.IOException;
import java.rmi.Remote;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLStreamException;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.Advertiser;
import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.EndpointContext;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.WebServiceException;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.util.LegacyInterceptorConfigOperationResolverAdapter;
import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.mgmt.runtime.InterceptorContainerFactory;
import oracle.j2ee.ws.server.mgmt.runtime.SuperServerInterceptorPipeline;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.tube.ServerTubeUtils;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.WebServiceOperationInfo;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.DeploymentAdapter;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The fields descriptor, portName, registry, interceptor, soapVersion and disiEndpoint are
 * inherited from WebServiceProcessor. init must run before any request, because getEndpoint reads
 * the registry that init creates.
 */
public class JAXRPCProcessor extends WebServiceProcessor {
    public final static String LOGGER_NAME =
        JAXRPCProcessor.class.getPackage().getName(); // oracle.j2ee.ws.server
    public final static String RESOURCE_BUNDLE_NAME =
        LOGGER_NAME + ".Resources"; // oracle.j2ee.ws.server.Resources

    /**
     * Both names are set from the deployment adapter in init and cleared in destroy. getPortId and
     * the interceptor pipeline read them through getAppName and getModuleName.
     */
    private String applicationName = null;
    private String moduleName = null;


    /**
     * getImplementor checks this cache before anything is created, and createImplementor inserts
     * every implementor it builds. destroy sets the field to null.
     */
    private J2EEImplementorCache implementors;

    public JAXRPCProcessor() {
    }

    @Override
    public void doService(ProcessorContext processorContext)
        throws SOAPException, WebServiceException {

        WebServiceEndpoint endpoint =
            (WebServiceEndpoint)getEndpoint();

        // Only stateful endpoints are serialized, and the scope parameter decides how wide the
        // lock is.
        if (WebServicesDescriptorRuntime.isStateful(endpoint)) {
            String scope =
                endpoint.getImplementorParamMap().get("scope");

            // Session scope locks on the HttpSession object, so requests that share that session
            // run one at a time while other sessions proceed in parallel. The request comes from
            // the message context property set by the HTTP transport.
            if ("session".equalsIgnoreCase(scope)) {
                HttpServletRequest request =
                    (HttpServletRequest)processorContext.getMessageContext().getProperty("transport.http.servletRequest");

                synchronized(request.getSession()) {
                    processRequest(processorContext);
                }
            } else if ("endpoint".equalsIgnoreCase(scope)) {
                // Endpoint scope runs every request for this port one at a time, on the
                // processor's own monitor.
                processRequestSerialized(processorContext);
            } else {
                // Call scope, a missing scope and any other value all run without a lock, because
                // call scope gets a fresh target for each request.
                processRequest(processorContext);
            }
        } else {
            processRequest(processorContext);
        }
    }

    /**
     * Because the method is synchronized on this processor, at most one endpoint-scoped request
     * runs at a time. getDisiEndpoint locks the same monitor.
     */
    private synchronized void
        processRequestSerialized(ProcessorContext processorContext)
        throws SOAPException, WebServiceException {
        processRequest(processorContext);
    }


    /**
     * Returns OK normally, BADREQUEST when the invocation failed with a SOAP 1.2 sender fault, and
     * PARTIALRESPONSE when a one-way message needs no ack. The one-way check runs last, so
     * PARTIALRESPONSE wins over BADREQUEST.
     */
    @Override
    public int doRequestProcessingPhaseTwo(ProcessorContext processorContext)
        throws Exception {

        // Stays OK unless a SOAP 1.2 sender fault or a one-way message without an ack changes it
        // further down.
        int status = ProcessorContext.OK;
        J2EEImplementor implementor = null;
        SOAPMessageContext messageContext =
            getSOAPMessageContext(processorContext.getMessageContext());
        WebServicePort mbean = null;

        try {
            WebServiceEndpoint endpoint =
                (WebServiceEndpoint)getEndpoint();

            // JSR-109 endpoints register a fresh Invocation with the deployment adapter before the
            // implementor is resolved. setInvocation fills it in later, so this order must be
            // kept.
            if (endpoint.isJsr109Compliant()) {
                initializeInvocation();
            } else {
                ServerMessages.fineMsgNonJsr109();
            }

            // When the port has an MBean whose state differs from the platform's running state,
            // the request is rejected before any validation or implementor work. Without an MBean
            // the check is skipped.
            mbean = WebServicesDescriptorRuntime.getMbean(endpoint);
            if (mbean != null) {
                int running =
                    (PlatformAdapterManager.getInstance().getManagementAdapter()).getRunningState();

                if ( mbean.getstate() != running ) {
                    throw new EndpointNotRunningException();
                }
            }

            // getDefinition ignores its path argument, so null is enough to get the endpoint's
            // WSDL for validating the message.
            schemaValidateContent(messageContext.getMessage(),
                                  getDefinition(null));
            // Declared outside the inner try so the finally block can pass them to the call-scope
            // cleanup. If getAndInitializeImplementor throws, both are still null and the cleanup
            // does nothing.
            String scope = null;
            Remote servant = null;
            try {

                implementor = getAndInitializeImplementor(processorContext,
                                                          endpoint,
                                                          messageContext);


                // Grab the scope.
                scope = endpoint.getImplementorParamMap().get("scope");

                // For stateful and session-database endpoints, the endpoint context is linked back
                // to the implementor before a target is chosen. Scope names are compared without
                // regard to case.
                if (WebServicesDescriptorRuntime.isStateful(endpoint) ||
                    WebServicesDescriptorRuntime.isSessionDatabase(endpoint)) {
                    ((ServletEndpointContextImpl)implementor.getContext()).setImplementor(implementor);

                    // Session scope reuses the session's target, call scope
                    // creates a new target for this request.
                    servant = null;
                    if (scope != null) {
                        if (scope.equalsIgnoreCase("session")) {
                            servant = implementor.getTarget(endpoint);
                        } else if (scope.equalsIgnoreCase("call")) {
                            Remote target = implementor.createTarget();
                            // A call-scoped target gets init() here and destroy() in
                            // cleanupSesssionStateForCallScopeRequest. That cleanup is reached
                            // even if the invocation throws.
                            callInitIfImplementsServiceLifecycle(target,
                                                                 implementor);
                            servant = target;
                        }
                    }

                    // When the scope is not recognised, servant stays null and the tie keeps
                    // whatever target it already had.
                    if (servant != null){
                        /**
                         * we want to call set target only for stateful
                         * implementations.
                         */
                        implementor.getTie().setTarget(servant);
                    }
                }

                // Completes the Invocation created by initializeInvocation, so the two calls must
                // stay paired under the same JSR-109 check.
                if (endpoint.isJsr109Compliant()) {
                    setInvocation(implementor, messageContext);
                }

                // The endpoint's response XML options are copied onto the message context before
                // invocation, so that they are in place when the response is produced.
                InternalMessageProperties.setResponseSoapXml(messageContext, endpoint.getSoapXml().get("response"));
                InternalMessageProperties.setResponseConvertCData(messageContext, endpoint.getConvertCData());

                invokeEndpointImplementation(processorContext, implementor);

                // Both flags are compared with the string "true", so an absent property or a
                // non-string value counts as false.
                boolean oneWayMessage =
                   "true".equals(messageContext.getProperty("OneWayMessage"));
                boolean oneWayAck =
                   "true".equals(messageContext.getProperty("OneWayAck"));

                // Only a SOAP 1.2 sender fault maps to BADREQUEST, and other failures keep OK
                // here. executeFaultInterceptorChain may later turn that OK into SYSTEMERROR.
                if ( messageContext.isFailure() ) {
                    if ( isMessageSOAP12SenderFault(messageContext.getMessage()) ) {
                        status = ProcessorContext.BADREQUEST;
                    }
                }

                // Dropping the message means no response body is written. Status PARTIALRESPONSE
                // tells the caller that the response was reset.
                if (oneWayMessage && (!oneWayAck)) {
                    // jaxrpc does not require ack nor has anything to report back
                    messageContext.setMessage(null);
                    status = ProcessorContext.PARTIALRESPONSE;
                }

            } finally {
                // Destroys a call-scoped target and clears the endpoint context set up by
                // getAndInitializeImplementor, so that this request's context does not carry over
                // to later requests.
                cleanupSesssionStateForCallScopeRequest(endpoint, scope, servant);
                if (implementor != null) {
                    processorContext.getContextualizer().clearEndpointContext(implementor.getContext());
                }
            }
        } catch (Exception e) {
            throw e;
        }

        // To indicate whether jax-rpc has reset the initial response.
        return status;
    }

    /**
     * Destroys the servant only for stateful endpoints in call scope, compared without regard to
     * case. Session-scoped targets outlive the request and are left alone, and a null servant is
     * ignored downstream.
     */
    private void cleanupSesssionStateForCallScopeRequest(
        WebServiceEndpoint endpoint, String scope, Remote servant) {
        if (WebServicesDescriptorRuntime.isStateful(endpoint) && scope != null &&
            scope.equalsIgnoreCase("call")) {
            callDestroyIfImplementsServiceLifecycle(servant);
        }
    }

    /**
     * Looks up or creates the implementor and stores it on the message context under the key that
     * determineOperationID reads. It then sets up this request's endpoint context and records the
     * endpoint URL on it. All of this must happen before invocation, and phase two's finally block
     * clears the context again.
     */
    private J2EEImplementor
        getAndInitializeImplementor(ProcessorContext processorContext,
                                    WebServiceEndpoint endpoint,
                                    SOAPMessageContext messageContext)
        throws WebServiceException, SOAPException {

        J2EEImplementor implementor =
            getImplementor(processorContext,
                           endpoint);

        messageContext.setProperty("oracle.j2ee.ws.server.http.Implementor",
                                   implementor);


        processorContext.getContextualizer().setupEndpointContext(implementor.getContext(), messageContext);
        ((EndpointContext)implementor.getContext()).setProperty("oracle.j2ee.ws.runtime.endpoint-url",
                                                                processorContext.getEndpointURL());

        return implementor;
    }

    //********************* JSR-109 Metrics *********************//

    @Override
    public long recordDeserializeStart(WebServicePort mbean, long dmsToken) {
        // When there is no MBean or no phase event, the token passed in is returned unchanged. A 0
        // token therefore stays 0, and the stop and abort hooks skip it.
        if (mbean != null && mbean.getDeserializePhaseEvent() != null) {
            dmsToken = mbean.getDeserializePhaseEvent().start();
        }
        return dmsToken;
    }

    @Override
    public void recordDeserializeStop(WebServicePort mbean, long dmsToken) {
        // A zero token means no deserialize event was started, so there is nothing to stop.
        if (mbean != null && dmsToken != 0 && mbean.getDeserializePhaseEvent() != null) {
            mbean.getDeserializePhaseEvent().stop(dmsToken);
        }
    }

    @Override
    public  void recordDeserializeAbort(WebServicePort mbean, long dmsToken) {
        // Aborts only a started event, using the same zero-token guard as stop.
        if (mbean != null && dmsToken != 0 && mbean.getDeserializePhaseEvent() != null) {
            mbean.getDeserializePhaseEvent().abort(dmsToken);
        }
    }

    @Override
    public long recordSerializeStart(WebServicePort mbean, long dmsToken) {
        // Follows the same token rule as recordDeserializeStart, but for the serialize phase
        // event.
        if (mbean != null && mbean.getSerializePhaseEvent() != null) {
            dmsToken = mbean.getSerializePhaseEvent().start();
        }
        return dmsToken;
    }

    @Override
    public void recordSerializeStop(WebServicePort mbean, long dmsToken) {
        // A zero token means no serialize event was started, so stop is skipped.
        if (mbean != null && dmsToken != 0 && mbean.getSerializePhaseEvent() != null) {
            mbean.getSerializePhaseEvent().stop(dmsToken);
        }
    }

    /**
     * Records a Serialize metric abort
     * @param mbean
     * @param dmsToken
     */
    @Override
    public void recordSerializeAbort(WebServicePort mbean, long dmsToken) {
        // Aborts only when a serialize event was started.
        if (mbean != null && dmsToken != 0 && mbean.getSerializePhaseEvent() != null) {
            mbean.getSerializePhaseEvent().abort(dmsToken);
        }
    }

    //********************* JSR-109 Metrics *********************//


    @Override
    protected SOAPMessage doEndpointProcessing(Object implementorObject,
                                               ProcessorContext processorContext) throws Exception {
        // Always returns null, because the response is left in the message context rather than
        // returned.
        J2EEImplementor implementor = (J2EEImplementor)implementorObject;
        SOAPMessageContext messageContext = getSOAPMessageContext(processorContext.getMessageContext());
        // The handler chain is optional. Without one, only the tie runs and its exceptions
        // propagate to the caller.
        HandlerChain handlerChain = implementor.getHandlerChain();
        // A chain that stops the request has already run the message back as the response.
        if (handlerChain != null && !handlerChain.handleRequest(messageContext)) {
            return null;
        }
        try {
            implementor.getTie().handle(messageContext);
        } catch (Exception e) {
            // With handlers, the fault is built here so that their handleFault sees it.
            if (handlerChain == null) {
                throw e;
            }
            insertSOAPFault(messageContext, e);
        }
        // After the tie has run, the chain's handleFault is called if the message holds a fault,
        // whether inserted above or produced by the tie. Otherwise handleResponse is called.
        if (handlerChain != null) {
            if (hasFault(messageContext)) {
                handlerChain.handleFault(messageContext);
            } else {
                handlerChain.handleResponse(messageContext);
            }
        }
        return null;
    }


    /**
     * Marks the call as a web service invocation on the deployment adapter. setInvocation later
     * reads back this same object.
     */
    private void initializeInvocation() {
        Invocation invocation = new Invocation();
        invocation.isWebService = true;
        PlatformAdapterManager.getInstance().getDeploymentAdapter().setInvocation(invocation);
    }

    /**
     * Every service gets the tie attached to the Invocation. EJB services also get the EJB home
     * and the message context.
     */
    private void setInvocation(J2EEImplementor implementor,
                               SOAPMessageContext messageContext) {
        Invocation invocation =
            PlatformAdapterManager.getInstance().getDeploymentAdapter().getInvocation();
        invocation.setWebServiceTie(implementor.getTie());
        if (descriptor.isEJBWebService()) {
            ServerMessages.fineMsgProcessorEjbservice();
            invocation.abstractEjbHome =
                    (WSEjb)((Ejb21Implementor)implementor).getHome();
            invocation.messageContext = messageContext;
        }
    }

    /**
     * The WSDL advertisement hooks delegate to the interceptor cast to Advertiser. That
     * interceptor is built by createAndInitWsmgmtInterceptor.
     */
    @Override
    protected void
        executeWSDLPostProcessingChain(Map<String, Object> advertisementContext) throws AdvertisementException {
        ((Advertiser)interceptor).postProcessAdvertisementRequest(advertisementContext);
    }

    @Override
    protected boolean
        executeWSDLPreProcessingChain(Map<String, Object> advertisementContext) throws AdvertisementException {
        // Returns the pre-processing result unchanged.
        return ((Advertiser)interceptor).preProcessAdvertisementRequest(advertisementContext);
    }

    @Override
    protected boolean
        executeInterceptorRequestChain(final ProcessorContext processorContext) {
        SOAPMessageContext messageContext =
                getSOAPMessageContext(processorContext.getMessageContext());
        // Before the pipeline runs, the message context receives the legacy interceptor config,
        // the port id and a resolver adapter bound to this processor, so interceptors can find
        // their configuration and resolve the operation.
        setCommonMsgContextProperties(processorContext, messageContext);

        messageContext.setProperty ("oracle.integration.platform.legacyInterceptorConfigProvider",
                                            InterceptorContainerFactory.getCurrentInstance ().getConfig());
        messageContext.setProperty ("oracle.integration.platform.legacyInterceptorConfigPortIdentifier",
                                            getPortId());
        messageContext.setProperty ("oracle.integration.platform.legacyInterceptorConfigOperationResolver",
                                            new LegacyInterceptorConfigOperationResolverAdapter(getPortId(), this, messageContext));


        // Without an interceptor pipeline, the request always continues.
        boolean doContinue = true;
        if (interceptor != null) {
            doContinue = interceptor.handleRequest(messageContext);

            // evaluatePivotInfo examines the message context, and then false is returned to the
            // caller.
            if (!doContinue) {
                // A handler has wanted to stop processing.
                evaluatePivotInfo(messageContext);
            }

            ServerMessages.finerMsgProcessorInterceptorHandledRequest();
        }

        return doContinue;
    }

    @Override
    protected void
        executeInterceptorResponseChain(ProcessorContext processorContext) {
        SOAPMessageContext messageContext =
            getSOAPMessageContext(processorContext.getMessageContext());

        // Responses that carry a fault skip handleResponse here and are handled by
        // executeFaultInterceptorChain instead.
        if (interceptor != null &&
            !hasFault(processorContext.getMessageContext())) {
            interceptor.handleResponse(messageContext);

            ServerMessages.finerMsgProcessorInterceptorHandledResponse();
        }
    }

    @Override
    protected void
        executeFaultInterceptorChain(ProcessorContext processorContext) {
        // A null processor context, a null message context or the absence of a fault leaves both
        // the status and the pipeline untouched.
        if ((processorContext != null) &&
            (processorContext.getMessageContext() != null) &&
            hasFault(processorContext.getMessageContext())) {

            int aStatus = processorContext.getStatus();

            // Statuses PARTIALRESPONSE, ENDPOINTNOTFOUND, BADREQUEST and EXCEPTION are kept. Any
            // other value becomes SYSTEMERROR; for example, OK turns into SYSTEMERROR once a fault
            // is present.
            switch (aStatus) {
                case ProcessorContext.PARTIALRESPONSE:
                case ProcessorContext.ENDPOINTNOTFOUND:
                case ProcessorContext.BADREQUEST:
                case ProcessorContext.EXCEPTION:
                    break;
                default:
                    processorContext.setStatus(ProcessorContext.SYSTEMERROR);
            }

            // Exceptions from handleFault are logged at fine level and swallowed, so fault
            // handling does not raise a second error from this method.
            if (interceptor != null) {
                try {
                    interceptor.handleFault(processorContext.getMessageContext());



                    ServerMessages.finerMsgProcessorInterceptorHandledFault();
                } catch (Exception e1) {
                    ServerMessages.fineMsgProcessorInterceptorFaultException(e1);
                }
            }
        }
    }

    protected
    J2EEImplementor getImplementor(ProcessorContext processorContext,
                                   WebServiceEndpoint endpoint)
        throws WebServiceException, SOAPException {

        // A cache hit avoids running the implementor factory. On a miss, createImplementor both
        // builds the implementor and inserts it into the cache.
        J2EEImplementor implementor = implementors.getImplementor();

        if (implementor == null) {
            implementor = createImplementor(processorContext, endpoint);
        }
        return implementor;
    }

    protected
    J2EEImplementor createImplementor(ProcessorContext processorContext,
                                      WebServiceEndpoint endpoint)
        throws WebServiceException, SOAPException {

        J2EEImplementor implementor = null;
        String factoryType;

        // EJB descriptors always use the ejb2.1 factory and ignore the endpoint's implementor
        // type. Other endpoints default to java when no type is configured.
        if (descriptor.isEJBWebService()) {
            factoryType = "ejb2.1";
        } else {
            factoryType = endpoint.getImplementorType();
            if (factoryType == null) {
                factoryType = "java";
            }
        }

        ImplementorFactory factory =
            ImplementorFactoryFactory.getFactory(factoryType);

        // A fresh endpoint context is created for each new implementor.
        // getAndInitializeImplementor sets it up again for every request.
        Object endpointContext =
            processorContext.getContextualizer().createEndpointContext();
        SOAPMessageContext messageContext =
            getSOAPMessageContext(processorContext.getMessageContext());

        // A JAXRPCException from the factory is turned into a SOAP fault on the message and then
        // rethrown. Nothing is cached in that case, so the next request tries creation again.
        try {
            implementor = factory.createImplementor(endpointContext, endpoint);
            implementors.insert(implementor);
        } catch (JAXRPCException je) {
            insertSOAPFault(messageContext, je);

            throw je;
        }

        return implementor;
    }

    /**
     * A plain cast: any message context that is not a SOAPMessageContext throws
     * ClassCastException.
     */
    private SOAPMessageContext
        getSOAPMessageContext(InterceptorInternalMessageContext context) {
        return (SOAPMessageContext)context;
    }

    /**
     * Targets that do not implement ServiceLifecycle are left alone. A ServiceException from init
     * is wrapped in EndpointInitializationException, whose message names the servlet
     * implementation class and the original message. Unchecked exceptions propagate unchanged.
     */
    static void
        callInitIfImplementsServiceLifecycle( Remote target, J2EEImplementor implementor)
        throws EndpointInitializationException {

        if (target instanceof ServiceLifecycle){
            try {
                ((ServiceLifecycle)target).init(implementor.getContext());
            } catch ( ServiceException e ) {
                throw new EndpointInitializationException("The method " +
                                                          implementor.m_wep.getServletImplClassName() +
                                                          ".init() threw the exception javax.xml.rpc.ServiceException with a message of " +
                                                          e.getMessage(), e);
            }
        }
    }

    /**
     * Null servants and servants that do not implement ServiceLifecycle are ignored. Unchecked
     * exceptions from destroy propagate to the caller.
     */
    static void callDestroyIfImplementsServiceLifecycle(Remote servant){
        if ((servant != null) && servant instanceof ServiceLifecycle) {
            (((ServiceLifecycle)servant)).destroy();
        }
    }

    /**
     * Works in this order: the cached implementor's target gets destroy(), the cache is
     * invalidated and dropped, the interceptor pipeline is destroyed, the names are cleared, and
     * finally the policy subject is deregistered and WSM is shut down.
     */
    @Override
    public void destroy() {
        descriptor = null;
        if (implementors != null) {
            J2EEImplementor implementor = implementors.getImplementor();

            if (implementor != null) {
                Remote target = implementor.getTarget();

                if (target != null) {
                    callDestroyIfImplementsServiceLifecycle(target);
                }

                // The cache is invalidated and the field set to null only when an implementor was
                // cached.
                implementors.invalidateCache();

                implementors = null;
            }
        }
        if (interceptor != null) {
            interceptor.destroy();
        }
        applicationName = null;
        moduleName = null;
        deregisterPolicySubject(null);
        shutdownWsm();
    }

    /**
     * A null endpoint means the WSDL is not published. Otherwise the endpoint's expose-WSDL flag
     * decides.
     */
    @Override
    public boolean canPublishWSDL() {
        WebServiceEndpoint endpoint =
            (WebServiceEndpoint)getEndpoint();
        if (endpoint != null) {
            return endpoint.getExposeWsdl();
        }
        return false;
    }

    /**
     * Follows the same rule as canPublishWSDL, but uses the endpoint's test page flag.
     */
    public boolean canExposeTestPage() {
        WebServiceEndpoint endpoint =
            (WebServiceEndpoint)getEndpoint();
        if (endpoint != null) {
            return endpoint.getExposeTestPage();
        }
        return false;
    }

    @Override
    public String getAppName() {
        return applicationName;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    public String getPortName() {
        return portName;
    }

    /**
     * Takes only the operation name from determineOperationID, so it shares that method's caching
     * on the message context. Returns null when the operation cannot be resolved.
     */
    @Override
    public QName
        determineOperationQName(InterceptorInternalMessageContext messageContext) {
        QName qname = null;

        OperationID id = determineOperationID(messageContext);

        if (id != null) {
            qname = id.getOperationName();
        }

        return qname;
    }

    /**
     * Tries four sources in order and stops at the first hit. First, an id already cached on the
     * message context. Second, the tie's lookup by SOAPAction, using the implementor stored by
     * getAndInitializeImplementor. Third, the endpoint's only operation when it has exactly one.
     * Fourth, the operation whose input type matches the QName of the first child element of the
     * SOAP body. A found id is cached under the first key, so later calls from metrics and
     * interceptors reuse it.
     */
    @Override
    public OperationID determineOperationID(InterceptorInternalMessageContext messageContext) {
        OperationID operationID =
            (OperationID)messageContext.getProperty("oracle.j2ee.ws.mgmt.interceptor.operation-id");

        if (operationID == null) {
            J2EEImplementor implementor =
                (J2EEImplementor)messageContext.getProperty("oracle.j2ee.ws.server.http.Implementor");
            String soapAction =
                (String)messageContext.getProperty("oracle.j2ee.ws.server.http.SOAPAction");

            // This step needs both the implementor and the SOAPAction properties. If either is
            // missing, it is skipped.
            if (implementor != null && soapAction != null) {
                operationID =
                        ((TieBase)implementor.getTie()).getOperationID(soapAction);
            }
        }

        if (operationID == null) {
            Collection operations =
                ((WebServiceEndpoint)getEndpoint()).getOperations();

            // For example, an endpoint with exactly one operation resolves every request to it,
            // whatever the SOAPAction or body. With two or more operations, this step gives
            // nothing.
            if (operations.size() == 1) {
                WebServiceOperationInfo wso =
                    (WebServiceOperationInfo)operations.iterator().next();
                operationID =
                        new OperationID(wso.getOperationName(), wso.getInputName(),
                                        wso.getOutputName());
            }
        }

        // The message context is cast to the JAX-RPC SOAPMessageContext interface. Any exception
        // while reading the body, including a failed cast, leaves the id null.
        if (operationID == null) {
            try {
                SOAPMessage soapMessage =
                    ((javax.xml.rpc.handler.soap.SOAPMessageContext)messageContext).getMessage();

                if (soapMessage != null) {
                    SOAPBody soapBody = soapMessage.getSOAPBody();

                    if (soapBody != null) {
                        Element body =
                            XMLUtil.getFirstChildElement(soapBody);

                        // For example, if the first child of the body is {urn:x}getQuote, that
                        // QName is looked up as an operation input type.
                        if (body != null) {
                            QName typeName =
                                new QName( body.getNamespaceURI(), body.getLocalName() );
                            WebServiceOperationInfo wso =
                                ((WebServiceEndpoint)getEndpoint()).getOperationByInputType(typeName);

                            if (wso != null) {
                                operationID =
                                        new OperationID(wso.getOperationName(), wso.getInputName(),
                                                        wso.getOutputName());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // operation stays undetermined
            }
        }

        // A failed search is not cached, so each later call repeats every step.
        if (operationID != null) {
            messageContext.setProperty("oracle.j2ee.ws.mgmt.interceptor.operation-id",
                                       operationID);
        } else {
            ServerMessages.finestMsgFailedDetermineId();
        }

        return operationID;
    }

    /**
     * Records the requests size for the service
     * @param processorContext
     * @param requestSize
     */
    @Override
    public void recordRequestSize(ProcessorContext processorContext, long requestSize) {
        // Sizes are recorded per operation: the local part of the operation name selects the
        // operation MBean. The size is dropped when the endpoint, the operation or the MBean is
        // missing.
        WebServiceEndpoint ep =
            (WebServiceEndpoint)getEndpoint();
        if (ep != null) {
            QName on =
                determineOperationQName(processorContext.getMessageContext());
            if (on != null) {
                WebServiceOperation wso = WebServicesDescriptorRuntime.getMbean(ep, on.getLocalPart());
                if (wso != null) {
                    wso.updateRequestSize(requestSize);
                }
            }
        }

    }

    /**
     * Records the Response size for the service
     * @param processorContext
     * @param responseSize
     */
    @Override
    public void recordResponseSize(ProcessorContext processorContext, long responseSize) {
        // Follows the same lookup path as recordRequestSize and reuses any operation id already
        // cached on the message context.
        WebServiceEndpoint ep =
            (WebServiceEndpoint)getEndpoint();
        if (ep != null) {
            QName on =
                determineOperationQName(processorContext.getMessageContext());
            if (on != null) {
                WebServiceOperation wso = WebServicesDescriptorRuntime.getMbean(ep, on.getLocalPart());
                if (wso != null) {
                    wso.updateResponseSize(responseSize);
                }
            }
        }
    }

    @Override
    protected long recordParseStart(WebServicePort mbean, long dmsToken) {
        // Parse phase timing follows the same token rule as the deserialize and serialize hooks.
        if (mbean != null && mbean.getParsePhaseEvent() != null) {
            dmsToken = mbean.getParsePhaseEvent().start();
        }
        return dmsToken;
    }

    @Override
    protected void recordParseStop(WebServicePort mbean, long dmsToken) {
        // A zero token means no parse event was started, so stop is skipped.
        if (mbean != null && dmsToken != 0 && mbean.getParsePhaseEvent() != null) {
            mbean.getParsePhaseEvent().stop(dmsToken);
        }
    }

    @Override
    protected void recordParseAbort(WebServicePort mbean, long dmsToken) {
        // Aborts only when a parse event was started.
        if (mbean != null && dmsToken != 0 && mbean.getParsePhaseEvent() != null) {
            mbean.getParsePhaseEvent().abort(dmsToken);
        }
    }

    @Override
    public WebServiceEndpointInfo getEndpoint() {
        // The endpoint comes from the registry built in init, so init must have run first.
        return registry.getEndpoint();
    }

    /**
     * Builds a new PortId on each call from the application, the module, the service QName, the
     * port name and whether an EJB implements the port. It is used as the port identifier both in
     * the handler config and on each message context.
     */
    public PortId getPortId() {
        return new PortId(getAppName(), getModuleName(),
                            getEndpoint().getWebServiceQName(),
                          getPortName(),
                          getEndpoint().implementedByEjbComponent());
    }

    /**
     * Order matters here. The names and the descriptor must be set before the URL pattern registry
     * is built from the descriptor. The registry and the interceptor configuration must exist
     * before createAndInitWsmgmtInterceptor reads the endpoint and the current container instance.
     */
    public void init(ProcessorConfig processorConfig)
        throws WebServiceException {
        DeploymentAdapter deploymentAdapter =
            PlatformAdapterManager.getInstance().getDeploymentAdapter();
        ServletContext servletContext = processorConfig.getServletContext();

        applicationName = deploymentAdapter.getApplicationName(servletContext);
        moduleName = deploymentAdapter.getModuleName(servletContext);
        descriptor = processorConfig.getDescriptor();
        portName = processorConfig.getPortName();


        // Each init starts with an empty cache, so the implementor is built lazily on the first
        // request.
        implementors = new J2EEImplementorCache();

        registry = new URLPatternRegistry();
        registry.registerURLPattern(descriptor, applicationName,
                                    processorConfig.getServletName());
        InterceptorContainerFactory.configure(processorConfig.getInterceptorConfig());
        interceptor = createAndInitWsmgmtInterceptor(applicationName, moduleName);
    }

    /**
     * Only JSR-109 endpoints get a pipeline. Otherwise, or if building the pipeline throws, null
     * is returned, and the request, response and fault chains then skip interception.
     */
    private InterceptorHandler
        createAndInitWsmgmtInterceptor(String pApplicationName,
                                       String pModuleName) {
        WebServiceEndpoint endpoint = registry.getEndpoint();
        // The application and module names are stored on the endpoint before the pipeline is built
        // from it.
        endpoint.setApplicationName(pApplicationName);
        endpoint.setModuleName(pModuleName);
        SuperServerInterceptorPipeline handler = null;

        if (endpoint.isJsr109Compliant()) {
            try {
                InterceptorHandlerInfo handlerInfo =
                    new InterceptorHandlerInfo();
                final HashMap<String, Object> handlerConfig =
                    new HashMap<String, Object>();
                // This processor is registered under both the processor key and the
                // operation-resolver key, which is how interceptors reach determineOperationID.
                handlerConfig.put ("oracle.j2ee.ws.mgmt.interceptor.processor",
                                   this);
                handlerConfig.put ("oracle.j2ee.ws.mgmt.interceptor.operation-resolver",
                                   this);
                handlerConfig.put ("oracle.integration.platform.legacyInterceptorConfigPortIdentifier",
                                   getPortId());
                InterceptorContainer interceptorContainer =
                    InterceptorContainerFactory.getCurrentInstance();

                // When a container exists, its config is registered under both the management key
                // and the legacy key.
                if (interceptorContainer != null) {
                    handlerConfig.put("oracle.j2ee.ws.common.mgmt.interceptor.config",
                                      interceptorContainer.getConfig());
                    handlerConfig.put("oracle.integration.platform.legacyInterceptorConfigProvider",
                                      interceptorContainer.getConfig());
                }

                // The OWSM config directory is added to the map returned by getAttributes, and
                // that map is then passed to the pipeline.
                Map attributes = getDescriptor().getAttributes();


                attributes.put("oracle.j2ee.ws.mgmt.interceptor.application.directory",
                               getOwsmConfigDir());
                handlerConfig.put("oracle.j2ee.ws.mgmt.interceptor.application.attributes",
                                  attributes);
                handlerInfo.setHandlerConfig(handlerConfig);
                handler =
                        new SuperServerInterceptorPipeline(endpoint, InterceptorContainerFactory.getCurrentInstance(),
                                                           handlerInfo,
                                                           endpoint.getWsBindingModel());
            } catch (Throwable e) {
                // Throwable is caught, so even errors such as a missing class are only logged as a
                // warning and leave the port without a pipeline.
                ServerMessages.warningMsgFailedLoadingPipeline(e);
            }
        }

        return handler;
    }

    @Override
    public void setSOAPVersion(SOAPVersion soapVersion) {
        this.soapVersion = soapVersion;
    }


    /**
     * Returns the endpoint's single WSDL definition, whatever path is requested.
     */
    @Override
    protected Definition getDefinition(String pathInfo) throws IOException,
                                                               WSDLException {
        return getEndpoint().getWSDLDefinition();
    }

    /**
     * Get the Disi Endpoint, creating it on first use.
     * @param request
     * @return
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     * @throws javax.xml.stream.XMLStreamException
     * @throws javax.wsdl.WSDLException
     */
    @Override
    public synchronized DISIEndpoint getDisiEndpoint(ProcessorContext processorContext,HttpServletRequest request) throws IOException,
                                                                 SAXException,
                                                                 XMLStreamException,
                                                                 WSDLException {
        // Lazily created under the processor's monitor, the same lock used by endpoint-scoped
        // requests. The DISI endpoint is built once from the first caller's servlet context and
        // reused afterwards, and the processorContext argument plays no part.
        if (disiEndpoint == null) {
            disiEndpoint =
                    ServerTubeUtils.createDisiEndpoint(request.getSession().getServletContext(), this);
        }
        return disiEndpoint;
    }
}
