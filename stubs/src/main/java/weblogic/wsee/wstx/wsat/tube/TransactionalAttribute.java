/* Stand-in for the WebLogic WS-AT transactional attribute: the WS-AT settings of one endpoint or operation. */
package weblogic.wsee.wstx.wsat.tube;

import weblogic.wsee.wstx.wsat.Transactional;

/**
 * Whether WS-AT is enabled, whether a transaction is required, and which protocol version is
 * used.
 */
public class TransactionalAttribute {

  private final boolean enabled;
  private final boolean required;
  private final Transactional.Version version;

  public TransactionalAttribute(boolean enabled, boolean required, Transactional.Version version) {
    this.enabled = enabled;
    this.required = required;
    this.version = version;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isRequired() {
    return required;
  }

  public Transactional.Version getVersion() {
    return version;
  }
}
