package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * An xsd:element declaration: global (child of the schema) or local (inside a type), possibly a
 * reference to a global one.
 */
public class ElementSchemaElement extends SchemaNode {

  ElementSchemaElement(Element element, SchemaNode parent) {
    super(element, parent);
  }

  public String getName() {
    return getAttribute("name");
  }

  private boolean isGlobal() {
    return parent instanceof SchemaSchemaElement;
  }

  /** The element referred to by the ref attribute, or null. */
  public QName getRef() {
    return resolveQName(getAttribute("ref"));
  }

  /**
   * The qualified name of the element: the reference for a ref, the target namespace for a
   * global or qualified local element, no namespace for an unqualified local one.
   */
  public QName getElementQName() {
    QName ref = getRef();
    if (ref != null) {
      return ref;
    }
    SchemaSchemaElement schema = getSchemaElement();
    String tns = schema == null ? "" : schema.getTargetNamespaceURI();
    String form = getAttribute("form");
    boolean qualified = isGlobal() || "qualified".equals(form)
        || (form == null && schema != null && schema.isElementFormQualified());
    return new QName(qualified ? tns : "", getName());
  }

  /** The named type of the element (its type attribute), or null when its type is anonymous. */
  public QName getTypeAsQName() {
    return resolveQName(getAttribute("type"));
  }
}
