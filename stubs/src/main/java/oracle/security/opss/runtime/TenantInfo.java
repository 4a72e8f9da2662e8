/* Stand-in for the OPSS tenant information: the tenant a user belongs to. */
package oracle.security.opss.runtime;

/**
 * Describes one tenant of a multi-tenant installation.
 */
public class TenantInfo {

  private final String tenantName;

  public TenantInfo(String tenantName) {
    this.tenantName = tenantName;
  }

  public String getTenantName() {
    return tenantName;
  }
}
