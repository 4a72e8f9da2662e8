/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * A node of a parsed document: wraps a JDK DOM node and hands every call on to it. The tree
 * nodes reached through a wrapper (document, elements, text, comments, ...) are wrappers too, one
 * per JDK node, so that they can be cast and compared; attributes are the JDK nodes themselves.
 * Nodes passed in may be wrappers or JDK nodes of the same document.
 */
public abstract class XMLNode implements Node {
  private static final String WRAPPER_KEY = XMLNode.class.getName();

  /** The wrapped JDK node. */
  final Node node;

  XMLNode(Node node) {
    this.node = node;
    node.setUserData(WRAPPER_KEY, this, null);
  }

  /** The wrapper of a JDK document or element (made on first use), other nodes as they are. */
  static Node wrap(Node n) {
    if (n == null || n instanceof XMLNode) {
      return n;
    }
    Object existing = n.getUserData(WRAPPER_KEY);
    if (existing instanceof XMLNode) {
      return (XMLNode) existing;
    }
    switch (n.getNodeType()) {
      case DOCUMENT_NODE:
        return new XMLDocument((Document) n);
      case ELEMENT_NODE:
        return new XMLElement((Element) n);
      case TEXT_NODE:
        return new XMLText((Text) n);
      case CDATA_SECTION_NODE:
        return new XMLCDATA((CDATASection) n);
      case COMMENT_NODE:
        return new XMLComment((Comment) n);
      case PROCESSING_INSTRUCTION_NODE:
        return new XMLPI((ProcessingInstruction) n);
      case ENTITY_REFERENCE_NODE:
        return new XMLEntityReference((EntityReference) n);
      case DOCUMENT_TYPE_NODE:
        return new XMLDTD((DocumentType) n);
      case DOCUMENT_FRAGMENT_NODE:
        return new XMLDocumentFragment((DocumentFragment) n);
      // In this stub, attribute nodes and any other node types not listed above come back as the
      // bare JDK nodes rather than as XMLNode wrappers, so casting them to XMLNode fails. The
      // Oracle parser instead models attributes with its own XMLAttr class.
      default:
        return n;
    }
  }

  /** The JDK node behind a wrapper, other nodes as they are. */
  static Node unwrap(Node n) {
    return n instanceof XMLNode ? ((XMLNode) n).node : n;
  }

  /** A node list whose items are wrapped. */
  static NodeList wrap(NodeList list) {
    return new NodeList() {
      @Override
      public Node item(int index) {
        return wrap(list.item(index));
      }

      @Override
      public int getLength() {
        return list.getLength();
      }
    };
  }

  @Override
  public String getNodeName() {
    return node.getNodeName();
  }

  @Override
  public String getNodeValue() {
    return node.getNodeValue();
  }

  @Override
  public void setNodeValue(String nodeValue) {
    node.setNodeValue(nodeValue);
  }

  @Override
  public short getNodeType() {
    return node.getNodeType();
  }

  @Override
  public Node getParentNode() {
    return wrap(node.getParentNode());
  }

  @Override
  public NodeList getChildNodes() {
    return wrap(node.getChildNodes());
  }

  @Override
  public Node getFirstChild() {
    return wrap(node.getFirstChild());
  }

  @Override
  public Node getLastChild() {
    return wrap(node.getLastChild());
  }

  @Override
  public Node getPreviousSibling() {
    return wrap(node.getPreviousSibling());
  }

  @Override
  public Node getNextSibling() {
    return wrap(node.getNextSibling());
  }

  @Override
  public NamedNodeMap getAttributes() {
    return node.getAttributes();
  }

  @Override
  public Document getOwnerDocument() {
    return (Document) wrap(node.getOwnerDocument());
  }

  @Override
  public Node insertBefore(Node newChild, Node refChild) {
    return wrap(node.insertBefore(unwrap(newChild), unwrap(refChild)));
  }

  @Override
  public Node replaceChild(Node newChild, Node oldChild) {
    return wrap(node.replaceChild(unwrap(newChild), unwrap(oldChild)));
  }

  @Override
  public Node removeChild(Node oldChild) {
    return wrap(node.removeChild(unwrap(oldChild)));
  }

  @Override
  public Node appendChild(Node newChild) {
    return wrap(node.appendChild(unwrap(newChild)));
  }

  @Override
  public boolean hasChildNodes() {
    return node.hasChildNodes();
  }

  @Override
  public Node cloneNode(boolean deep) {
    return wrap(node.cloneNode(deep));
  }

  @Override
  public void normalize() {
    node.normalize();
  }

  @Override
  public boolean isSupported(String feature, String version) {
    return node.isSupported(feature, version);
  }

  @Override
  public String getNamespaceURI() {
    return node.getNamespaceURI();
  }

  @Override
  public String getPrefix() {
    return node.getPrefix();
  }

  @Override
  public void setPrefix(String prefix) {
    node.setPrefix(prefix);
  }

  @Override
  public String getLocalName() {
    return node.getLocalName();
  }

  @Override
  public boolean hasAttributes() {
    return node.hasAttributes();
  }

  @Override
  public String getBaseURI() {
    return node.getBaseURI();
  }

  @Override
  public short compareDocumentPosition(Node other) {
    return node.compareDocumentPosition(unwrap(other));
  }

  @Override
  public String getTextContent() {
    return node.getTextContent();
  }

  @Override
  public void setTextContent(String textContent) {
    node.setTextContent(textContent);
  }

  @Override
  public boolean isSameNode(Node other) {
    return node.isSameNode(unwrap(other));
  }

  @Override
  public String lookupPrefix(String namespaceURI) {
    return node.lookupPrefix(namespaceURI);
  }

  @Override
  public boolean isDefaultNamespace(String namespaceURI) {
    return node.isDefaultNamespace(namespaceURI);
  }

  @Override
  public String lookupNamespaceURI(String prefix) {
    return node.lookupNamespaceURI(prefix);
  }

  @Override
  public boolean isEqualNode(Node arg) {
    return node.isEqualNode(unwrap(arg));
  }

  @Override
  public Object getFeature(String feature, String version) {
    return node.getFeature(feature, version);
  }

  @Override
  public Object setUserData(String key, Object data, UserDataHandler handler) {
    return node.setUserData(key, data, handler);
  }

  @Override
  public Object getUserData(String key) {
    return node.getUserData(key);
  }

  @Override
  public String toString() {
    return node.toString();
  }
}
