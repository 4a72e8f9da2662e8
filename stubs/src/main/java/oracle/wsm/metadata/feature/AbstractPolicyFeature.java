/* Stand-in for the policy manager's policy feature base: a web-service feature that stands for a policy attachment. */
package oracle.wsm.metadata.feature;

import javax.xml.ws.WebServiceFeature;

/**
 * A policy attachment carried as a JAX-WS feature.
 */
public abstract class AbstractPolicyFeature extends WebServiceFeature {

  protected AbstractPolicyFeature(boolean enabled) {
    this.enabled = enabled;
  }
}
