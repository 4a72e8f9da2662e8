/*
 * Callbacks that the async request processor invokes at each stage of a request, plus queries of
 * whether a user or main transaction is active and a timeout setter.
 */
package oracle.j2ee.ws.server.jaxws;

public interface AsyncRequestTransaction {
    void handleBeginningOfWebMethod(boolean webMethodXAAware);

    void handleCompletionOfMessageProcessing();

    void handleExceptionInMessageProcessing();

    void handleFailureInProcessingResponse();

    void handleNormalCompletionInWebMethod();

    void handleSOAPFaultInWebMethod();

    void handleUnexpectedExceptionInWebMethod();

    boolean isMainTransactionActive();

    boolean isUserTransactionActive();

    void setTransactionTimeout(int timeoutInSecs);
}
