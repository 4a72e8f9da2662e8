/* Stand-in for the OPSS tenant callback: asks a callback handler for the tenant an identity belongs to. */
package oracle.security.jps.callback;

import javax.security.auth.callback.Callback;

/**
 * Collects the name of the tenant of the user an action should run as.
 */
public class TenantCallback implements Callback {

  private String tenantName;

  public void setTenantName(String tenantName) {
    this.tenantName = tenantName;
  }

  public String getTenantName() {
    return tenantName;
  }
}
