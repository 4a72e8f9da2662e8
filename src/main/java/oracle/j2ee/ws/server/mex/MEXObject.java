package oracle.j2ee.ws.server.mex;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the WS-MetadataExchange objects: DOM helpers shared by the model classes and the
 * request builder.
 */
public class MEXObject {

  private static final DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();

  static {
    DBF.setNamespaceAware(true);
  }

  /** A new empty namespace-aware document. */
  protected static Document newDocument() {
    try {
      synchronized (DBF) {
        return DBF.newDocumentBuilder().newDocument();
      }
    } catch (ParserConfigurationException e) {
      throw new MetadataExchangeException(e);
    }
  }

  /** A new element in the MEX namespace, prefixed mex. */
  protected static Element createMexElement(Document document, String localName) {
    return document.createElementNS(MetadataConstants.NS_MEX, MetadataConstants.PREFIX_MEX + ":" + localName);
  }

  /**
   * Appends a deep copy of the child (imported into the parent's document) to the parent and
   * returns the copy; the child is left where it was.
   */
  public static Node adoptChildNode(Node child, Node adoptiveParent) {
    Document document = adoptiveParent.getNodeType() == Node.DOCUMENT_NODE
        ? (Document) adoptiveParent : adoptiveParent.getOwnerDocument();
    Node copy = document.importNode(child, true);
    return adoptiveParent.appendChild(copy);
  }

  /** The trimmed text of the first child element with that local name, or null. */
  protected static String childText(Element parent, String localName) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
        String text = n.getTextContent();
        return text == null ? null : text.trim();
      }
    }
    return null;
  }
}
