/* Stand-in for the OPSS credential-store exception: a credential could not be read. */
package oracle.security.jps.service.credstore;

import oracle.security.jps.JpsException;

/**
 * The credential store failed to answer.
 */
public class CredStoreException extends JpsException {

  private static final long serialVersionUID = 1L;

  public CredStoreException(String message) {
    super(message);
  }
}
