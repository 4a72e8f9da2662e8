package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * An xsd:schema, embedded in the types of a WSDL (as its extensibility element) or read on its
 * own: its target namespace, imports, includes and top-level types and elements.
 */
public class SchemaSchemaElement extends SchemaNode implements ExtensibilityElement {

  private QName elementType = new QName(XSD_NS, "schema");
  private Boolean required;
  private String documentBaseURI;

  SchemaSchemaElement(Element element) {
    super(element, null);
  }

  /** The targetNamespace attribute, "" when absent. */
  public String getTargetNamespaceURI() {
    String tns = getAttribute("targetNamespace");
    return tns == null ? "" : tns;
  }

  public boolean isElementFormQualified() {
    return "qualified".equals(getAttribute("elementFormDefault"));
  }

  /** The location the schema was read from (for an embedded schema, the WSDL's), or null. */
  public String getDocumentBaseURI() {
    return documentBaseURI;
  }

  public void setDocumentBaseURI(String documentBaseURI) {
    this.documentBaseURI = documentBaseURI;
  }

  public Iterator<ImportSchemaElement> getImports() {
    return childrenOf(ImportSchemaElement.class).iterator();
  }

  public Iterator<IncludeSchemaElement> getIncludes() {
    return childrenOf(IncludeSchemaElement.class).iterator();
  }

  /** The top-level named types. */
  private List<TypeSchemaElement> getTypes() {
    return childrenOf(TypeSchemaElement.class);
  }

  /** The global element declarations. */
  public List<ElementSchemaElement> getElements() {
    return childrenOf(ElementSchemaElement.class);
  }

  /** The top-level type of that name, or null. */
  public TypeSchemaElement findType(String localName) {
    for (TypeSchemaElement t : getTypes()) {
      if (localName.equals(t.getName())) {
        return t;
      }
    }
    return null;
  }

  /** The global element of that name, or null. */
  public ElementSchemaElement findElement(String localName) {
    for (ElementSchemaElement e : getElements()) {
      if (localName.equals(e.getName())) {
        return e;
      }
    }
    return null;
  }

  private <T extends SchemaNode> List<T> childrenOf(Class<T> type) {
    List<T> list = new ArrayList<T>();
    for (Iterator<SchemaNode> it = getChildElements(); it.hasNext();) {
      SchemaNode n = it.next();
      if (type.isInstance(n)) {
        list.add(type.cast(n));
      }
    }
    return list;
  }

  // ExtensibilityElement

  public void setElementType(QName elementType) {
    this.elementType = elementType;
  }

  public QName getElementType() {
    return elementType;
  }

  public void setRequired(Boolean required) {
    this.required = required;
  }

  public Boolean getRequired() {
    return required;
  }
}
