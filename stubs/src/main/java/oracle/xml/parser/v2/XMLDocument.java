/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * A parsed (or new) XML document (wraps a JDK DOM document); its elements are
 * {@link XMLElement}s.
 */
public class XMLDocument extends XMLNode implements Document {
  private final XMLError xmlError = new XMLError();

  /** A new, empty, namespace-aware document. */
  public XMLDocument() {
    this(newJdkDocument());
  }

  XMLDocument(Document document) {
    super(document);
  }

  private static Document newJdkDocument() {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  private Document document() {
    return (Document) node;
  }

  /** The errors and warnings recorded while this document was parsed. */
  public XMLError getXMLError() {
    return xmlError;
  }

  @Override
  public DocumentType getDoctype() {
    return (DocumentType) wrap(document().getDoctype());
  }

  @Override
  public DOMImplementation getImplementation() {
    return document().getImplementation();
  }

  @Override
  public Element getDocumentElement() {
    return (Element) wrap(document().getDocumentElement());
  }

  @Override
  public Element createElement(String tagName) {
    return (Element) wrap(document().createElement(tagName));
  }

  @Override
  public DocumentFragment createDocumentFragment() {
    return (DocumentFragment) wrap(document().createDocumentFragment());
  }

  @Override
  public Text createTextNode(String data) {
    return (Text) wrap(document().createTextNode(data));
  }

  @Override
  public Comment createComment(String data) {
    return (Comment) wrap(document().createComment(data));
  }

  @Override
  public CDATASection createCDATASection(String data) {
    return (CDATASection) wrap(document().createCDATASection(data));
  }

  @Override
  public ProcessingInstruction createProcessingInstruction(String target, String data) {
    return (ProcessingInstruction) wrap(document().createProcessingInstruction(target, data));
  }

  @Override
  public Attr createAttribute(String name) {
    // In this stub the attribute comes back as the JDK's own Attr, not wrapped in an XMLNode
    // subclass, unlike the Oracle XML parser, whose attributes are XMLAttr nodes.
    return document().createAttribute(name);
  }

  @Override
  public EntityReference createEntityReference(String name) {
    return (EntityReference) wrap(document().createEntityReference(name));
  }

  @Override
  public NodeList getElementsByTagName(String tagname) {
    return wrap(document().getElementsByTagName(tagname));
  }

  @Override
  public Node importNode(Node importedNode, boolean deep) {
    return wrap(document().importNode(unwrap(importedNode), deep));
  }

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName) {
    return (Element) wrap(document().createElementNS(namespaceURI, qualifiedName));
  }

  @Override
  public Attr createAttributeNS(String namespaceURI, String qualifiedName) {
    // As with createAttribute, this stub returns the JDK's unwrapped Attr, whereas the Oracle XML
    // parser returns an XMLAttr.
    return document().createAttributeNS(namespaceURI, qualifiedName);
  }

  @Override
  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    return wrap(document().getElementsByTagNameNS(namespaceURI, localName));
  }

  @Override
  public Element getElementById(String elementId) {
    return (Element) wrap(document().getElementById(elementId));
  }

  @Override
  public String getInputEncoding() {
    return document().getInputEncoding();
  }

  @Override
  public String getXmlEncoding() {
    return document().getXmlEncoding();
  }

  @Override
  public boolean getXmlStandalone() {
    return document().getXmlStandalone();
  }

  @Override
  public void setXmlStandalone(boolean xmlStandalone) {
    document().setXmlStandalone(xmlStandalone);
  }

  @Override
  public String getXmlVersion() {
    return document().getXmlVersion();
  }

  @Override
  public void setXmlVersion(String xmlVersion) {
    document().setXmlVersion(xmlVersion);
  }

  @Override
  public boolean getStrictErrorChecking() {
    return document().getStrictErrorChecking();
  }

  @Override
  public void setStrictErrorChecking(boolean strictErrorChecking) {
    document().setStrictErrorChecking(strictErrorChecking);
  }

  @Override
  public String getDocumentURI() {
    return document().getDocumentURI();
  }

  @Override
  public void setDocumentURI(String documentURI) {
    document().setDocumentURI(documentURI);
  }

  @Override
  public Node adoptNode(Node source) {
    return wrap(document().adoptNode(unwrap(source)));
  }

  @Override
  public DOMConfiguration getDomConfig() {
    return document().getDomConfig();
  }

  @Override
  public void normalizeDocument() {
    document().normalizeDocument();
  }

  @Override
  public Node renameNode(Node n, String namespaceURI, String qualifiedName) {
    return wrap(document().renameNode(unwrap(n), namespaceURI, qualifiedName));
  }
}
