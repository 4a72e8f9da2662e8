/*
 * The only state shared across calls is the prefix map. It grows as names are written, so a caller
 * must read declarations after typeContent has produced all content. typeContent, particles,
 * element and elementContent call one another recursively through the schema nodes. Depth counts
 * element nesting only: containers such as sequence, extension or choice pass the same depth down.
 * With indent on, each element sits on its own line, padded by two spaces per depth level; without
 * it the output is a single line.
 */
package oracle.j2ee.ws.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.ElementSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaNode;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.TypeSchemaElement;

/**
 * Writes sample XML for schema types, for the request forms of the endpoint test page: one
 * element per particle of a complex type (the first choice of a choice), and a typical value for
 * each simple type. Namespaces used are given prefixes ns1, ns2, ... whose declarations the
 * caller puts on the outermost element.
 */
final class SampleXmlBuilder {

  /** Types nested deeper than this are left empty, which also stops recursive types. */
  private static final int MAX_DEPTH = 12;

  /**
   * Type and element references are resolved here; a type that cannot be found gives "?" content.
   */
  private final SchemaCollection schemas;
  private final boolean indent;
  /**
   * Maps namespace to prefix in allocation order, which is also the order declarations writes
   * them.
   */
  private final Map<String, String> prefixes = new LinkedHashMap<String, String>();

  SampleXmlBuilder(SchemaCollection schemas, boolean indent) {
    this.schemas = schemas;
    this.indent = indent;
  }

  /** The prefix bound to the namespace, allocating one on first use; null for no namespace. */
  String prefix(String namespace) {
    if (namespace == null || namespace.length() == 0) {
      return null;
    }
    String p = prefixes.get(namespace);
    if (p == null) {
      // The number follows the map size: the first namespace gets ns1, the second ns2. A namespace
      // seen again reuses its prefix.
      p = "ns" + (prefixes.size() + 1);
      prefixes.put(namespace, p);
    }
    return p;
  }

  /** The xmlns attributes for every prefix allocated so far, each preceded by a space. */
  String declarations() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : prefixes.entrySet()) {
      // The namespace is escaped because it is written inside a double-quoted attribute value.
      sb.append(" xmlns:").append(e.getValue()).append("=\"").append(escape(e.getKey())).append('"');
    }
    return sb.toString();
  }

  /** The name as written, with its namespace's prefix. */
  String name(QName qname) {
    // This allocates a prefix for a new namespace, so it adds to what declarations will output.
    String p = prefix(qname.getNamespaceURI());
    return p == null ? qname.getLocalPart() : p + ":" + qname.getLocalPart();
  }

  /** The content of an element of the type: child elements, or a value for a simple type. */
  String typeContent(TypeSchemaElement type, int depth) {
    if (type == null) {
      return "?";
    }
    if (type.isSimpleType()) {
      return simpleTypeValue(type);
    }
    StringBuilder sb = new StringBuilder();
    particles(type, sb, depth);
    // A complex type without element particles may still have simple content. Only a built-in base
    // gives a value; otherwise the content is empty, as for a type with attributes only.
    if (sb.length() == 0) {
      QName base = simpleContentBase(type);
      return base != null ? value(base) : "";
    }
    return sb.toString();
  }

  /** The sample of one element declaration (following a ref to its global declaration). */
  String element(ElementSchemaElement element, int depth) {
    // Past MAX_DEPTH the element is dropped completely, tags included.
    if (depth > MAX_DEPTH) {
      return "";
    }
    ElementSchemaElement decl = element;
    // A ref whose global declaration cannot be found falls back to the local declaration.
    if (element.getRef() != null && schemas.findElement(element.getRef()) != null) {
      decl = schemas.findElement(element.getRef());
    }
    // The written name comes from the local element, not from the resolved declaration.
    String n = name(element.getElementQName());
    String content = elementContent(decl, depth);
    String pad = indent ? "  ".repeat(depth) : "";
    // Example with indent at depth 1 and one child b: pad "  ", content "\n
    // <ns1:b>0</ns1:b>\n", giving "  <ns1:a>\n    <ns1:b>0</ns1:b>\n  </ns1:a>\n".
    return pad + "<" + n + ">" + content + (content.startsWith("\n") ? pad : "") + "</" + n + ">" + (indent ? "\n" : "");
  }

  String elementContent(ElementSchemaElement decl, int depth) {
    QName typeName = decl.getTypeAsQName();
    String content;
    if (typeName != null) {
      // Built-in types get a typical value directly. Other types are looked up, and an unknown
      // name gives "?" through typeContent(null).
      content = builtin(typeName) ? value(typeName) : typeContent(schemas.findType(typeName), depth);
    } else {
      TypeSchemaElement anonymous = null;
      // Without a type attribute, the first nested type node is taken as the anonymous type; with
      // neither, the content is "?".
      for (Iterator<SchemaNode> it = decl.getChildElements(); it.hasNext();) {
        SchemaNode child = it.next();
        if (child instanceof TypeSchemaElement) {
          anonymous = (TypeSchemaElement) child;
          break;
        }
      }
      content = anonymous != null ? typeContent(anonymous, depth) : "?";
    }
    // Child content arrives starting with its spaces of padding. The leading newline puts the
    // first child on its own line, and element then pads the closing tag.
    return indent && content.startsWith("  ") ? "\n" + content : content;
  }

  static boolean builtin(QName type) {
    // SOAP 1.1 and 1.2 encoding types count as built-in, so soapenc types also get values by local
    // name.
    return XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type.getNamespaceURI())
      || "http://schemas.xmlsoap.org/soap/encoding/".equals(type.getNamespaceURI())
      || "http://www.w3.org/2003/05/soap-encoding".equals(type.getNamespaceURI());
  }

  /** A typical value of a built-in simple type. */
  static String value(QName type) {
    switch (type.getLocalPart()) {
      case "int": case "integer": case "long": case "short": case "byte": case "nonNegativeInteger":
      case "positiveInteger": case "unsignedInt": case "unsignedLong": case "unsignedShort": case "unsignedByte":
        // positiveInteger excludes zero, so it gets "1"; every other type in this group gets "0".
        return type.getLocalPart().equals("positiveInteger") ? "1" : "0";
      case "negativeInteger": case "nonPositiveInteger":
        return "-1";
      case "decimal": case "double": case "float":
        return "0.0";
      case "boolean":
        return "false";
      case "dateTime":
        return "2000-01-01T00:00:00";
      case "date":
        return "2000-01-01";
      case "time":
        return "00:00:00";
      case "duration":
        return "P0D";
      case "base64Binary":
        // An empty string is a valid lexical value of both base64Binary and hexBinary.
        return "";
      case "hexBinary":
        return "";
      case "anyURI":
        return "http://example.com";
      // Any other local name, string included, gets "?".
      default:
        return "?";
    }
  }

  private void particles(SchemaNode node, StringBuilder sb, int depth) {
    // Also bounds the recursion through containers and base types, which do not raise the depth.
    if (depth > MAX_DEPTH) {
      return;
    }
    for (Iterator<SchemaNode> it = node.getChildElements(); it.hasNext();) {
      SchemaNode child = it.next();
      String ln = child.getLocalName();
      if (child instanceof ElementSchemaElement) {
        // Only element particles raise the depth.
        sb.append(element((ElementSchemaElement) child, depth + 1));
      } else if ("extension".equals(ln)) {
        QName base = child.resolveQName(child.getAttribute("base"));
        // A user-defined base contributes its particles before the extension's own, which is the
        // order XML Schema gives derived content; a built-in base adds no elements.
        if (base != null && !builtin(base)) {
          TypeSchemaElement baseType = schemas.findType(base);
          if (baseType != null) {
            particles(baseType, sb, depth);
          }
        }
        particles(child, sb, depth);
      } else if ("choice".equals(ln)) {
        StringBuilder first = new StringBuilder();
        // Stops at the first option that writes something. Options that produce nothing, such as
        // an annotation or an empty sequence, are passed over.
        for (Iterator<SchemaNode> c = child.getChildElements(); c.hasNext() && first.length() == 0;) {
          SchemaNode option = c.next();
          if (option instanceof ElementSchemaElement) {
            first.append(element((ElementSchemaElement) option, depth + 1));
          } else {
            particles(option, first, depth);
          }
        }
        sb.append(first);
      } else if ("sequence".equals(ln) || "all".equals(ln) || "complexContent".equals(ln) || "group".equals(ln)) {
        particles(child, sb, depth);
      }
    }
  }

  private String simpleTypeValue(TypeSchemaElement type) {
    for (Iterator<SchemaNode> it = type.getChildElements(); it.hasNext();) {
      SchemaNode child = it.next();
      // Only restriction is examined, so a list or union type gives "?". The first enumeration
      // facet with a value wins.
      if ("restriction".equals(child.getLocalName())) {
        for (Iterator<SchemaNode> f = child.getChildElements(); f.hasNext();) {
          SchemaNode facet = f.next();
          if ("enumeration".equals(facet.getLocalName()) && facet.getAttribute("value") != null) {
            return escape(facet.getAttribute("value"));
          }
        }
        QName base = child.resolveQName(child.getAttribute("base"));
        if (base != null) {
          // A user-defined base is rendered at MAX_DEPTH, so any child elements it has fall past
          // the limit and are dropped.
          return builtin(base) ? value(base) : typeContent(schemas.findType(base), MAX_DEPTH);
        }
      }
    }
    return "?";
  }

  /**
   * Returns the base of the first derivation under simpleContent whose base is built-in; a
   * user-defined base gives null and thus empty content.
   */
  private static QName simpleContentBase(TypeSchemaElement type) {
    for (Iterator<SchemaNode> it = type.getChildElements(); it.hasNext();) {
      SchemaNode child = it.next();
      if ("simpleContent".equals(child.getLocalName())) {
        for (Iterator<SchemaNode> c = child.getChildElements(); c.hasNext();) {
          SchemaNode derivation = c.next();
          QName base = derivation.resolveQName(derivation.getAttribute("base"));
          if (base != null && builtin(base)) {
            return base;
          }
        }
      }
    }
    return null;
  }

  static String escape(String s) {
    // & is replaced first so the entities added for < and the quote are not escaped again; a<"b
    // becomes a&lt;&quot;b.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
