/*
 * Runs one asynchronous web service request on the server and delivers its result. getResponse
 * invokes the endpoint runtime on the incoming message, and processResponse sends that result to a
 * response queue or a callback service, or drops it when the reply address is the WS-Addressing
 * none URI. An AsyncRequestTransaction handler is notified at each stage: start of the web method,
 * normal end, SOAP fault, unexpected error and response failure. When a non-idempotent handler is
 * set, a JMS response channel records status messages so that a redelivered request is not run a
 * second time. reqOpMapping is set in getResponse and later read by the fault-building helpers, so
 * they find the operation's fault mapping only after getResponse has resolved it.
 */
package oracle.j2ee.ws.server.jaxws;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

import javax.jms.MessageListener;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.dms.context.ExecutionContext;
import oracle.dms.instrument.PhaseEventIntf;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.databinding.common.spi.DatabindingException;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.runtime.FaultMapping;
import oracle.j2ee.ws.server.WebServicesDescriptorRuntime;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.SOAPFaultException;
import oracle.webservices.addressing.AddressingHelper;

/**
 * Handles a request message as a JMS MessageListener. Subclasses replace the transaction handler
 * and reset the per-message fields before each message.
 */
public class AsyncRequestProcessor extends AsyncMessageProcessor implements MessageListener {
    /**
     * Starts as the shared no-op handler. cleanup sets it to null, which is why processResponse
     * checks it for null before using it.
     */
    protected AsyncRequestTransaction asyncRequestTransaction;
    /**
     * Null until initJMSChannelForResp first runs; after that it is reused for status messages,
     * responses and cleanup.
     */
    protected JMSChannel jmsChannelForResp = null;
    /**
     * Operation mapping for the current request. It stays null when the runtime cannot map the
     * message, and every reader handles that case.
     */
    private TieOperation reqOpMapping;

    public AsyncRequestProcessor() {
        this.asyncRequestTransaction = AsyncRequestTransactionDisabled.getDefaultHandler();
    }

    /**
     * Builds a processor around an existing service context and sets the flag that marks the
     * context as already available.
     */
    public static AsyncRequestProcessor getDefaultProcessor(AsyncServiceContext asc) {
        AsyncRequestProcessor arp = new AsyncRequestProcessor();
        arp.context = asc;
        arp.contextAlreadyAvailable = true;
        return arp;
    }

    /**
     * Fetches the response channel from the context at most once per processor; later calls return
     * at once.
     */
    private void initJMSChannelForResp() throws Exception {
        if (this.jmsChannelForResp != null) {
            return;
        }
        this.jmsChannelForResp = this.context.getJmsChannelForResponse();
    }

    /**
     * Clears the per-request handler and mapping after the base cleanup, so the next message must
     * resolve them again.
     */
    @Override
    protected void cleanup() {
        super.cleanup();
        this.asyncRequestTransaction = null;
        this.reqOpMapping = null;
    }

    @Override
    protected SOAPMessage getResponse() throws Exception {
        if (this.logLevelFine) {
            JAXWSLoggingUtil.log(Level.FINE, "In AsyncRequestProcessor.getResponse()");
        }
        try {
            this.reqOpMapping = this.endpointRuntime.getMapping(this.incomingMessageContext.getMessage(), this.incomingMessageContext);
            // True only when the operation is mapped, it supports a global transaction, and the
            // service enables transactions. With no mapping the method always runs without a
            // transaction.
            boolean transEnabledForWebMethod = this.reqOpMapping == null ? false : this.reqOpMapping.supportsGlobalTransaction() && this.webServiceEndpoint.getAsyncService().isEnableTransaction();
            boolean sendBusinessLogicInitiated = false;
            if (this.nonIdempHandler != null) {
                initJMSChannelForResp();
                // A redelivered request may already have been (partly) processed
                if (this.isPossibleRedelivery) {
                    // Reads back the markers an earlier delivery wrote. The three branches are: a
                    // response was generated, only business logic was initiated, or neither, in
                    // which case the request is processed normally.
                    LastExecutionStatus.Messages messages = this.jmsChannelForResp.getStatusMessages(this.nonIdempHandler);
                    if (messages.wasResponseGenerated()) {
                        if (this.logLevelFine) {
                            JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50166", new Object[]{this.messageId}));
                        }
                        return null;
                    } else if (messages.wasBusinessLogicInitiated()) {
                        if (this.logLevelFine) {
                            JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50167", new Object[]{this.messageId}));
                        }
                        return generateResponseNotAvailableException(this.nonIdempHandler.getRequestMessageId());
                    } else if (this.logLevelFine) {
                        JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50168", new Object[]{this.messageId}));
                    }
                } else if (this.logLevelFine) {
                    JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50169", new Object[]{this.messageId}));
                }
                // The business-logic-initiated marker is sent only for non-transactional methods.
                // In the transactional case no marker is written here, so a later redelivery
                // reaches the "neither" branch.
                if (!transEnabledForWebMethod) {
                    sendBusinessLogicInitiated = true;
                }
            } else if (this.logLevelFine) {
                JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50170", new Object[]{this.messageId}));
            }
            if (transEnabledForWebMethod) {
                // The timeout is applied before the handler is told the web method begins.
                this.asyncRequestTransaction.setTransactionTimeout(this.webServiceEndpoint.getAsyncService().getTransactionTimeoutSeconds());
            }
            this.asyncRequestTransaction.handleBeginningOfWebMethod(transEnabledForWebMethod);
            if (sendBusinessLogicInitiated) {
                // Sent only after the handler has been notified of the beginning, and only on the
                // non-idempotent, non-transactional path, where the channel was already
                // initialised.
                this.jmsChannelForResp.sendBusinessLogicInitiated(this.nonIdempHandler);
            }
            String executionContextId = this.incomingRequestData.getExecutionContextId();
            try {
                // Restores the execution context carried with the request, so the web method runs
                // under the same ECID. The finally block deactivates it only when one was
                // unwrapped.
                if (executionContextId != null) {
                    ExecutionContext.unwrap(executionContextId);
                    // The detailed dump calls many context accessors, so it is built only when
                    // FINER is loggable. A failure while building it is printed and does not stop
                    // the call.
                    if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINER)) {
                        ExecutionContext go_ec = ExecutionContext.get();
                        try {
                            String logMsg = "Before invoking JWS method. [MessageId: " + AddressingHelper.getIncomingMessageId(this.incomingMessageContext) + "] [Recovered complete ECID: " + executionContextId + "] wrapped: [" + go_ec.wrap() + "] ECID: [" + go_ec.getECID() + "] IDasString: [" + go_ec.getIDasString() + "] parentId: [" + go_ec.getParentRID() + "] RIDasString: [" + go_ec.getRIDasString() + "] RID: [" + go_ec.getRID() + "] children: [" + Arrays.toString(go_ec.getChildren()) + "]";
                            JAXWSLoggingUtil.log(Level.FINE, logMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The -1 token means the DMS phase event was never started. stop is called only
                // when both an event and a real token exist.
                PhaseEventIntf asyncPhase2Event = null;
                long asyncPhase2Token = -1;
                if (AsyncService.dmsForAsync) {
                    asyncPhase2Event = getAsyncPhase2Event();
                    try {
                        if (asyncPhase2Event != null) {
                            asyncPhase2Token = asyncPhase2Event.start();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs the handler chain and the web method. A SOAPFaultException or any other
                // Throwable thrown here goes to the outer catches.
                this.soapResponse = this.endpointRuntime.processMessage(this.incomingMessageContext);
                try {
                    if (!(asyncPhase2Event == null || asyncPhase2Token == -1)) {
                        asyncPhase2Event.stop(asyncPhase2Token);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                if (executionContextId != null) {
                    ExecutionContext.deactivateContext();
                }
            }
            Map<AsyncMessageProperty, String> msgProps = this.incomingRequestData.getMessageProperties();
            // Records the operation name for later processing. When the request could not be
            // mapped, the literal string "null" is stored.
            msgProps.put(AsyncMessageProperty.REQUEST_OPERATION_NAME, this.reqOpMapping == null ? "null" : this.reqOpMapping.getOperationName());
            this.asyncRequestTransaction.handleNormalCompletionInWebMethod();
        } catch (SOAPFaultException sfe) {
            this.soapResponse = sfe.getSOAPMessage();
            boolean generateFaultAsNormalMessage = this.endpointRuntime.generateFaultAsNormalMessage(this.reqOpMapping);
            if (generateFaultAsNormalMessage) {
                this.incomingMessageContext.setMessage(this.endpointRuntime.convertSoapFaultToNormalMessage(this.soapResponse));
            } else {
                this.incomingMessageContext.setMessage(this.soapResponse);
            }
            JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50072", new Object[]{this.messageId}), sfe);
            this.asyncRequestTransaction.handleSOAPFaultInWebMethod();
        } catch (Throwable t) {
            JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50073", new Object[]{this.messageId}), t);
            this.asyncRequestTransaction.handleUnexpectedExceptionInWebMethod();
            throw t;
        }
        if (this.logLevelFine) {
            JAXWSLoggingUtil.log(Level.INFO, "In AsyncRequestProcessor.getResponse()--END");
        }
        return this.soapResponse;
    }

    /**
     * Looks up the operation's management bean by provider port and operation local name and
     * returns its phase-two event. It returns null when the operation name or port is missing,
     * when no bean is found, or when the lookup throws, because such exceptions are printed and
     * swallowed.
     */
    private PhaseEventIntf getAsyncPhase2Event() {
        PhaseEventIntf asyncPhase2Event = null;
        try {
            WebServiceOperation operationMBean = null;
            ProviderPort providerPort = this.context.getProviderPort();
            assert providerPort != null;
            if (!(this.operationName == null || providerPort == null)) {
                operationMBean = WebServicesDescriptorRuntime.getMbean(providerPort, this.operationName.getLocalPart());
            }
            if (operationMBean != null) {
                asyncPhase2Event = operationMBean.getAsyncPhase2Event();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return asyncPhase2Event;
    }

    @Override
    protected void processResponse() throws Exception {
        if (this.logLevelFine) {
            JAXWSLoggingUtil.log(Level.FINE, " IN AsyncRequestProcessor.processResponse()");
        }
        AsyncService asyncService = this.webServiceEndpoint.getAsyncService();
        String replyTo = AddressingHelper.getIncomingReplyToAddress(this.incomingMessageContext);
        String faultTo = AddressingHelper.getIncomingFaultToAddress(this.incomingMessageContext);
        // FaultTo defaults to ReplyTo, so faults follow normal replies unless the request names
        // its own fault address.
        if (faultTo == null) {
            faultTo = replyTo;
        }
        String noneURI = NonAnonymousResponseHandler.getNoneURI(this.incomingMessageContext, this.messageId);
        // Example: ReplyTo is none and FaultTo is a real address. A normal response picks ReplyTo
        // and is dropped, while a fault picks FaultTo, skips this block and is sent. isFault is
        // computed at most once.
        if (noneURI.equals(replyTo) || noneURI.equals(faultTo)) {
            Boolean isFault = null;
            String callbackAddr = replyTo;
            if (!faultTo.equals(replyTo)) {
                isFault = NonAnonymousResponseHandler.isFaultMessage(this.soapResponse);
                if (isFault.booleanValue()) {
                    callbackAddr = faultTo;
                }
            }
            // A response addressed to none is never sent. A fault is dumped at WARNING so that it
            // is not lost silently.
            if (callbackAddr.equals(noneURI)) {
                if (isFault == null) {
                    isFault = NonAnonymousResponseHandler.isFaultMessage(this.soapResponse);
                }
                if (isFault.booleanValue()) {
                    NonAnonymousResponseHandler.dumpSoapMessage(Level.WARNING, JAXWSMessages.getString("OWS-50186", new Object[]{this.messageId}), this.soapResponse, callbackAddr);
                    return;
                }
                return;
            }
        }
        try {
            // The response queue takes precedence. The response context is attached to the request
            // data before queuing, because the queued data carries the response.
            if (asyncService != null && asyncService.isResponseQueueEnabled()) {
                if (this.logLevelFine) {
                    JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50074", new Object[]{this.messageId}));
                }
                this.incomingRequestData.setResponseMessageContext(this.incomingMessageContext);
                sendResponseToResponseQueue(this.incomingRequestData);
                return;
            }
            sendResponseToCallbackService();
        } catch (Exception e) {
            if (this.asyncRequestTransaction != null) {
                this.asyncRequestTransaction.handleFailureInProcessingResponse();
            }
            throw e;
        }
    }

    /**
     * Fills the queue message properties: the transaction flag comes from the response-queue
     * setting, RelatesTo is the request's message ID, IDEMPOTENT is true exactly when there is no
     * non-idempotent handler, and a missing service name is stored as "null". The send also passes
     * whether the user and main transactions are active.
     */
    private void sendResponseToResponseQueue(IncomingRequestData incomingRequestData) throws Exception {
        if (this.logLevelFine) {
            JAXWSLoggingUtil.log(Level.FINE, "In::AsyncRequestProcessor.sendResponseToResponseQueue()--msg sent to Response Q is >>" + incomingRequestData.toString());
        }
        AsyncService asyncService = this.webServiceEndpoint.getAsyncService();
        incomingRequestData.setServiceName(this.webServiceEndpoint.getServiceName().toString());
        Map<AsyncMessageProperty, String> msgProps = incomingRequestData.getMessageProperties();
        SOAPMessageContext messageContext = incomingRequestData.getMessageContext();
        msgProps.put(AsyncMessageProperty.TRANSACTION_ENABLED, Boolean.toString(asyncService.isResponseQueueEnableTransaction()));
        msgProps.put(AsyncMessageProperty.RELATES_TO, AddressingHelper.getIncomingMessageId(messageContext));
        JAXWSLoggingUtil.log(Level.FINE, "JRF-ASYNC: AsyncRequestProcessor.sendResponseToResponseQueue(): incomingRequestData=" + incomingRequestData + ". , setting wsaRelatesToId to: " + AddressingHelper.getIncomingMessageId(messageContext) + ", using messageContext=" + messageContext);
        msgProps.put(AsyncMessageProperty.REPLY_TO, AddressingHelper.getIncomingReplyToAddress(messageContext));
        msgProps.put(AsyncMessageProperty.IDEMPOTENT, Boolean.toString(this.nonIdempHandler == null));
        QName serviceName = this.webServiceEndpoint.getServiceName();
        msgProps.put(AsyncMessageProperty.SERVICE_NAME, serviceName == null ? "null" : serviceName.toString());
        initJMSChannelForResp();
        JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50203", new Object[]{this.messageId, this.webServiceEndpoint.getServiceName().toString(), AddressingHelper.getIncomingReplyToAddress(messageContext)}));
        this.jmsChannelForResp.sendResponse(incomingRequestData, this.nonIdempHandler, this.asyncRequestTransaction.isUserTransactionActive(), this.asyncRequestTransaction.isMainTransactionActive(), this.messageId);
    }

    /**
     * Turns the cause of a commit failure into a fault with the fault output action and sends it
     * through the response queue, whether or not the queue is enabled for the service. Failures
     * are logged and rethrown unchecked, and checked exceptions are wrapped with the OWS-50042
     * message.
     */
    protected void handleWebMethodCommitException(WebMethodCommitException wme) {
        try {
            SOAPMessage response = convertExceptionToSOAPMessage(wme.getCause());
            SOAPMessageContext messageContext = this.incomingRequestData.getMessageContext();
            InternalMessageProperties.setOutputAction(messageContext, "http://xmlns.oracle.com/oracleas/schema/oracle-fault-11_0/Fault");
            messageContext.setMessage(response);
            this.incomingRequestData.setResponseMessageContext(this.incomingMessageContext);
            sendResponseToResponseQueue(this.incomingRequestData);
        } catch (Exception e) {
            Exception f = e;
            logException(f);
            if (!(f instanceof RuntimeException)) {
                f = new RuntimeException(JAXWSMessages.getString("OWS-50042", new Object[]{this.messageId}), f);
            }
            throw ((RuntimeException) f);
        }
    }

    /**
     * Reduces the throwable to its root cause and uses the operation's fault mapping for that
     * class when the operation is known. It then asks the runtime to build the fault exception and
     * returns that exception's message without throwing it.
     */
    private SOAPMessage convertExceptionToSOAPMessage(Throwable ex) throws IOException, SOAPException, DatabindingException {
        SOAPMessageContext messageContext = this.incomingRequestData.getMessageContext();
        Throwable rootCause = this.endpointRuntime.getRootCause(ex, null);
        FaultMapping faultMapping = this.reqOpMapping == null ? null : this.reqOpMapping.getFaultMapping(rootCause.getClass());
        boolean generateFaultAsNormalMessage = this.endpointRuntime.generateFaultAsNormalMessage(this.reqOpMapping);
        SOAPFaultException soapFaultEx = this.endpointRuntime.createSoapFault(messageContext, this.reqOpMapping, rootCause, faultMapping, generateFaultAsNormalMessage);
        return soapFaultEx.getSOAPMessage();
    }

    /**
     * Used when a redelivered request had started business logic but left no response. A
     * RuntimeException carrying the request message ID is logged, turned into a fault and
     * installed as the response, with the fault output action.
     */
    private SOAPMessage generateResponseNotAvailableException(String requestMessageId) throws Exception {
        String message = JAXWSMessages.getString("OWS-50163", new Object[]{requestMessageId});
        Exception ex = new RuntimeException(message);
        JAXWSLoggingUtil.log(Level.SEVERE, message);
        SOAPMessage response = convertExceptionToSOAPMessage(ex);
        SOAPMessageContext messageContext = this.incomingRequestData.getMessageContext();
        InternalMessageProperties.setOutputAction(messageContext, "http://xmlns.oracle.com/oracleas/schema/oracle-fault-11_0/Fault");
        messageContext.setMessage(response);
        this.incomingRequestData.setResponseMessageContext(this.incomingMessageContext);
        return response;
    }

    /**
     * Prefixes the class name so that these entries can be told apart in the shared log.
     */
    @Override
    void logException(Throwable e) {
        JAXWSLoggingUtil.log(Level.SEVERE, "AsyncRequestProcessor>" + JAXWSMessages.getString("OWS-50042", new Object[]{this.messageId}), e);
    }
}
