/*
 * Names the JMS properties that carry async request metadata; toString returns the property name
 * string used with getStringProperty, not the constant's name.
 */
package oracle.j2ee.ws.server.jaxws;

/**
 * enum implementing constants related to Async message properties
 */
public enum AsyncMessageProperty {

    /**
     * For example IDEMPOTENT.toString() gives "idempotent", the property AsyncMessageProcessor
     * reads.
     */
    MESSAGE_SELECTOR("AsyncMessageSelectorProperty"), LAST_EXECUTION_STATUS(
        "LastExecutionStatus"), REPLY_TO("wsaReplyTo"), MESSAGE_ID("wsaMessageId"), RELATES_TO(
        "wsaRelatesToId"), TRANSACTION_ENABLED("processMessageInTransaction"), IDEMPOTENT(
        "idempotent"), SERVICE_NAME("serviceName"), REQUEST_OPERATION_NAME(
        "requestOperationName"), ASYNC_PHASE_1_TOKEN("asyncPhase1Token"), ASYNC_PHASE_3_TOKEN(
        "asyncPhase3Token");

    private String value;

    private AsyncMessageProperty(String value){
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
