package oracle.j2ee.ws.server;

import javax.xml.namespace.QName;

import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.common.mgmt.util.FabricUtilCommon;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.provider.ProviderPort;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds, on first use, and caches the policy binding model (effective usage, security,
 * transport and addressing policy) of one endpoint from the policy references of its
 * oracle-webservices.xml configuration. A new provider is made to refresh the model.
 */
public class WSBindingModelProvider {
  private final WebServiceEndpointModel endpoint;
  private PolicySubject model;
  private boolean built;

  public WSBindingModelProvider(WebServiceEndpointModel endpoint) {
    this.endpoint = endpoint;
  }

  /**
   * Returns the binding model. Every endpoint has one, without policy references when it has no
   * policy configuration: the interceptor pipeline is built on it, and a dynamic port gets its
   * policies through the policy cache, mapped onto this subject.
   */
  public synchronized PolicySubject getWsBindingModel() {
    if (!built) {
      built = true;
      Element policy = getPolicyElement();
      model = FabricUtilCommon.createWsBindingModel(policy, getServiceName(), getPortName(),
                                                    endpoint.getTopologyNodePath());
    }
    return model;
  }

  private Element getPolicyElement() {
    Element pc = null;
    if (endpoint instanceof WebServiceEndpoint) {
      pc = ((WebServiceEndpoint) endpoint).getDescriptorElement();
    } else if (endpoint instanceof ProviderPort) {
      // the provider-port element, or the policy-references element of a dynamic port
      pc = ((ProviderPort) endpoint).getDescriptorElement();
      if (pc != null && WebServiceEndpoint.ELEMENT_POLICY_REFS.equals(localName(pc))) {
        return pc;
      }
    }
    if (pc == null) {
      return null;
    }
    for (Node n = pc.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE
          && WebServiceEndpoint.ELEMENT_POLICY_REFS.equals(localName(n))) {
        return (Element) n;
      }
    }
    return null;
  }

  private static String localName(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  /**
   * The WSDL service name; a web service name without namespace borrows the port's namespace.
   */
  private QName getServiceName() {
    QName service = null;
    if (endpoint instanceof WebServiceEndpoint) {
      service = ((WebServiceEndpoint) endpoint).getWsdlService();
    } else if (endpoint instanceof ProviderPort) {
      service = ((ProviderPort) endpoint).getWsdlService();
    }
    if (service == null) {
      service = endpoint.getWebServiceQName();
      QName port = getPortName();
      if (service != null && (service.getNamespaceURI() == null || service.getNamespaceURI().isEmpty())
          && port != null) {
        service = new QName(port.getNamespaceURI(), service.getLocalPart());
      }
    }
    return service;
  }

  private QName getPortName() {
    if (endpoint instanceof WebServiceEndpoint) {
      return ((WebServiceEndpoint) endpoint).getPortName();
    }
    if (endpoint instanceof ProviderPort) {
      return ((ProviderPort) endpoint).getPortName();
    }
    return null;
  }
}
