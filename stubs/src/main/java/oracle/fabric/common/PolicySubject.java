/* Stand-in for the fabric policy subject: the thing policies are attached to (a service binding), with its names and attached policies. */
package oracle.fabric.common;

import java.util.List;

import oracle.wsm.policy.model.IPolicyReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Something policies can be attached to, such as the binding of a web service endpoint.
 */
public interface PolicySubject {

  /** Kinds of policy subject. */
  enum TYPE {
    SERVICE_BINDING, REFERENCE_BINDING
  }

  TYPE getPolicySubjectType();

  void setPolicySubjectType(TYPE type);

  /** The management topology path of the subject, or null. */
  String getTopologyNodePath();

  String getApplicationName();

  void setApplicationName(String applicationName);

  /** The SOA composite the subject belongs to, or null. */
  String getCompositeName();

  void setCompositeName(String compositeName);

  /** The policies attached directly to the subject, in attachment order. */
  List<IPolicyReference> getPolicyReferences();

  /**
   * The subject's policy attachments as XML: an element holding a WS-Policy 2004/09
   * PolicyReference element for each enabled attached policy.
   *
   * @param document the document to create the element in, or null for a new one
   */
  Element getElement(Document document);
}
