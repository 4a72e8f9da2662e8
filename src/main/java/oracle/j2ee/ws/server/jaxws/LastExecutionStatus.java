package oracle.j2ee.ws.server.jaxws;

/**
 * Progress markers of a non-idempotent asynchronous request, sent as the value of the
 * LastExecutionStatus property of status messages on the response queue.
 */
public enum LastExecutionStatus {

  BUSINESS_LOGIC_INITIATED,
  RESPONSE_GENERATED,
  RESPONSE_GENERATED_MDB_TRANS_NOT_COMMITTED;

  /**
   * The statuses seen while consuming the status messages of one request.
   */
  public static class Messages {

    private boolean businessLogicInitiated;
    private boolean responseGenerated;

    /**
     * Records the status named by the property value of a consumed message; other statuses
     * (RESPONSE_GENERATED_MDB_TRANS_NOT_COMMITTED) and null are ignored.
     */
    public void setStatus(String status) {
      if (status == null) {
        return;
      }
      if (BUSINESS_LOGIC_INITIATED.toString().equals(status)) {
        businessLogicInitiated = true;
      } else if (RESPONSE_GENERATED.toString().equals(status)) {
        responseGenerated = true;
      }
    }

    public boolean wasBusinessLogicInitiated() {
      return businessLogicInitiated;
    }

    public boolean wasResponseGenerated() {
      return responseGenerated;
    }
  }
}
