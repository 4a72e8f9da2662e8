package oracle.j2ee.ws.server.jaxws;

/**
 * Queue that takes the asynchronous requests accepted by the endpoint for later processing.
 */
interface AsyncMessageQueue {

  /**
   * Hands the request data on for processing under the given message id.
   */
  void send(IncomingRequestData incomingRequestData, String messageId) throws Exception;

  /**
   * Releases what the queue holds.
   */
  void close() throws Exception;
}
