/* Stand-in for the policy manager's WSDL policy reference: a wsp:PolicyReference element in a WSDL. */
package oracle.wsm.policy.wsdl.extensions;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IPolicyReference;

/**
 * Attaches a policy to the WSDL component that holds it, by URI.
 */
public class PolicyReferenceExtension implements ExtensibilityElement {

  /** Element name wsp:PolicyReference. */
  public static final QName POLICY_REFERENCE =
      new QName(PolicyExtension.WSP_NS, "PolicyReference");

  private QName elementType = POLICY_REFERENCE;
  private Boolean required;
  private IPolicyReference policyReference;

  public IPolicyReference getPolicyReference() {
    return policyReference;
  }

  public void setPolicyReference(IPolicyReference policyReference) {
    this.policyReference = policyReference;
  }

  @Override
  public void setElementType(QName elementType) {
    this.elementType = elementType;
  }

  @Override
  public QName getElementType() {
    return elementType;
  }

  @Override
  public void setRequired(Boolean required) {
    this.required = required;
  }

  @Override
  public Boolean getRequired() {
    return required;
  }
}
