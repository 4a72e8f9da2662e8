package oracle.j2ee.ws.common;

/**
 * Entry point of an endpoint's request processing; registered as a collocation proxy so that
 * in-process callers can hand a {@link ProcessorContext} straight to the processor.
 */
public interface WebServiceInvoker {

  /**
   * Processes the request message held by the processor context and leaves the response message
   * and status on it.
   */
  void doService(ProcessorContext processorContext) throws Exception;
}
