package oracle.j2ee.ws.server.deployment;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Common base of the objects read from (and written back to) the web services deployment
 * descriptors (webservices.xml and oracle-webservices.xml). It carries the J2EE mode the
 * descriptor was written for, and small helpers to read DOM elements and to write XML text.
 */
public abstract class DescriptorElement {

  /** The J2EE schema generation a descriptor follows. */
  public enum J2EEMODE {
    /** J2EE 1.4 (http://java.sun.com/xml/ns/j2ee), JAX-RPC. */
    J2EE14,
    /** Java EE 5 (http://java.sun.com/xml/ns/javaee), JAX-WS. */
    JAVAEE5
  }

  public static final String NS_J2EE = "http://java.sun.com/xml/ns/j2ee";
  public static final String NS_JAVAEE = "http://java.sun.com/xml/ns/javaee";

  protected J2EEMODE mode = J2EEMODE.J2EE14;

  protected DescriptorElement() {
  }

  /**
   * Takes the J2EE mode of the enclosing element, when there is one.
   */
  protected DescriptorElement(DescriptorElement parent) {
    if (parent != null) {
      mode = parent.mode;
    }
  }

  public J2EEMODE getJ2EEMode() {
    return mode;
  }

  public void setJ2EEMODE(J2EEMODE mode) {
    if (mode != null) {
      this.mode = mode;
    }
  }

  /** The descriptor namespace of the current J2EE mode. */
  protected String getModeNamespace() {
    return mode == J2EEMODE.JAVAEE5 ? NS_JAVAEE : NS_J2EE;
  }

  /** Escapes the XML special characters of a text or attribute value; null gives "". */
  protected static String encode(String value) {
    if (value == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&apos;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Returns {@code <name>value</name>}, or {@code <name/>} for a null value. */
  protected static String getXMLElement(String name, String value) {
    if (value == null) {
      return "<" + name + "/>";
    }
    return "<" + name + ">" + encode(value) + "</" + name + ">";
  }

  /**
   * Returns an empty element with the given attributes, e.g. {@code <operation name="x"/>}; each
   * row of attrs holds a name and a value, and rows with a null name or value are left out.
   */
  protected static String getXMLElement(String name, String[][] attrs) {
    StringBuilder sb = new StringBuilder("<").append(name);
    if (attrs != null) {
      for (String[] attr : attrs) {
        if (attr != null && attr[0] != null && attr[1] != null) {
          sb.append(' ').append(attr[0]).append("=\"").append(encode(attr[1])).append('"');
        }
      }
    }
    return sb.append("/>").toString();
  }

  /** The local name of a DOM node, whether or not it was parsed namespace-aware. */
  protected static String localName(Node node) {
    String name = node.getLocalName();
    if (name == null) {
      name = node.getNodeName();
      int colon = name.indexOf(':');
      if (colon >= 0) {
        name = name.substring(colon + 1);
      }
    }
    return name;
  }

  /** The direct child elements of parent with the given local name, in document order. */
  protected static List<Element> getChildElements(Element parent, String name) {
    List<Element> result = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  /** The first direct child element with the given local name, or null. */
  protected static Element getChildElement(Element parent, String name) {
    List<Element> children = getChildElements(parent, name);
    return children.isEmpty() ? null : children.get(0);
  }

  /** The trimmed text of the first direct child element with that name, or null. */
  protected static String getChildText(Element parent, String name) {
    Element child = getChildElement(parent, name);
    if (child == null) {
      return null;
    }
    String text = child.getTextContent();
    return text != null ? text.trim() : null;
  }

  /**
   * Reads a QName written as "prefix:local" in the text of an element, resolving the prefix
   * against the namespace declarations in scope; a value without prefix uses the default
   * namespace. Returns null for a null or empty value.
   */
  protected static QName resolveQName(Element context, String value) {
    if (value == null) {
      return null;
    }
    value = value.trim();
    if (value.length() == 0) {
      return null;
    }
    if (value.startsWith("{")) {
      return QName.valueOf(value);
    }
    int colon = value.indexOf(':');
    String prefix = colon > 0 ? value.substring(0, colon) : null;
    String local = colon > 0 ? value.substring(colon + 1) : value;
    String ns = context.lookupNamespaceURI(prefix);
    if (ns == null && prefix != null) {
      // not namespace aware: look for the xmlns attribute on the element and its ancestors
      for (Node n = context; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
        Element e = (Element) n;
        if (e.hasAttribute("xmlns:" + prefix)) {
          ns = e.getAttribute("xmlns:" + prefix);
          break;
        }
      }
    }
    return new QName(ns == null ? "" : ns, local, prefix == null ? "" : prefix);
  }
}
