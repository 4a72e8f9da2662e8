package oracle.j2ee.ws.server.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider descriptions of a module, with look-up of a port by the servlet or EJB that
 * serves it.
 */
public class ProviderInfo {

  private final List<ProviderDescription> providerDescriptions = new ArrayList<ProviderDescription>();

  public void addProviderDescription(ProviderDescription description) {
    providerDescriptions.add(description);
  }

  /**
   * The first port whose servlet-link is the given servlet name, or null.
   */
  public ProviderPort getProviderPortByServletLink(String servletName) {
    for (ProviderDescription description : providerDescriptions) {
      for (ProviderPort port : description.getProviderPorts()) {
        if (servletName != null && servletName.equals(port.getServletLink())) {
          return port;
        }
      }
    }
    return null;
  }

  /**
   * The first port whose ejb-link is the given EJB name, or null.
   */
  public ProviderPort getProviderPortByEJBLink(String ejbName) {
    for (ProviderDescription description : providerDescriptions) {
      for (ProviderPort port : description.getProviderPorts()) {
        if (ejbName != null && ejbName.equals(port.getEjbLink())) {
          return port;
        }
      }
    }
    return null;
  }
}
