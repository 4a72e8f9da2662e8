/*
 * Handles an asynchronous web-service request delivered as a JMS ObjectMessage. onMessage(Message)
 * reads the idempotency and monitoring properties, unwraps the IncomingRequestData payload and
 * passes it to onMessage(IncomingRequestData), which stores the request and its SOAP context
 * before calling onMessage(). That method resolves the async service context, endpoint runtime and
 * provider port, stops pending phase events, then runs processMessage either directly or inside a
 * privileged action under the original or anonymous identity. Subclasses supply getResponse and
 * processResponse, and may use sendResponseToCallbackService to deliver the reply. Per-message
 * state is held in instance fields shared by these calls, and cleanup nulls most of it.
 */
package oracle.j2ee.ws.server.jaxws;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.security.auth.Subject;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import oracle.dms.context.ExecutionContext;
import oracle.dms.instrument.PhaseEventIntf;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.context.ContextInterceptor;
import oracle.j2ee.ws.common.context.ContextProvider;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.sdo.SDOHelper;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.j2ee.ws.server.WebServicesDescriptorRuntime;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.portability.ProviderPlatformAdapter;

import org.w3c.dom.Node;

/**
 * The common features of JAXWS 2.0 and SBF Async Message Processors.
 */
public abstract class AsyncMessageProcessor implements MessageListener {

    /**
     * Saved context ClassLoader
     */
    private ClassLoader contextClassLoader;

    /**
     * Built by onMessage() from the request data unless contextAlreadyAvailable is set; it
     * supplies the endpoint runtime, provider port and context class loader.
     */
    protected AsyncServiceContext context;

    protected ServiceEndpointRuntime endpointRuntime;

    protected WebServiceEndpoint webServiceEndpoint;

    /**
     * Copied from the NonAnonymousResponseHandler in the finally block of
     * sendResponseToCallbackService, so it is set even when sending fails; 0 until then.
     */
    protected int httpResponseCode = 0;

    /**
     * Like httpResponseCode, taken from the response handler whether or not the send succeeded.
     */
    protected boolean gotSoapFaultFromCallback = false;

    /**
     * Whether the async service context is already available. If so, it is not
     * initialized from the incoming request data.
     * <p>
     * Default value = false
     */
    protected boolean contextAlreadyAvailable = false;

    /**
     * Store incoming message data in request fields.
     */
    protected IncomingRequestData incomingRequestData;

    /**
     * The incoming MessageContext.
     */
    protected SOAPMessageContext incomingMessageContext;

    /**
     * The outgoing message.
     */
    protected SOAPMessage soapResponse = null;

    /**
     * For determining if and when we need to send a response. Protect against
     * message redelivery for certain Error types.
     */
    protected NonIdempotentOpHandler nonIdempHandler;

    /**
     * Message-driven bean with container-managed transaction attribute
     */
    protected boolean isMDBRunningInCMT = false;

    /**
     * Flag to indicate that the we got redelivery from JMS
     */
    protected boolean isPossibleRedelivery = false;

    /**
     * Empty unless set outside this class; it tags the log messages so entries for one message can
     * be matched.
     */
    protected String messageId = "";

    /**
     * Captured once in the constructor, so later changes to the logger level are not seen by
     * checks that use this flag.
     */
    protected boolean logLevelFine = false;

    /**
     * May be null, in which case processMessage skips reading propagated context from the SOAP
     * headers.
     */
    protected ContextProvider contextProvider;

    /**
     * Operation name of the request, used to look up the operation MBean for
     * the async phase events.
     */
    protected QName operationName;

    /**
     * String form of a long; Long.parseLong turns it back into the start value passed to the phase
     * event's stop. Set only for request messages, while asyncPhase3Token is set only for replies.
     */
    protected String asyncPhase1Token;

    protected String asyncPhase3Token;

    /**
     * Equals the message text onMessage(Message) gives the RuntimeException it wraps checked
     * exceptions in.
     */
    static final String RUNTIME_EXCEPTION_FROM_ONMESSAGE = "RuntimeException_Wrapper_AsyncMessageProcessor_onMessage";

    public AsyncMessageProcessor() {
        // Both values are computed once per instance so each message does not repeat the lookup.
        logLevelFine = JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE);
        contextProvider = ContextInterceptor.loadContextProvider();
    }

    /**
     * Implements <code>javax.jms.MessageListener</code> interface. This method
     * actually reads the JMS Message sent, retrieves INcomingRequestData, then
     * calls {@link #onMessage(IncomingRequestData)}
     */
    public void onMessage(Message message) {

        // Unlike the cached flag, this asks the logger for its current level.
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
            JAXWSLoggingUtil.log(Level.FINE, "AsyncMessageProcessor.onMessage(message)");
        }

        try {
            // Dumps every JMS property name and string value at FINE before processing.
            if (logLevelFine) {
                Enumeration props = message.getPropertyNames();
                while (props.hasMoreElements()) {
                    String propName = props.nextElement().toString();
                    JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50171",
                        new Object[] { messageId, propName,
                            message.getStringProperty(propName) }));
                }
            }

        } catch (JMSException e) {
            // A JMS failure while dumping properties is logged only at FINE and does not stop
            // processing.
            logException(e);
        }

        try {
            boolean idempotent = false;
            String idempotentProp;

            // Reset for each message because the fields outlive a single onMessage call.
            isPossibleRedelivery = false;
            nonIdempHandler = null;

            idempotentProp =
                message.getStringProperty(AsyncMessageProperty.IDEMPOTENT.toString());
            // A missing property leaves idempotent false; parseBoolean gives true only for "true"
            // in any case, so "yes" also counts as non-idempotent.
            if (null != idempotentProp) {
                idempotent = Boolean.parseBoolean(idempotentProp);
            }

            // Only non-idempotent operations get a handler and redelivery check; idempotent ones
            // keep isPossibleRedelivery false.
            if (!idempotent) {
                nonIdempHandler = new NonIdempotentOpHandler(messageId);
                isPossibleRedelivery = nonIdempHandler.isPossibleRedelivery(message);
            }

            // Operation name and phase tokens are read only when DMS monitoring for async is
            // enabled; otherwise the phase events are never looked up.
            if (AsyncService.dmsForAsync) {

                // save op name
                operationName =
                    QName.valueOf(message.getStringProperty(AsyncMessageProperty.REQUEST_OPERATION_NAME
                        .toString()));
                // A message with no RELATES_TO property is a request; one carrying it is a reply,
                // which uses the phase 3 token.
                boolean isRequest =
                    (null == message.getStringProperty(AsyncMessageProperty.RELATES_TO.toString()));

                // save phase1/phase3 tokens
                if (isRequest) {
                    asyncPhase1Token =
                        message.getStringProperty(AsyncMessageProperty.ASYNC_PHASE_1_TOKEN.toString());
                } else {
                    asyncPhase3Token =
                        message.getStringProperty(AsyncMessageProperty.ASYNC_PHASE_3_TOKEN.toString());
                }
            }

            // The message must be an ObjectMessage holding an IncomingRequestData; otherwise the
            // cast fails and the catch below logs and rethrows.
            onMessage((IncomingRequestData) ((ObjectMessage) message).getObject());

        } catch (Exception e) {
            // Even though we are rethrowing the exception, we want to
            // make a better log message.
            if (null != incomingRequestData) {
                // When the request data is known, the log adds its request URI and the ECID
                // extracted from its execution context id.
                JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50209",
                    new Object[] { messageId, incomingRequestData.getRequestURI(),
                        ExecutionContext
                            .extractECID(incomingRequestData.getExecutionContextId()) }), e);
            } else {
                JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50059",
                    new Object[] { messageId }), e);
            }
            // MessageListener.onMessage cannot throw checked exceptions, so those are wrapped in a
            // RuntimeException while runtime ones pass through unchanged.
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            else
                throw new RuntimeException("RuntimeException_Wrapper_AsyncMessageProcessor_onMessage",
                    e);
        }
    }

    /**
     * Can also be called directly with request data already unpacked; it must set both fields
     * before onMessage() reads them.
     */
    public void onMessage(IncomingRequestData incomingRequestData) throws Exception {
        this.incomingRequestData = incomingRequestData;
        this.incomingMessageContext = this.incomingRequestData.getMessageContext();
        if (logLevelFine) {
            JAXWSLoggingUtil.log(Level.FINE, "JRFASYNC: AsyncMessageProcessor.onMessage(): "
                + "this=" + this + " , incomingReqData=" + incomingRequestData
                + " , incomingMessageContext=" + incomingMessageContext);
        }
        onMessage();
    }

    /**
     * Cleans up internal resources. Nulls out all non-constant fields used to
     * preserve state.
     */
    protected void cleanup() {
        // context, contextClassLoader, the flags and httpResponseCode are left as they are.
        endpointRuntime = null;
        webServiceEndpoint = null;
        incomingRequestData = null;
        incomingMessageContext = null;
        soapResponse = null;
        nonIdempHandler = null;
        operationName = null;
        asyncPhase1Token = null;
        asyncPhase3Token = null;
    }

    protected void onMessage() throws Exception {
        final SOAPMessageContext messageContext = incomingRequestData.getMessageContext();

        PrivilegedExceptionAction<SOAPMessage> action = null;
        // load async context if not loaded yet.
        if (contextAlreadyAvailable) {
            // With a context already present, only a warning is logged and the existing context
            // field is reused.
            JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50061"));
        } else {
            // Looked up from the JNDI name prefix, request URI and user principal name stored in
            // the request.
            context =
                AsyncServiceContext.initAsyncServiceContext(incomingRequestData.getContextJndiNamePrefix(),
                    incomingRequestData.getRequestURI(),
                    incomingRequestData.getUserPrincipalName());
        }

        endpointRuntime = context.getEndpointRuntime();

        ProviderPort providerPort = context.getProviderPort();
        // Checked only when assertions are enabled; a null port would otherwise fail on the next
        // line.
        assert (providerPort != null);

        this.webServiceEndpoint = providerPort.getWebServiceEndpoint();
        // Saved so getContextClassLoader can return it after the message is handled.
        contextClassLoader = context.getContextClassLoader();

        // AsyncRequestMessage phase is stopped
        try {
            // Failures while stopping phase events are printed and ignored so monitoring never
            // blocks processing; for example a token "12345" stops the event with 12345L.
            PhaseEventIntf asyncPhase1Event =
                (AsyncService.dmsForAsync ? getAsyncPhase1Event() : null);
            if (null != asyncPhase1Event) {
                if (null != asyncPhase1Token)
                    asyncPhase1Event.stop(Long.parseLong(asyncPhase1Token));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            PhaseEventIntf asyncPhase3Event =
                (AsyncService.dmsForAsync ? getAsyncPhase3Event() : null);
            if (null != asyncPhase3Event) {
                if (null != asyncPhase3Token)
                    asyncPhase3Event.stop(Long.parseLong(asyncPhase3Token));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The JACC policy context id, identity context id and key are passed to the platform
        // adapter when running as a user.
        String contextID = (String) messageContext.get("oracle.ws.async.security.jacc.policy.context.id");

        final String identityCtxID =
            (String) incomingMessageContext.get("oracle.security.idm.identity.context.id");
        final String identityCtxKey =
            (String) incomingMessageContext.get("oracle.security.idm.identity.context.key");

        // Captures the current request so the action uses this value even if the field is
        // reassigned before run executes.
        final IncomingRequestData finalIncomingRequestData = incomingRequestData;
        // Without a saved Subject, the message is processed on the current thread's identity with
        // no runAs.
        if (!incomingRequestData.wasSubjectAvailable()) {
            if (logLevelFine) {
                JAXWSLoggingUtil.log(Level.FINE,
                    "[" + messageId + "] Subject was not available. Running as None");
            }
            processMessage(incomingRequestData);
        } else {
            // Runs inside the adapter's runAs, so the Subject read from the current access control
            // context is the one the adapter established; it is stored in the message context and
            // placed on the thread context before processing.
            action = new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    Subject subject = Subject.getSubject(AccessController.getContext());
                    messageContext.put("oracle.integration.platform.common.subject", subject);
                    establishSubjectOnThreadContext(messageContext);
                    processMessage(finalIncomingRequestData);
                    return null;
                }
            };

            ProviderPlatformAdapter providerAdapter =
                PlatformAdapterManager.getInstance().getProviderAdapter();

            // run the action as the anonymous user or as the original user
            try {
                // Anonymous requests run without a user name; others run as the user name and
                // tenant saved with the request.
                if (incomingRequestData.isUserAnonymous()) {
                    if (logLevelFine) {
                        JAXWSLoggingUtil.log(Level.FINE, "[" + messageId + "] Running as anonymous");
                    }
                    providerAdapter.runAsAnonymousUser(action, contextID, identityCtxID,
                        identityCtxKey);
                } else {
                    String userNameFromSubject = incomingRequestData.getUserNameFromSubject();
                    String tenantName = incomingRequestData.getTenantName();
                    if (logLevelFine) {
                        JAXWSLoggingUtil.log(Level.FINE, "[" + messageId + "] Running as "
                            + userNameFromSubject + " tenant " + tenantName);
                    }
                    providerAdapter.runAs(userNameFromSubject, action, contextID, identityCtxID,
                        identityCtxKey, tenantName);
                }
            } catch (RuntimeException re) {
                // The adapter may wrap checked exceptions in a RuntimeException; rethrowing the
                // cause lets callers see the original exception.
                if ((re.getCause() != null) && (re.getCause() instanceof Exception)) {
                    throw (Exception) re.getCause();
                } else {
                    throw re;
                }
            }
        }
    }

    /**
     * Finds the operation MBean by the local part of operationName and returns its phase 1 event,
     * or null when the name, port or MBean is missing or the lookup throws.
     */
    private PhaseEventIntf getAsyncPhase1Event() {
        PhaseEventIntf asyncPhase1Event = null;
        try {
            WebServiceOperation operationMBean = null;

            ProviderPort providerPort = context.getProviderPort();
            assert (providerPort != null);
            if ((null != operationName) && (null != providerPort)) {
                operationMBean =
                    WebServicesDescriptorRuntime.getMbean(providerPort, operationName.getLocalPart());
            }

            if (null != operationMBean)
                asyncPhase1Event = operationMBean.getAsyncPhase1Event();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return asyncPhase1Event;
    }

    /**
     * Same lookup as getAsyncPhase1Event, returning the phase 3 event instead.
     */
    private PhaseEventIntf getAsyncPhase3Event() {
        PhaseEventIntf asyncPhase3Event = null;
        try {
            WebServiceOperation operationMBean = null;

            ProviderPort providerPort = context.getProviderPort();
            assert (providerPort != null);
            if ((null != operationName) && (null != providerPort)) {
                operationMBean =
                    WebServicesDescriptorRuntime.getMbean(providerPort, operationName.getLocalPart());
            }

            if (null != operationMBean) {
                asyncPhase3Event = operationMBean.getAsyncPhase3Event();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return asyncPhase3Event;
    }

    /**
     * Sets thread-local SDO data for this service; resetSDOHelperContext removes it in
     * processMessage's finally block so the next task on the thread does not inherit it.
     */
    private void setSDOHelperContext() {
        SDOHelper.setThreadLocalServiceName(incomingRequestData.getServiceQName(),
            endpointRuntime.getSDODatabindingSchemaLocation());
    }

    private void resetSDOHelperContext() {
        SDOHelper.removeThreadLocalServiceName();
    }

    /**
     * Uses the same key under which the action stored the Subject in the message context.
     */
    private void establishSubjectOnThreadContext(SOAPMessageContext messageContext) {
        ProviderPlatformAdapter providerAdapter =
            PlatformAdapterManager.getInstance().getProviderAdapter();
        providerAdapter.establishSubjectOnThreadContext(messageContext,
            "oracle.integration.platform.common.subject");
    }

    /**
     * Returning null means there is no response, and processResponse is then skipped.
     */
    protected abstract SOAPMessage getResponse() throws Exception;

    /**
     * Called only after getResponse has stored a non-null soapResponse.
     */
    protected abstract void processResponse() throws Exception;

    private void processMessage(final IncomingRequestData incomingRequestData) throws Exception {
        SOAPMessageContext messageContext = null;

        try {
            messageContext = incomingRequestData.getMessageContext();

            // Restores propagated context from the request's SOAP headers before the response is
            // built.
            if (contextProvider != null) {
                ContextInterceptor.getContextFromHeader(contextProvider,
                    messageContext.getMessage(), false);
            }

            setSDOHelperContext();

            soapResponse = getResponse();

            if (null == soapResponse) {
                return; // no response to process
            }

            processResponse();

        } catch (Exception e) {
            // Only an AsyncMessageProcessingException gets special handling: failure becomes its
            // cause, and if that cause is a SOAPFaultException the fault is wrapped in a new SOAP
            // message and run through the endpoint runtime. Either way failure is rethrown.
            Exception failure = e;
            try {
                if (failure instanceof AsyncMessageProcessingException) {
                    failure = (Exception) failure.getCause();
                    if (failure instanceof SOAPFaultException) {
                        SOAPFaultException sfe = (SOAPFaultException) failure;
                        JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50062",
                            new Object[] { messageId }), failure);
                        SOAPMessage faultMessage =
                            endpointRuntime.getMessageFactory().createMessage();
                        // The fault element belongs to another DOM document, so it is
                        // deep-imported into the new envelope's document before it can be
                        // appended.
                        Node faultElement =
                            faultMessage.getSOAPPart().getEnvelope().getOwnerDocument().importNode(
                                sfe.getFault(), true);
                        faultMessage.getSOAPBody().appendChild(faultElement);
                        messageContext.setMessage(faultMessage);
                        endpointRuntime.processMessage(messageContext);
                    }
                }

            } catch (Exception faultListenerExecutionException) {
                // Errors while delivering the fault are logged and swallowed so the original
                // failure is still the one thrown.
                JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50071",
                    new Object[] { messageId }), faultListenerExecutionException);
            }
            throw failure;
        } finally {
            // Runs on success, early return and failure alike, releasing the thread-local SDO data
            // and the XML streams held by a MessageImpl response.
            resetSDOHelperContext();
            /*
             * Perform clean up of all XML streams allocated by the handlers.
             */
            if ((null != soapResponse) && (soapResponse instanceof MessageImpl)) {
                ((MessageImpl) soapResponse).close();
            }
        }
    }

    /**
     * Sends soapResponse to the reply address of incomingMessageContext; any send error is wrapped
     * in an AsyncMessageProcessingException, the type processMessage unwraps.
     */
    protected void sendResponseToCallbackService() throws AsyncMessageProcessingException {
        // Send SOAP Response to the callback service
        JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50063",
            new Object[] { messageId }));
        NonAnonymousResponseHandler responseHandler =
            new NonAnonymousResponseHandler(webServiceEndpoint, incomingRequestData
                .getExecutionContextId());
        try {
            responseHandler.sendResponse(incomingMessageContext, soapResponse);
        } catch (Exception e) {
            throw new AsyncMessageProcessingException(JAXWSMessages.getString("OWS-50064",
                new Object[] { messageId }), e);

        } finally {

            // Copied in finally so callers can inspect the HTTP status and fault flag even after a
            // failed send.
            httpResponseCode = responseHandler.getHttpResponseCode();
            gotSoapFaultFromCallback = responseHandler.gotSoapFaultFromCallback();
        }
        if (logLevelFine) {
            JAXWSLoggingUtil.log(Level.FINE, "AsyncMessageProcessor.sendResponseToCallbackService()--End");
        }

    }

    /**
     * Returns the saved ContextClassLoader
     */
    public ClassLoader getContextClassLoader() {
        // Null until onMessage() has loaded a context.
        return contextClassLoader;
    }

    /**
     * Logs only when FINE was enabled at construction; otherwise the exception is dropped.
     */
    void logException(Throwable e) {
        if (logLevelFine) {
            JAXWSLoggingUtil.log(Level.FINE, "AsyncMessageProcessor>"
                + JAXWSMessages.getString("OWS-50042", new Object[] { messageId }), e);
        }
    }
}
