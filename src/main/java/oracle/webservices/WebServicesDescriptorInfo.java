package oracle.webservices;

import java.util.Collection;

/**
 * The web services deployment descriptor of a module.
 */
public interface WebServicesDescriptorInfo {

  /** Returns the web services the descriptor declares. */
  Collection<?> getWebServices();
}
