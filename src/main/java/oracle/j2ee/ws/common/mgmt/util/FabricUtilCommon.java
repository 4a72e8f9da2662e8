package oracle.j2ee.ws.common.mgmt.util;

import javax.xml.namespace.QName;

import oracle.fabric.common.PolicySubject;
import oracle.fabric.composite.DefaultPolicySubject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers between the web-services descriptors and the policy framework.
 */
public final class FabricUtilCommon {

  private FabricUtilCommon() {
  }

  /**
   * Builds the service-binding policy subject of a port from its policy references element
   * (children carrying a {@code uri} attribute, such as {@code <policy-reference uri="..."/>}).
   * A null element gives a subject with no policy attached.
   */
  public static PolicySubject createWsBindingModel(Element policyReferences, QName serviceName,
                                                   QName portName, String topologyNodePath) {
    DefaultPolicySubject subject = new DefaultPolicySubject();
    subject.setPolicySubjectType(PolicySubject.TYPE.SERVICE_BINDING);
    subject.setTopologyNodePath(topologyNodePath);
    subject.setServiceName(serviceName);
    subject.setPortName(portName);
    if (policyReferences != null) {
      for (Node n = policyReferences.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          String uri = ((Element) n).getAttribute("uri");
          if (uri.length() > 0) {
            subject.addPolicyReference(uri);
          }
        }
      }
    }
    return subject;
  }
}
