/*
 * Holds a policy subject that is keyed by a resource pattern it is given.
 * WSMPolicyHelper.createResourcePattern returns this pattern as it is, rather than building one
 * from the type, application, composite and topology path. registerPolicySubject takes the
 * references list as the subject's local policies. getElement renders the enabled references as a
 * WS-Policy element.
 */
package oracle.j2ee.ws.common.wsm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import oracle.fabric.common.PolicySubject;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * A policy subject named by a WSM resource pattern: the binding of a service port (or a client
 * reference) whose policies the policy manager attaches by that pattern.
 */
public class WSMPolicySubject implements PolicySubject {
  static final String WSP_NS = "http://schemas.xmlsoap.org/ws/2004/09/policy";
  private final ResourcePattern resourcePattern;
  private final QName service;
  private final String topologyNodePath;
  private final List<IPolicyReference> policyReferences = new ArrayList<>();
  private TYPE type;
  private String applicationName;
  private String compositeName;

  protected WSMPolicySubject(ResourcePattern resourcePattern, QName service, QName port, TYPE type,
      String topologyNodePath) {
    this.resourcePattern = resourcePattern;
    this.service = service;
    this.type = type;
    this.topologyNodePath = topologyNodePath;
    // The application name starts as the pattern's APPLICATION term, so the two agree until
    // setApplicationName is called; the composite name has no such source and stays null until it
    // is set.
    this.applicationName = resourcePattern.getTerm(ResourcePattern.Term.APPLICATION.toString());
  }

  public static WSMPolicySubject create(ResourcePattern resourcePattern, QName service, QName port,
      TYPE type, String topologyNodePath) {
    return new WSMPolicySubject(resourcePattern, service, port, type, topologyNodePath);
  }

  public ResourcePattern getResourcePattern() {
    return resourcePattern;
  }

  public QName getService() {
    return service;
  }

  @Override
  public TYPE getPolicySubjectType() {
    return type;
  }

  @Override
  public void setPolicySubjectType(TYPE type) {
    this.type = type;
  }

  @Override
  public String getTopologyNodePath() {
    return topologyNodePath;
  }

  @Override
  public String getApplicationName() {
    return applicationName;
  }

  @Override
  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  @Override
  public String getCompositeName() {
    return compositeName;
  }

  @Override
  public void setCompositeName(String compositeName) {
    this.compositeName = compositeName;
  }

  /** The policies attached to this subject directly (those of the pattern come from WSM). */
  @Override
  public List<IPolicyReference> getPolicyReferences() {
    // Returns the list itself, so callers add references through it; whatever it holds when
    // registerPolicySubject runs becomes the subject's local policies.
    return policyReferences;
  }

  @Override
  public Element getElement(Document document) {
    try {
      // With a null document, a new empty one is made from the default factory; the root is
      // created in that document but never appended to it.
      Document doc = document != null ? document
          : DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElementNS(WSP_NS, "wsp:Policy");
      for (IPolicyReference ref : policyReferences) {
        // Disabled references are left out, so one enabled and one disabled reference give a
        // single wsp:PolicyReference child.
        if (ref.isEnabled()) {
          Element pr = doc.createElementNS(WSP_NS, "wsp:PolicyReference");
          pr.setAttribute("URI", ref.getURI());
          root.appendChild(pr);
        }
      }
      return root;
    } catch (ParserConfigurationException e) {
      // A parser that cannot be configured is reported as an unchecked exception.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return "WSMPolicySubject[" + resourcePattern + "]";
  }
}
