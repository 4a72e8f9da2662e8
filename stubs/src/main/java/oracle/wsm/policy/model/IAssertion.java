/* Stand-in for the policy manager's assertion model: one WS-Policy assertion, written as an empty element. */
package oracle.wsm.policy.model;

import javax.xml.namespace.QName;

/**
 * One policy assertion, such as the WS-AT ATAssertion.
 */
public interface IAssertion {

  /** The name of the assertion element. */
  QName getQName();

  /** True if the assertion is marked wsp:Optional="true". */
  boolean isOptional();
}
