package oracle.webservices.portability;

import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;

/**
 * An EJB module being deployed, as annotation parsing sees it: the web services descriptor that
 * the parsed beans add to.
 */
public interface EjbAdapter {

  /** Returns the web services descriptor of the module, or null. */
  WebServicesDescriptor getWebserviceDescriptor();

  /** Sets the web services descriptor of the module. */
  void setWebserviceDescriptor(WebServicesDescriptor descriptor);

  /** Records the service endpoint interface of the named bean in the module's EJB descriptor. */
  void setServiceEndpointInterface(String ejbName, String endpointInterface);
}
