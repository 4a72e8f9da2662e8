/* Stand-in for the policy manager's WSDL policy serializer: reads and writes wsp:Policy elements of a WSDL with wsdl4j. */
package oracle.wsm.policy.wsdl.extensions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.impl.Policy;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes {@link PolicyExtension}s as wsp:Policy elements and reads wsp:Policy elements into
 * them, on every WSDL component that can carry policies.
 */
public class PolicyExtensionSerializer implements ExtensionSerializer, ExtensionDeserializer {

  /** The WSDL components a policy or policy reference can be attached to. */
  static final Class<?>[] PARENTS = {
    Definition.class, Service.class, Port.class, Binding.class, BindingOperation.class,
    BindingInput.class, BindingOutput.class, BindingFault.class
  };

  /** Registers this serializer and deserializer for wsp:Policy on every policy-bearing component. */
  public void registerSerializer(ExtensionRegistry registry) {
    for (Class<?> parent : PARENTS) {
      registry.registerSerializer(parent, PolicyExtension.POLICY, this);
      registry.registerDeserializer(parent, PolicyExtension.POLICY, this);
      registry.mapExtensionTypes(parent, PolicyExtension.POLICY, PolicyExtension.class);
    }
  }

  @Override
  public void marshall(Class parentType, QName elementType, ExtensibilityElement extension,
      PrintWriter pw, Definition def, ExtensionRegistry extReg) throws WSDLException {
    PolicyExtension ext = (PolicyExtension) extension;
    if (ext.getSource() != null) {
      pw.print(toString(ext.getSource()));
      pw.println();
      return;
    }
    for (IPolicy policy : ext.getPolicies()) {
      pw.print("<wsp:Policy xmlns:wsp=\"" + PolicyExtension.WSP_NS + "\"");
      if (policy.getPolicyId() != null) {
        pw.print(" xmlns:wsu=\"" + PolicyExtension.WSU_NS + "\" wsu:Id=\""
            + escape(policy.getPolicyId()) + "\"");
      }
      pw.println(">");
      for (IAssertion assertion : policy.getAssertions()) {
        QName name = assertion.getQName();
        pw.print("  <a:" + name.getLocalPart() + " xmlns:a=\"" + escape(name.getNamespaceURI())
            + "\"");
        if (assertion.isOptional()) {
          pw.print(" wsp:Optional=\"true\"");
        }
        pw.println("/>");
      }
      pw.println("</wsp:Policy>");
    }
  }

  @Override
  public ExtensibilityElement unmarshall(Class parentType, QName elementType, Element el,
      Definition def, ExtensionRegistry extReg) throws WSDLException {
    Policy policy = new Policy();
    String id = el.getAttributeNS(PolicyExtension.WSU_NS, "Id");
    policy.setPolicyId(id.length() > 0 ? id : null);
    List<IAssertion> assertions = new ArrayList<IAssertion>();
    collectAssertions(el, assertions);
    policy.setAssertions(assertions);

    PolicyExtension ext = new PolicyExtension();
    List<IPolicy> policies = new ArrayList<IPolicy>();
    policies.add(policy);
    ext.setPolicies(policies);
    ext.setElementType(elementType);
    ext.setSource(el);
    return ext;
  }

  /** Adds the assertions under a policy or policy operator (wsp:All, wsp:ExactlyOne). */
  private static void collectAssertions(Element parent, List<IAssertion> assertions) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element child = (Element) n;
      if (PolicyExtension.WSP_NS.equals(child.getNamespaceURI())
          && ("All".equals(child.getLocalName()) || "ExactlyOne".equals(child.getLocalName()))) {
        collectAssertions(child, assertions);
      } else {
        final QName name = new QName(child.getNamespaceURI(), child.getLocalName());
        final boolean optional =
            "true".equals(child.getAttributeNS(PolicyExtension.WSP_NS, "Optional"));
        assertions.add(new IAssertion() {
          public QName getQName() {
            return name;
          }

          public boolean isOptional() {
            return optional;
          }
        });
      }
    }
  }

  private static String toString(Element element) throws WSDLException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter sw = new StringWriter();
      t.transform(new DOMSource(element), new StreamResult(sw));
      return sw.toString();
    } catch (TransformerException e) {
      throw new WSDLException(WSDLException.OTHER_ERROR, "Cannot write policy element", e);
    }
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }
}
