package oracle.j2ee.ws.mgmt.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads descriptor content by local element name, whatever namespace the descriptor uses.
 */
public final class Dom {

  private Dom() {
  }

  public static String localName(Node n) {
    String ln = n.getLocalName();
    if (ln == null) {
      ln = n.getNodeName();
      int colon = ln.indexOf(':');
      if (colon >= 0) {
        ln = ln.substring(colon + 1);
      }
    }
    return ln;
  }

  /** The child elements of that local name, in document order. */
  public static List<Element> children(Node parent, String name) {
    List<Element> list = new ArrayList<Element>();
    if (parent == null) {
      return list;
    }
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
        list.add((Element) n);
      }
    }
    return list;
  }

  /** The trimmed text of the first child element of that name, or null. */
  public static String text(Node parent, String name) {
    List<Element> list = children(parent, name);
    return list.isEmpty() ? null : list.get(0).getTextContent().trim();
  }

  /** The attribute's value, or null when absent. */
  public static String attribute(Element e, String name) {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }
}
