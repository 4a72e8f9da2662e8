/* Stand-in for the policy manager's WSDL policy-reference serializer: reads and writes wsp:PolicyReference elements with wsdl4j. */
package oracle.wsm.policy.wsdl.extensions;

import java.io.PrintWriter;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.impl.PolicyReference;

import org.w3c.dom.Element;

/**
 * Writes {@link PolicyReferenceExtension}s as wsp:PolicyReference elements and reads them back.
 */
public class PolicyReferenceExtensionSerializer
    implements ExtensionSerializer, ExtensionDeserializer {

  /** Registers this serializer and deserializer on every policy-bearing WSDL component. */
  public void registerSerializer(ExtensionRegistry registry) {
    QName type = PolicyReferenceExtension.POLICY_REFERENCE;
    for (Class<?> parent : PolicyExtensionSerializer.PARENTS) {
      registry.registerSerializer(parent, type, this);
      registry.registerDeserializer(parent, type, this);
      registry.mapExtensionTypes(parent, type, PolicyReferenceExtension.class);
    }
  }

  @Override
  public void marshall(Class parentType, QName elementType, ExtensibilityElement extension,
      PrintWriter pw, Definition def, ExtensionRegistry extReg) throws WSDLException {
    PolicyReferenceExtension ext = (PolicyReferenceExtension) extension;
    if (ext.getPolicyReference() == null) {
      return;
    }
    pw.println("<wsp:PolicyReference xmlns:wsp=\"" + PolicyExtension.WSP_NS + "\" URI=\""
        + PolicyExtensionSerializer.escape(ext.getPolicyReference().getURI()) + "\"/>");
  }

  @Override
  public ExtensibilityElement unmarshall(Class parentType, QName elementType, Element el,
      Definition def, ExtensionRegistry extReg) throws WSDLException {
    PolicyReferenceExtension ext = new PolicyReferenceExtension();
    ext.setElementType(elementType);
    ext.setPolicyReference(new PolicyReference(el.getAttribute("URI")));
    return ext;
  }
}
