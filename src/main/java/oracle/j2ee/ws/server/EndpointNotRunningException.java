package oracle.j2ee.ws.server;

import oracle.j2ee.ws.common.WebServiceException;

/**
 * Thrown when a request reaches an endpoint that has been stopped by management.
 */
public class EndpointNotRunningException extends WebServiceException {
  private static final long serialVersionUID = 1L;

  public EndpointNotRunningException() {
    super("The endpoint is not running");
  }
}
