/*
 * Gathers every xsd:schema element under wsdl:types of a WSDL and, recursively, of the WSDLs it
 * imports, then compiles them together into one validation Schema. Before compiling, each schema
 * element receives the namespace declarations of its enclosing definitions and types elements, so
 * prefixes declared there still resolve once the schema stands alone. When schema file mappings
 * are given, a resolver on the schema factory turns advertised schema names into files located
 * relative to the WSDL, and passes every other lookup to the resolver the factory had before.
 */
package oracle.j2ee.ws.common.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.SAXException;

/**
 * Builds a validation {@link Schema} from the XML schemas in a WSDL's types section (and those of
 * the WSDLs it imports), for validating message contents.
 */
public final class WSDLTypesToXMLSchema {

  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  /**
   * Created once when the class loads and used only to create LSInput objects; if no DOM builder
   * can be configured, class initialization fails.
   */
  private static final DOMImplementationLS LS = domImplementationLS();

  private WSDLTypesToXMLSchema() {
  }

  /**
   * @param defn the WSDL
   * @param schemaFileMappings maps advertised schema names used as schema locations to their
   *        files (relative to the WSDL); may be null
   * @param factory the schema factory to use; null for the JDK's default
   */
  public static Schema createSchemaFromWSDLTypes(Definition defn, List<SchemaFileMapping> schemaFileMappings,
                                                 SchemaFactory factory) throws WSDLException, SAXException {
    List<Source> sources = new ArrayList<Source>();
    // The seen set makes each definition contribute once, so self-imports or mutual imports do not
    // recurse forever; the main WSDL's schemas come first, then the imports' schemas depth-first.
    collect(defn, sources, new HashSet<Definition>());
    SchemaFactory sf = factory != null ? factory : SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    if (schemaFileMappings != null && !schemaFileMappings.isEmpty()) {
      // The earlier resolver is kept so unmapped locations resolve as before; a caller-supplied
      // factory keeps the new resolver after this method returns.
      final LSResourceResolver previous = sf.getResourceResolver();
      sf.setResourceResolver(new MappingResolver(schemaFileMappings, defn.getDocumentBaseURI(), previous));
    }
    return sf.newSchema(sources.toArray(new Source[0]));
  }

  private static void collect(Definition defn, List<Source> sources, Set<Definition> seen) throws WSDLException {
    if (!seen.add(defn)) {
      return;
    }
    // Writing the definition back to DOM exposes its schemas as plain elements; only direct schema
    // children of direct types children are picked up.
    Document doc = WSDLFactory.newInstance().newWSDLWriter().getDocument(defn);
    Element definitions = doc.getDocumentElement();
    for (Node types = definitions.getFirstChild(); types != null; types = types.getNextSibling()) {
      if (!is(types, WSDL_NS, "types")) {
        continue;
      }
      for (Node n = types.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (is(n, XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema")) {
          Element schema = (Element) n;
          inheritNamespaces(definitions, schema);
          inheritNamespaces((Element) types, schema);
          // Using the WSDL's base URI as system id makes relative schemaLocation values in this
          // schema resolve against the WSDL's location.
          sources.add(new DOMSource(schema, defn.getDocumentBaseURI()));
        }
      }
    }
    // Import lists are grouped by namespace; imports whose definition was not loaded are skipped.
    for (Object list : defn.getImports().values()) {
      for (Object o : (List) list) {
        Definition imported = ((Import) o).getDefinition();
        if (imported != null) {
          collect(imported, sources, seen);
        }
      }
    }
  }

  /** Copies namespace declarations of an ancestor onto the schema unless it redeclares them. */
  private static void inheritNamespaces(Element from, Element schema) {
    NamedNodeMap attrs = from.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      // Only namespace declarations are copied, the prefix checked by local name: xmlns:tns on the
      // ancestor has local name "tns" and is skipped if the schema already declares tns.
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())
          && !schema.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, a.getLocalName())) {
        schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, a.getName(), a.getValue());
      }
    }
  }

  private static DOMImplementationLS domImplementationLS() {
    try {
      return (DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Text and comment nodes between elements fail the node type test, so whitespace in the WSDL is
   * ignored.
   */
  private static boolean is(Node n, String ns, String local) {
    return n.getNodeType() == Node.ELEMENT_NODE && ns.equals(n.getNamespaceURI()) && local.equals(n.getLocalName());
  }

  /** Resolves advertised schema names to their files; other locations go to the previous resolver. */
  private static final class MappingResolver implements LSResourceResolver {
    private final List<SchemaFileMapping> mappings;
    private final String baseUri;
    private final LSResourceResolver previous;

    MappingResolver(List<SchemaFileMapping> mappings, String baseUri, LSResourceResolver previous) {
      this.mappings = mappings;
      this.baseUri = baseUri;
      this.previous = previous;
    }

    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId,
                                   String base) {
      if (systemId != null) {
        for (SchemaFileMapping m : mappings) {
          // The first mapping whose advertised name equals the system id wins; a mapping without a
          // path is passed over.
          if (systemId.equals(m.getAdvertisedName()) && m.getPath() != null) {
            // With base "file:/app/svc/Svc.wsdl" and path "xsd/a.xsd" this yields
            // "file:/app/svc/xsd/a.xsd"; without a base the path is used unchanged.
            String resolved = baseUri != null ? URI.create(baseUri).resolve(m.getPath()).toString() : m.getPath();
            // Only the identifiers are set, so the parser opens the resolved system id itself.
            LSInput input = LS.createLSInput();
            input.setPublicId(publicId);
            input.setSystemId(resolved);
            input.setBaseURI(base);
            return input;
          }
        }
      }
      // Returning null when there is no earlier resolver leaves the factory to its default
      // resolution.
      return previous != null ? previous.resolveResource(type, namespaceURI, publicId, systemId, base) : null;
    }
  }
}
