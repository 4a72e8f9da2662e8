package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * One XML Schema construct (element of the XML Schema namespace) of a schema read by
 * {@link SchemaWalker}, over its live DOM element: changes made through the wrappers change the
 * DOM. Constructs without a class of their own (sequence, attribute, annotation, ...) are plain
 * SchemaNodes.
 */
public class SchemaNode {

  public static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

  protected final Element element;
  protected final SchemaNode parent;
  private final List<SchemaNode> children = new ArrayList<SchemaNode>();

  protected SchemaNode(Element element, SchemaNode parent) {
    this.element = element;
    this.parent = parent;
  }

  void addChild(SchemaNode child) {
    children.add(child);
  }

  public Element getDOMElement() {
    return element;
  }

  /** The name of the construct, such as "sequence" or "complexType". */
  public String getLocalName() {
    return element.getLocalName();
  }

  /** The attribute's value, or null when it is absent. */
  public String getAttribute(String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /** The schema this construct belongs to. */
  public SchemaSchemaElement getSchemaElement() {
    SchemaNode n = this;
    while (n != null && !(n instanceof SchemaSchemaElement)) {
      n = n.parent;
    }
    return (SchemaSchemaElement) n;
  }

  /** The XML Schema constructs directly inside this one, in document order. */
  public Iterator<SchemaNode> getChildElements() {
    return Collections.unmodifiableList(children).iterator();
  }

  /**
   * A prefixed name (such as "tns:Item") resolved against the namespaces in scope of the DOM
   * element; an unprefixed name takes the default namespace. Null for null.
   */
  public QName resolveQName(String prefixedName) {
    if (prefixedName == null) {
      return null;
    }
    String value = prefixedName.trim();
    int colon = value.indexOf(':');
    String prefix = colon < 0 ? null : value.substring(0, colon);
    String local = colon < 0 ? value : value.substring(colon + 1);
    String ns = element.lookupNamespaceURI(prefix);
    return new QName(ns == null ? "" : ns, local, prefix == null ? "" : prefix);
  }

  @Override
  public String toString() {
    String name = getAttribute("name");
    return "xsd:" + getLocalName() + (name == null ? "" : " " + name);
  }
}
