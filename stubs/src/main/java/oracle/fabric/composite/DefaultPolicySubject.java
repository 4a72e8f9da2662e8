/* Stand-in for the fabric default policy subject: a service binding with directly attached policy references. */
package oracle.fabric.composite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.fabric.common.PolicySubject;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.impl.PolicyReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A policy subject for one service (or reference) binding, named by its WSDL service and port
 * and its topology path. Two subjects are equal when they have the same names and the same
 * attached policy URIs; the hash uses the names only. Set the names before the subject is
 * registered anywhere, since the hash depends on them.
 */
public class DefaultPolicySubject implements PolicySubject {

  private static final String WSP_NS = "http://schemas.xmlsoap.org/ws/2004/09/policy";

  private QName serviceName;
  private QName portName;
  private String topologyNodePath;
  private final List<IPolicyReference> references = new ArrayList<IPolicyReference>();
  private TYPE type;
  private String applicationName;
  private String compositeName;

  public void setServiceName(QName serviceName) {
    this.serviceName = serviceName;
  }

  public void setPortName(QName portName) {
    this.portName = portName;
  }

  public void setTopologyNodePath(String topologyNodePath) {
    this.topologyNodePath = topologyNodePath;
  }

  /** Attaches the policy with the given URI (enabled) to the subject. */
  public void addPolicyReference(String uri) {
    references.add(new PolicyReference(uri));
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

  @Override
  public List<IPolicyReference> getPolicyReferences() {
    return Collections.unmodifiableList(references);
  }

  /**
   * The subject as a wsp:Policy element holding a wsp:PolicyReference (URI attribute) for each
   * enabled attached policy, created in the given document (a new one when null).
   */
  @Override
  public Element getElement(Document document) {
    Document doc = document;
    if (doc == null) {
      try {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        doc = f.newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException e) {
        throw new IllegalStateException(e);
      }
    }
    Element policy = doc.createElementNS(WSP_NS, "wsp:Policy");
    for (IPolicyReference ref : references) {
      if (ref.isEnabled()) {
        Element r = doc.createElementNS(WSP_NS, "wsp:PolicyReference");
        r.setAttribute("URI", ref.getURI());
        policy.appendChild(r);
      }
    }
    return policy;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DefaultPolicySubject)) {
      return false;
    }
    DefaultPolicySubject other = (DefaultPolicySubject) o;
    return Objects.equals(serviceName, other.serviceName)
        && Objects.equals(portName, other.portName)
        && Objects.equals(topologyNodePath, other.topologyNodePath)
        && uris().equals(other.uris());
  }

  @Override
  public int hashCode() {
    return Objects.hash(serviceName, portName, topologyNodePath);
  }

  private List<String> uris() {
    List<String> uris = new ArrayList<String>();
    for (IPolicyReference r : references) {
      uris.add(r.getURI());
    }
    return uris;
  }

  @Override
  public String toString() {
    return "PolicySubject[" + serviceName + ", " + portName + ", " + topologyNodePath + ", "
        + references + "]";
  }
}
