package oracle.j2ee.ws.wsdl.util;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM elements as XML text to a writer, declaring the namespaces the element and its
 * descendants use that are not declared in the element itself (for example those inherited from
 * an enclosing WSDL document), so that the output stands alone.
 */
public class XMLWriter {

  private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

  private final Writer writer;

  public XMLWriter(Writer writer) {
    this.writer = writer;
  }

  /**
   * Writes the element with its attributes and content.
   */
  public void domElement(Element element) throws IOException {
    writeElement(element, new HashMap<String, String>(), true);
  }

  public void flush() throws IOException {
    writer.flush();
  }

  private void writeElement(Element element, Map<String, String> inScope, boolean root) throws IOException {
    Map<String, String> scope = new HashMap<String, String>(inScope);
    StringBuilder sb = new StringBuilder();
    sb.append('<').append(element.getNodeName());
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr attr = (Attr) attrs.item(i);
      if (XMLNS_NS.equals(attr.getNamespaceURI()) || attr.getName().startsWith("xmlns")) {
        String prefix = attr.getName().equals("xmlns") ? "" : attr.getLocalName();
        scope.put(prefix, attr.getValue());
      }
      sb.append(' ').append(attr.getName()).append("=\"").append(escapeAttribute(attr.getValue())).append('"');
    }
    declare(sb, scope, element.getPrefix(), element.getNamespaceURI());
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr attr = (Attr) attrs.item(i);
      if (attr.getPrefix() != null && !XMLNS_NS.equals(attr.getNamespaceURI()) && !"xml".equals(attr.getPrefix())) {
        declare(sb, scope, attr.getPrefix(), attr.getNamespaceURI());
      }
    }
    if (root) {
      declareInherited(sb, scope, element);
    }
    Node child = element.getFirstChild();
    if (child == null) {
      writer.write(sb.append("/>").toString());
      return;
    }
    writer.write(sb.append('>').toString());
    for (; child != null; child = child.getNextSibling()) {
      switch (child.getNodeType()) {
        case Node.ELEMENT_NODE:
          writeElement((Element) child, scope, false);
          break;
        case Node.TEXT_NODE:
          writer.write(escapeText(child.getNodeValue()));
          break;
        case Node.CDATA_SECTION_NODE:
          writer.write("<![CDATA[" + child.getNodeValue() + "]]>");
          break;
        case Node.COMMENT_NODE:
          writer.write("<!--" + child.getNodeValue() + "-->");
          break;
        case Node.PROCESSING_INSTRUCTION_NODE:
          writer.write("<?" + child.getNodeName() + " " + child.getNodeValue() + "?>");
          break;
        default:
          break;
      }
    }
    writer.write("</" + element.getNodeName() + ">");
  }

  /** Declares the prefix when it is not bound to that namespace in scope. */
  private static void declare(StringBuilder sb, Map<String, String> scope, String prefix, String ns) {
    String p = prefix == null ? "" : prefix;
    String uri = ns == null ? "" : ns;
    String bound = scope.get(p);
    if (bound == null ? uri.length() == 0 : bound.equals(uri)) {
      return;
    }
    scope.put(p, uri);
    sb.append(p.length() == 0 ? " xmlns" : " xmlns:" + p).append("=\"").append(escapeAttribute(uri)).append('"');
  }

  /**
   * Declares, on the root element written, the namespaces declared on its ancestors, since
   * prefixes in attribute values (type="tns:x") may refer to them.
   */
  private static void declareInherited(StringBuilder sb, Map<String, String> scope, Element element) {
    for (Node n = element.getParentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
      NamedNodeMap attrs = n.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr attr = (Attr) attrs.item(i);
        if (XMLNS_NS.equals(attr.getNamespaceURI()) || attr.getName().startsWith("xmlns")) {
          String prefix = attr.getName().equals("xmlns") ? "" : attr.getLocalName();
          if (!scope.containsKey(prefix)) {
            scope.put(prefix, attr.getValue());
            sb.append(prefix.length() == 0 ? " xmlns" : " xmlns:" + prefix).append("=\"")
                .append(escapeAttribute(attr.getValue())).append('"');
          }
        }
      }
    }
  }

  /** The text with &amp;, &lt; and &gt; escaped. */
  public static String escapeText(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** The value with &amp;, &lt; and quotes escaped, for use in a double-quoted attribute. */
  private static String escapeAttribute(String value) {
    if (value == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
