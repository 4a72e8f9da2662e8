package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * An xsd:complexType or xsd:simpleType, named (top level) or anonymous (inside an element).
 */
public class TypeSchemaElement extends SchemaNode {

  TypeSchemaElement(Element element, SchemaNode parent) {
    super(element, parent);
  }

  /** The name, or null for an anonymous type. */
  public String getName() {
    return getAttribute("name");
  }

  /** The qualified name in the schema's target namespace, or null for an anonymous type. */
  public QName getTypeQName() {
    String name = getName();
    if (name == null) {
      return null;
    }
    SchemaSchemaElement schema = getSchemaElement();
    return new QName(schema == null ? "" : schema.getTargetNamespaceURI(), name);
  }

  public boolean isComplexType() {
    return "complexType".equals(getLocalName());
  }

  public boolean isSimpleType() {
    return "simpleType".equals(getLocalName());
  }
}
