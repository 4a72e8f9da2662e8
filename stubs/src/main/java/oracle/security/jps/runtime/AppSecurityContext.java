/* Stand-in for the OPSS runtime security context: the user security context of the current thread (no tenants here). */
package oracle.security.jps.runtime;

import oracle.security.jps.JpsException;
import oracle.security.opss.runtime.TenantInfo;

/**
 * Access to the security context of the current user.
 */
public final class AppSecurityContext {

  private static final UserSecurityContext NO_TENANT = new UserSecurityContext();

  private AppSecurityContext() {
  }

  /** The security context of the user on the current thread. */
  public static UserSecurityContext getUserSecurityContext() throws JpsException {
    return NO_TENANT;
  }

  /** A user's security context. This installation is not multi-tenant. */
  public static final class UserSecurityContext {

    private UserSecurityContext() {
    }

    /** The user's tenant; null, since no tenants are configured. */
    public TenantInfo getTenantInfo() throws JpsException {
      return null;
    }
  }
}
