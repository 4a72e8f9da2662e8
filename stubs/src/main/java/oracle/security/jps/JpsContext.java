/* Stand-in for the OPSS security context: hands out the security services; here only an empty credential store. */
package oracle.security.jps;

import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.CredentialStore;

/**
 * The set of security services configured for the running code. The only service this
 * platform has is a credential store, and it holds no credentials: nothing was provisioned.
 */
public class JpsContext {

  private static final CredentialStore EMPTY_STORE = new CredentialStore() {
    public Object getCredential(String mapName, String key) throws CredStoreException {
      return null;
    }
  };

  JpsContext() {
  }

  /**
   * The instance of the given service type, or null when the service is not configured.
   */
  public <T> T getServiceInstance(Class<T> serviceType) {
    if (serviceType == CredentialStore.class) {
      return serviceType.cast(EMPTY_STORE);
    }
    return null;
  }
}
