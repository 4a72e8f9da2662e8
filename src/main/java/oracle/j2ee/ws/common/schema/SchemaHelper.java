package oracle.j2ee.ws.common.schema;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Collects the XML schemas a WSDL defines, keyed by target namespace.
 */
public final class SchemaHelper {

  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

  private SchemaHelper() {
  }

  /**
   * Adds every schema of the WSDL's {@code types} section to the map, keyed by its target
   * namespace ("" for none); the first schema of a namespace wins. With a base URL, schemas that
   * the inline ones import or include by {@code schemaLocation} are read and added too.
   *
   * @param schemas the map to fill
   * @param wsdlElement the {@code wsdl:definitions} element
   * @param baseUrl the WSDL's location for resolving schema locations; null to skip them
   */
  public static void populateSchemasFromWsdl(Map<String, Element> schemas, Element wsdlElement, URL baseUrl) {
    if (wsdlElement == null) {
      return;
    }
    Set<String> visited = new HashSet<String>();
    for (Node types = wsdlElement.getFirstChild(); types != null; types = types.getNextSibling()) {
      if (!isElement(types, WSDL_NS, "types")) {
        continue;
      }
      for (Node n = types.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (isElement(n, XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema")) {
          addSchema(schemas, (Element) n, baseUrl, visited);
        }
      }
    }
  }

  private static void addSchema(Map<String, Element> schemas, Element schema, URL base, Set<String> visited) {
    schemas.putIfAbsent(schema.getAttribute("targetNamespace"), schema);
    if (base == null) {
      return;
    }
    for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(isElement(n, XMLConstants.W3C_XML_SCHEMA_NS_URI, "import")
            || isElement(n, XMLConstants.W3C_XML_SCHEMA_NS_URI, "include"))) {
        continue;
      }
      String location = ((Element) n).getAttribute("schemaLocation");
      if (location.length() == 0) {
        continue;
      }
      try {
        URL url = new URL(base, location);
        if (!visited.add(url.toExternalForm())) {
          continue;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream is = url.openStream()) {
          InputSource source = new InputSource(is);
          source.setSystemId(url.toExternalForm());
          Element imported = factory.newDocumentBuilder().parse(source).getDocumentElement();
          if (isElement(imported, XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema")) {
            addSchema(schemas, imported, url, visited);
          }
        }
      } catch (Exception e) {
        // an unreadable schema location leaves the schemas found so far
      }
    }
  }

  private static boolean isElement(Node n, String ns, String local) {
    return n.getNodeType() == Node.ELEMENT_NODE && ns.equals(n.getNamespaceURI()) && local.equals(n.getLocalName());
  }
}
