package oracle.j2ee.ws.common.mapping;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the custom type mappings of an oracle-webservices.xml {@code <type-mappings>} element:
 * one {@code <type-mapping>} per Java type, giving its XML type and, optionally, serializer,
 * deserializer and encoding style. Each value may be an attribute or a child element of the same
 * name; an XML type of the form {@code prefix:local} is resolved against the element's
 * namespace declarations.
 */
public final class CustomTypeMappingUtil {

  private CustomTypeMappingUtil() {
  }

  /** One custom mapping between a Java type and an XML schema type. */
  public static class TypeMapping {
    public TypeMapping(String javaType, QName xmlType, String serializer, String deserializer,
                       String encodingStyle) {
    }
  }

  /**
   * @return the mappings in document order; empty when the element holds none
   */
  public static List<TypeMapping> loadCustomTypeMappings(Element typeMappings) {
    List<TypeMapping> result = new ArrayList<TypeMapping>();
    if (typeMappings == null) {
      return result;
    }
    for (Node n = typeMappings.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE || !"type-mapping".equals(localName(n))) {
        continue;
      }
      Element e = (Element) n;
      String javaType = value(e, "java-type");
      String xmlType = value(e, "xml-type");
      result.add(new TypeMapping(javaType, toQName(e, xmlType), value(e, "serializer"),
                                 value(e, "deserializer"), value(e, "encoding-style")));
    }
    return result;
  }

  private static String value(Element e, String name) {
    if (e.hasAttribute(name)) {
      return e.getAttribute(name).trim();
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
        return n.getTextContent().trim();
      }
    }
    return null;
  }

  private static QName toQName(Element context, String value) {
    if (value == null || value.length() == 0) {
      return null;
    }
    if (value.startsWith("{")) {
      return QName.valueOf(value);
    }
    int colon = value.indexOf(':');
    String prefix = colon > 0 ? value.substring(0, colon) : XMLConstants.DEFAULT_NS_PREFIX;
    String local = colon > 0 ? value.substring(colon + 1) : value;
    String ns = context.lookupNamespaceURI(prefix.length() == 0 ? null : prefix);
    return new QName(ns == null ? XMLConstants.NULL_NS_URI : ns, local, prefix);
  }

  private static String localName(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }
}
