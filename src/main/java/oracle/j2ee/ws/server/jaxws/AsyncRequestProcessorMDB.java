/*
 * Receives async request messages as an EJB message-driven bean and adds transaction handling
 * around the inherited processing. For each message it resets the per-message fields, detects a
 * container-managed transaction by probing getRollbackOnly, and picks the transaction handler to
 * match. It then delegates to the inherited onMessage. When a non-idempotent handler is set, the
 * bean runs in a container-managed transaction and the main transaction is still active, it
 * removes all status messages from the response channel, on success and on failure alike. cleanup
 * always runs at the end.
 */
package oracle.j2ee.ws.server.jaxws;

import java.util.logging.Level;

import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;

public class AsyncRequestProcessorMDB extends AsyncRequestProcessor implements MessageDrivenBean, MessageListener {
    /**
     * Injected by the container and cleared on removal. It is needed both for the transaction
     * probe and for the transaction-required handler.
     */
    private MessageDrivenContext ctx = null;

    @Resource
    public void setMessageDrivenContext(MessageDrivenContext ctx) throws EJBException {
        this.ctx = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() {
        this.ctx = null;
    }

    @Override
    public void onMessage(Message message) {
        if (this.logLevelFine) {
            JAXWSLoggingUtil.log(Level.FINE, "In AsyncRequestProcessorMDB.onMessage(Message)");
        }
        try {
            // These fields live on the instance, so they are reset so that values from an earlier
            // message on the same bean do not carry over.
            this.nonIdempHandler = null;
            this.jmsChannelForResp = null;
            boolean normalCompletion = false;
            this.isMDBRunningInCMT = false;
            try {
                this.messageId = message.getStringProperty(AsyncMessageProperty.MESSAGE_ID.toString());
                // Throws IllegalStateException unless running in a container-managed transaction
                this.ctx.getRollbackOnly();
                this.isMDBRunningInCMT = true;
                JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50041", new Object[]{this.messageId, message.getStringProperty(AsyncMessageProperty.SERVICE_NAME.toString()), message.getStringProperty(AsyncMessageProperty.MESSAGE_SELECTOR.toString()), Boolean.toString(this.isMDBRunningInCMT)}));
                if (this.logLevelFine) {
                    JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50083", new Object[]{this.messageId}));
                }
            } catch (IllegalStateException e) {
                if (this.logLevelFine) {
                    JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50084", new Object[]{this.messageId}));
                }
            } catch (JMSException e) {
                logException(e);
                throw new RuntimeException(e);
            }
            try {
                try {
                    if (this.isMDBRunningInCMT) {
                        this.asyncRequestTransaction = new AsyncRequestTransactionRequired(this.ctx, this.isMDBRunningInCMT, this.messageId);
                    } else {
                        this.asyncRequestTransaction = AsyncRequestTransactionDisabled.getDefaultHandler();
                    }
                    // Runs the inherited request pipeline. The completion callback below runs only
                    // if that pipeline returns normally.
                    super.onMessage(message);
                    this.asyncRequestTransaction.handleCompletionOfMessageProcessing();
                    normalCompletion = true;
                    String serviceName = message.getStringProperty(AsyncMessageProperty.SERVICE_NAME.toString());
                    String replySelector = message.getStringProperty(AsyncMessageProperty.MESSAGE_SELECTOR.toString());
                    JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50189", new Object[]{this.messageId, serviceName, replySelector}));
                } catch (WebMethodCommitException wme) {
                    handleWebMethodCommitException(wme);
                    normalCompletion = true;
                    JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50190", new Object[]{this.messageId}));
                } catch (Exception e) {
                    Exception failure = e;
                    this.asyncRequestTransaction.handleExceptionInMessageProcessing();
                    if (failure instanceof RuntimeException) {
                        // A RuntimeException carrying this marker text is rebuilt around its own
                        // cause with the OWS-50042 message. Other runtime exceptions pass through
                        // unchanged, and checked ones are wrapped.
                        if ("RuntimeException_Wrapper_AsyncMessageProcessor_onMessage".equals(failure.getMessage())) {
                            failure = new RuntimeException(JAXWSMessages.getString("OWS-50042", new Object[]{this.messageId}), failure.getCause());
                        }
                    } else {
                        failure = new RuntimeException(JAXWSMessages.getString("OWS-50042", new Object[]{this.messageId}), failure);
                    }
                    throw ((RuntimeException) failure);
                }
            } catch (Throwable th) {
                // Status-message cleanup needs all three conditions. A cleanup failure replaces
                // the original throwable only after normal completion. Otherwise it is just logged
                // and the original is rethrown.
                if (this.nonIdempHandler == null || !this.isMDBRunningInCMT || !this.asyncRequestTransaction.isMainTransactionActive()) {
                    if (this.logLevelFine && this.nonIdempHandler != null) {
                        JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50172", new Object[]{this.messageId, Boolean.toString(this.isMDBRunningInCMT), Boolean.toString(this.asyncRequestTransaction.isMainTransactionActive())}));
                    }
                } else {
                    try {
                        this.jmsChannelForResp.cleanupAllMessages(this.nonIdempHandler);
                    } catch (Exception e) {
                        logException(e);
                        if (normalCompletion) {
                            throw new RuntimeException(JAXWSMessages.getString("OWS-50042", new Object[]{this.messageId}), e);
                        }
                    }
                }
                throw th;
            }
            // Every path that reaches here set normalCompletion to true, so a cleanup failure
            // below is always rethrown wrapped.
            if (this.nonIdempHandler == null || !this.isMDBRunningInCMT || !this.asyncRequestTransaction.isMainTransactionActive()) {
                if (this.logLevelFine && this.nonIdempHandler != null) {
                    JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50172", new Object[]{this.messageId, Boolean.toString(this.isMDBRunningInCMT), Boolean.toString(this.asyncRequestTransaction.isMainTransactionActive())}));
                    return;
                }
                return;
            }
            try {
                this.jmsChannelForResp.cleanupAllMessages(this.nonIdempHandler);
            } catch (Exception e) {
                logException(e);
                if (normalCompletion) {
                    throw new RuntimeException(JAXWSMessages.getString("OWS-50042", new Object[]{this.messageId}), e);
                }
            }
        } finally {
            // Runs even when the code above throws, so the handler and operation mapping never
            // outlive the message.
            cleanup();
        }
    }
}
