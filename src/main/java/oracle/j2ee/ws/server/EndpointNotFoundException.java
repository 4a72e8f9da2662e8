package oracle.j2ee.ws.server;

import oracle.j2ee.ws.common.WebServiceException;

/**
 * Thrown when a request names an endpoint (path) that this servlet does not host.
 */
public class EndpointNotFoundException extends WebServiceException {
  private static final long serialVersionUID = 1L;

  /**
   * @param path the request path that matched no endpoint
   */
  public EndpointNotFoundException(String path) {
    super("Endpoint not found: " + path);
  }
}
