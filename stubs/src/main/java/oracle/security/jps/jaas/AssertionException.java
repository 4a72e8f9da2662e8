/* Stand-in for the OPSS identity-assertion exception: an identity could not be asserted. */
package oracle.security.jps.jaas;

import oracle.security.jps.JpsException;

/**
 * Asserting an identity failed, for example because the user is not known.
 */
public class AssertionException extends JpsException {

  private static final long serialVersionUID = 1L;

  public AssertionException(String message) {
    super(message);
  }
}
