/* Stand-in for the policy manager's WSDL policy element: wsp:Policy elements embedded in a WSDL. */
package oracle.wsm.policy.wsdl.extensions;

import java.util.ArrayList;
import java.util.Collection;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IPolicy;

import org.w3c.dom.Element;

/**
 * One or more policies embedded in a WSDL (each written as a wsp:Policy element). An extension
 * read from a WSDL also keeps the element it was read from, so it is written back unchanged.
 */
public class PolicyExtension implements ExtensibilityElement {

  /** WS-Policy namespace used for policies and references. */
  public static final String WSP_NS = "http://schemas.xmlsoap.org/ws/2004/09/policy";
  /** WS-Security utility namespace of the wsu:Id attribute. */
  public static final String WSU_NS =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  /** Element name wsp:Policy. */
  public static final QName POLICY = new QName(WSP_NS, "Policy");

  private QName elementType = POLICY;
  private Boolean required;
  private Collection<IPolicy> policies = new ArrayList<IPolicy>();
  private Element source;

  public Collection<IPolicy> getPolicies() {
    return policies;
  }

  public void setPolicies(Collection<IPolicy> policies) {
    this.policies = new ArrayList<IPolicy>(policies);
    this.source = null;
  }

  /** The element this extension was read from, or null if it was built in memory. */
  Element getSource() {
    return source;
  }

  void setSource(Element source) {
    this.source = source;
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
