/* Stand-in for the OPSS password credential: a user name with its password. */
package oracle.security.jps.service.credstore;

/**
 * A password kept in the credential store.
 */
public class PasswordCredential {

  private final String name;
  private final char[] password;

  public PasswordCredential(String name, char[] password) {
    this.name = name;
    this.password = password.clone();
  }

  public String getName() {
    return name;
  }

  /** A copy of the password. */
  public char[] getPassword() {
    return password.clone();
  }
}
