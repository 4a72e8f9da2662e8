/* Stand-in for the OPSS identity callback: asks a callback handler for the name of the identity to act as. */
package oracle.security.jps.callback;

import javax.security.auth.callback.Callback;

/**
 * Collects the name of the user an action should run as.
 */
public class IdentityCallback implements Callback {

  private String identity;

  public void setIdentity(String identity) {
    this.identity = identity;
  }

  public String getIdentity() {
    return identity;
  }
}
