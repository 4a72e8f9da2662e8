/*
 * Records and reads the execution status of one request to a non-idempotent operation over JMS,
 * using status messages keyed on that request's message id. The constructor fixes the request id
 * and a selector that matches only messages carrying it. The create methods build unsent status
 * messages tagged with the id and a LastExecutionStatus value, for the caller to send. The two
 * Anonymously methods open a short non-transacted session on a caller-supplied connection and
 * drain the matching status messages from a response queue. Draining uses receiveNoWait, so it
 * only collects what is already on the queue and never blocks.
 */
package oracle.j2ee.ws.server.jaxws;

import java.util.logging.Level;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;

/**
 * JMS Binding support:
 * Handles Idempotency semantics of Non-idempotent operations in JMS Binding.
 */
public class NonIdempotentOpHandler {

    /**
     * Set once by the constructor; it becomes the MESSAGE_ID property of every status message and
     * appears in each log line.
     */
    private String requestId; // Request Message Id
    /**
     * Built once from the id, e.g. request id ID:42 gives "<MESSAGE_ID property name> = 'ID:42'".
     * Every consumer created here extends it, so it only ever reads this request's messages.
     */
    private String msgSelector;

    public NonIdempotentOpHandler(String requestMsgId) {
        this.requestId = requestMsgId;

        // Initialize message selector for subsequent use in consuming messages.
        this.msgSelector =  AsyncMessageProperty.MESSAGE_ID +" = '"+ requestId +"'";
    }

    public String getRequestMessageId() {
        return requestId;
    }

    /**
     * Returns a constant false: every operation handled through this class is treated as
     * non-idempotent.
     */
    public boolean isMethodIdempotent() {
        return false;
    }

    /**
     * Ignores the message and returns true in every case, so callers treat each request as a
     * possible redelivery.
     */
    public boolean isPossibleRedelivery(Message requestMsg) throws JMSException {
        return true;
    }

    /**
     * The message has no body, only two string properties: the request id for correlation and the
     * status name. The message is returned unsent. The FINE check means the log text is only built
     * when it will be written.
     */
    public Message createStatusMessage(Session session, LastExecutionStatus status) throws JMSException {
        Message statusMsg = session.createMessage();

        statusMsg.setStringProperty(AsyncMessageProperty.MESSAGE_ID.toString(), this.requestId); // message-id same as 'this' request-id for correlation.
        statusMsg.setStringProperty(AsyncMessageProperty.LAST_EXECUTION_STATUS.toString(), status.toString());

        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
            JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50176", new Object[] {requestId, status.toString()}));
        }
        return statusMsg;
    }

    /**
     * This and the next two methods differ only in the LastExecutionStatus constant they pass to
     * createStatusMessage.
     */
    public javax.jms.Message createResponseGeneratedMessage(Session session) throws JMSException {
        return createStatusMessage(session, LastExecutionStatus.RESPONSE_GENERATED);
    }

    public javax.jms.Message createResponseGeneratedButMDBTransNotCommittedMessage(Session session) throws JMSException {
        return createStatusMessage(session, LastExecutionStatus.RESPONSE_GENERATED_MDB_TRANS_NOT_COMMITTED);
    }

    public javax.jms.Message createBusinessLogicInitiatedMessage(Session session) throws JMSException {
       return createStatusMessage(session, LastExecutionStatus.BUSINESS_LOGIC_INITIATED);
    }

    /**
     * Consumes the LastExecutionStatus messages for this request from the response queue
     * and returns the statuses they carried. Consumed messages are removed from the queue.
     */
    public LastExecutionStatus.Messages getStatusMessagesAnonymously(javax.jms.Connection anonymousConnection, 
                                                                     javax.jms.Queue jmsResponseQueue) throws JMSException {
        // The session is closed in the finally block even when consumeMessages throws.
        // AUTO_ACKNOWLEDGE means each received message is acknowledged and so removed from the
        // queue.
        javax.jms.Session anonymousSession = null;
        try {
            anonymousSession = anonymousConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            LastExecutionStatus.Messages lastExecStatusMessages = consumeMessages(anonymousSession, 
                                                                                jmsResponseQueue, getSelectorForStatusMessages());

            return lastExecStatusMessages;
        } finally {
            if (anonymousSession != null) { anonymousSession.close(); };
        }
    }

    /**
     * Matches this request's id and only the RESPONSE_GENERATED or BUSINESS_LOGIC_INITIATED
     * statuses. Messages with RESPONSE_GENERATED_MDB_TRANS_NOT_COMMITTED or any other status are
     * never consumed here and stay on the queue.
     */
    private String getSelectorForStatusMessages() {
        return  (this.msgSelector +
               " and ( LastExecutionStatus = '" + LastExecutionStatus.RESPONSE_GENERATED.toString() +
               "'    or LastExecutionStatus = '" + LastExecutionStatus.BUSINESS_LOGIC_INITIATED.toString() + "' )");
    }

    /**
     * Drains the same status messages as getStatusMessagesAnonymously. It returns true if any
     * drained message showed business logic started or a response produced. It returns false when
     * no matching message was on the queue.
     */
    public boolean cleanupAllMessagesAnonymously(Connection anonymousConnection, Queue jmsResponseQueue) throws JMSException {
        javax.jms.Session anonymousSession = null;
        try {
            anonymousSession = anonymousConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            LastExecutionStatus.Messages lastExecStatusMessages = consumeMessages(anonymousSession, jmsResponseQueue,
                                      getSelectorForStatusMessages());  // Consume the status messages of this request from the jmsResponseQueue

            return lastExecStatusMessages.wasBusinessLogicInitiated() || lastExecStatusMessages.wasResponseGenerated();
        } finally {
            if (anonymousSession != null) { anonymousSession.close(); };
        }
    }

    /**
     * Reads with receiveNoWait until it gets null, passing each message's status string to
     * setStatus. Any JMSException becomes a RuntimeException through logAndThrow, so the return
     * only runs when draining succeeded. The consumer is closed in every case, and a failure to
     * close is printed and ignored.
     */
    private LastExecutionStatus.Messages consumeMessages(javax.jms.Session session,
                                                         javax.jms.Queue jmsResponseQueue, String selector) {
        javax.jms.MessageConsumer jmsMessageConsumer = null;
        LastExecutionStatus.Messages lastExecStatusMessages = new LastExecutionStatus.Messages();

        try {
            jmsMessageConsumer = session.createConsumer(jmsResponseQueue, selector);
            int messagesConsumed = 0;
            javax.jms.Message message;
            while ((message = jmsMessageConsumer.receiveNoWait()) != null) {
                String statusStr = message.getStringProperty(AsyncMessageProperty.LAST_EXECUTION_STATUS.toString()); 
                lastExecStatusMessages.setStatus(statusStr);
                logConsumedStatusMessage(message);
                messagesConsumed++;
            }
        } catch (JMSException jmsException) {
            logAndThrow(Level.SEVERE, "OWS-50159", jmsException);
        } finally {
            if (jmsMessageConsumer != null)  {
                try {
                    jmsMessageConsumer.close();
                } catch (JMSException e) { e.printStackTrace(); }} // should not happen. print stack & continue.
        }
        return lastExecStatusMessages;
    }

    // This method assumes that 'message' is a 'LastExecutionStatus' message
    private void logConsumedStatusMessage(Message message) {
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
            try {
                String lastExecutionStatus = message.getStringProperty(AsyncMessageProperty.LAST_EXECUTION_STATUS.toString());
                String logMessage = JAXWSMessages.getString("OWS-50164", 
                                          new String[] {this.requestId, lastExecutionStatus});
                JAXWSLoggingUtil.log(Level.FINE, logMessage);
            } catch (JMSException e) { /* Shouldn't happen */  }
        }
    }

    /**
     * Declared as returning nothing but ends with a throw on every path. The text combines the
     * request id with the cause's localized message, and is both logged with the cause and used as
     * the thrown exception's message.
     */
    private void logAndThrow(Level level, String jaxwsMessageId, Exception jmsException) throws RuntimeException {
        String message = JAXWSMessages.getString(jaxwsMessageId, 
                                  new String[] {this.requestId, jmsException.getLocalizedMessage()} );
        JAXWSLoggingUtil.log(level, message, jmsException);
        throw new RuntimeException(message, jmsException);
    }
}
