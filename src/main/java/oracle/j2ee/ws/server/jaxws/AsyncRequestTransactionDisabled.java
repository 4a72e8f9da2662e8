/*
 * Transaction handler used when no container-managed transaction applies. Each callback does
 * nothing and both activity queries return false, so the processors skip status-message cleanup
 * and send responses with both transaction flags false. The private constructor leaves
 * getDefaultHandler's single instance as the only one.
 */
package oracle.j2ee.ws.server.jaxws;

public class AsyncRequestTransactionDisabled implements AsyncRequestTransaction {
    /**
     * Holds no state, so one instance serves every processor.
     */
    private static AsyncRequestTransaction SIMPLE = new AsyncRequestTransactionDisabled();

    public static AsyncRequestTransaction getDefaultHandler() {
        return SIMPLE;
    }

    private AsyncRequestTransactionDisabled() {
    }

    @Override
    public void handleBeginningOfWebMethod(boolean webMethodXAAware) {
    }

    @Override
    public void handleSOAPFaultInWebMethod() {
    }

    @Override
    public void handleUnexpectedExceptionInWebMethod() {
    }

    @Override
    public void handleFailureInProcessingResponse() {
    }

    @Override
    public void handleCompletionOfMessageProcessing() {
    }

    @Override
    public void handleExceptionInMessageProcessing() {
    }

    @Override
    public void handleNormalCompletionInWebMethod() {
    }

    /**
     * Always false, which the response send passes on as "no user transaction".
     */
    @Override
    public boolean isUserTransactionActive() {
        return false;
    }

    /**
     * Always false, which makes the bean's status-message cleanup condition fail.
     */
    @Override
    public boolean isMainTransactionActive() {
        return false;
    }

    @Override
    public void setTransactionTimeout(int timeoutInSecs) {
    }
}
