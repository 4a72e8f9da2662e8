package oracle.j2ee.ws.server;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;

/**
 * Binds a servlet (and so the URL patterns it is mapped to) to the web service endpoint it
 * serves, as named by the servlet-link of the endpoint's port component.
 */
public class URLPatternRegistry {
  private WebServiceEndpoint endpoint;
  private String applicationName;
  private String servletName;

  /**
   * Finds the endpoint linked to the servlet in the descriptor (or the only endpoint when the
   * descriptor has just one) and registers it.
   *
   * @throws IllegalArgumentException when no endpoint is linked to the servlet
   */
  public void registerURLPattern(WebServicesDescriptor descriptor, String applicationName, String servletName) {
    WebServiceEndpoint ep = descriptor.getWebServiceEndpoint(servletName);
    if (ep == null) {
      ep = descriptor.getWebServiceEndpoint(null);
    }
    if (ep == null) {
      throw new IllegalArgumentException("No web service endpoint is linked to the servlet \"" + servletName + "\"");
    }
    this.endpoint = ep;
    this.applicationName = applicationName;
    this.servletName = servletName;
  }

  /** The registered endpoint, or null before registerURLPattern. */
  public WebServiceEndpoint getEndpoint() {
    return endpoint;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public String getServletName() {
    return servletName;
  }
}
