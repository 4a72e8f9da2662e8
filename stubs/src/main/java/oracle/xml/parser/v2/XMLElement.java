/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * An element of a parsed document (wraps a JDK DOM element).
 */
public class XMLElement extends XMLNode implements Element {
  XMLElement(Element element) {
    super(element);
  }

  private Element element() {
    return (Element) node;
  }

  /**
   * Writes the element and its content as XML text (without an XML declaration).
   */
  public void print(Writer out) throws IOException {
    print(new StreamResult(out));
    out.flush();
  }

  /**
   * Writes the element and its content as UTF-8 encoded XML text (without an XML declaration).
   */
  public void print(OutputStream out) throws IOException {
    print(new StreamResult(out));
    out.flush();
  }

  private void print(StreamResult result) throws IOException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.transform(new DOMSource(node), result);
    } catch (TransformerException e) {
      throw new IOException("Could not print element " + getNodeName(), e);
    }
  }

  /**
   * The namespace URI bound to a prefix where this element is (null or "" for the default
   * namespace), from the element names and xmlns attributes of it and its ancestors; null when
   * the prefix is not bound.
   */
  public String resolveNamespacePrefix(String prefix) {
    String p = prefix == null || prefix.isEmpty() ? null : prefix;
    if ("xml".equals(p)) {
      return XMLConstants.XML_NS_URI;
    }
    String xmlns = p == null ? "xmlns" : "xmlns:" + p;
    for (Node n = node; n != null && n.getNodeType() == ELEMENT_NODE; n = n.getParentNode()) {
      Element e = (Element) n;
      if (e.getNamespaceURI() != null && Objects.equals(e.getPrefix(), p)) {
        return e.getNamespaceURI();
      }
      Attr decl = e.getAttributeNode(xmlns);
      if (decl != null) {
        return decl.getValue().isEmpty() ? null : decl.getValue();
      }
    }
    return null;
  }

  /**
   * The errors and warnings recorded while the document holding this element was parsed.
   */
  public XMLError getXMLError() {
    return ((XMLDocument) getOwnerDocument()).getXMLError();
  }

  @Override
  public String getTagName() {
    return element().getTagName();
  }

  @Override
  public String getAttribute(String name) {
    return element().getAttribute(name);
  }

  @Override
  public void setAttribute(String name, String value) {
    element().setAttribute(name, value);
  }

  @Override
  public void removeAttribute(String name) {
    element().removeAttribute(name);
  }

  @Override
  public Attr getAttributeNode(String name) {
    return element().getAttributeNode(name);
  }

  @Override
  public Attr setAttributeNode(Attr newAttr) {
    return element().setAttributeNode(newAttr);
  }

  @Override
  public Attr removeAttributeNode(Attr oldAttr) {
    return element().removeAttributeNode(oldAttr);
  }

  @Override
  public NodeList getElementsByTagName(String name) {
    return wrap(element().getElementsByTagName(name));
  }

  @Override
  public String getAttributeNS(String namespaceURI, String localName) {
    return element().getAttributeNS(namespaceURI, localName);
  }

  @Override
  public void setAttributeNS(String namespaceURI, String qualifiedName, String value) {
    element().setAttributeNS(namespaceURI, qualifiedName, value);
  }

  @Override
  public void removeAttributeNS(String namespaceURI, String localName) {
    element().removeAttributeNS(namespaceURI, localName);
  }

  @Override
  public Attr getAttributeNodeNS(String namespaceURI, String localName) {
    return element().getAttributeNodeNS(namespaceURI, localName);
  }

  @Override
  public Attr setAttributeNodeNS(Attr newAttr) {
    return element().setAttributeNodeNS(newAttr);
  }

  @Override
  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    return wrap(element().getElementsByTagNameNS(namespaceURI, localName));
  }

  @Override
  public boolean hasAttribute(String name) {
    return element().hasAttribute(name);
  }

  @Override
  public boolean hasAttributeNS(String namespaceURI, String localName) {
    return element().hasAttributeNS(namespaceURI, localName);
  }

  @Override
  public TypeInfo getSchemaTypeInfo() {
    return element().getSchemaTypeInfo();
  }

  @Override
  public void setIdAttribute(String name, boolean isId) {
    element().setIdAttribute(name, isId);
  }

  @Override
  public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) {
    element().setIdAttributeNS(namespaceURI, localName, isId);
  }

  @Override
  public void setIdAttributeNode(Attr idAttr, boolean isId) {
    element().setIdAttributeNode(idAttr, isId);
  }
}
