/* Stand-in for the OPSS credential store: looks up a stored credential by map name and key. */
package oracle.security.jps.service.credstore;

/**
 * A store of secrets, addressed by a map name and a key within the map.
 */
public interface CredentialStore {

  /**
   * The credential stored under the map name and key (for a password, a
   * {@link PasswordCredential}), or null when there is none.
   */
  Object getCredential(String mapName, String key) throws CredStoreException;
}
