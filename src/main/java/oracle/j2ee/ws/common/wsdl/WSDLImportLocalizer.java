package oracle.j2ee.ws.common.wsdl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Copies a WSDL and everything it imports (WSDL imports and schema imports, includes and
 * redefines) into one local directory, rewriting each import location to the local file, so that
 * the deployed service no longer depends on where its WSDL came from. Optionally it records, for
 * each localized schema, a {@link SchemaFileMapping} from the local file to the location it was
 * imported by.
 */
public class WSDLImportLocalizer {

  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

  private final boolean localizeSchemas;
  private final boolean overwrite;
  private final boolean generateSchemaMappings;
  private final Map<Object, List<SchemaFileMapping>> schemaMappings =
    new IdentityHashMap<Object, List<SchemaFileMapping>>();

  /**
   * @param factory unused by the DOM-based copy; kept for callers that pass their WSDL factory
   * @param localizeSchemas whether schema imports are localized too, not only WSDL imports
   * @param overwrite whether existing files in the target directory are replaced
   * @param generateSchemaMappings whether schema file mappings are recorded
   */
  public WSDLImportLocalizer(WSDLFactory factory, boolean localizeSchemas, boolean overwrite,
                             boolean generateSchemaMappings) {
    this.localizeSchemas = localizeSchemas;
    this.overwrite = overwrite;
    this.generateSchemaMappings = generateSchemaMappings;
  }

  /** Localizes the WSDL the locator reads; the main file is written as dir/fileName. */
  public File localize(WSDLLocator locator, File dir, String fileName) throws Exception {
    InputSource base = locator.getBaseInputSource();
    String baseUri = base.getSystemId() != null ? base.getSystemId() : locator.getBaseURI();
    return new Run(locator, dir, locator).copy(base, baseUri, fileName);
  }

  /** Localizes the WSDL at the URL; the main file is written as dir/fileName. */
  public File localize(URL wsdl, File dir, String fileName) throws Exception {
    InputSource source = new InputSource(wsdl.openStream());
    source.setSystemId(wsdl.toExternalForm());
    return new Run(null, dir, null).copy(source, wsdl.toExternalForm(), fileName);
  }

  /**
   * The schema file mappings recorded by the localization that used this locator (null for the
   * URL form); empty when none were recorded.
   */
  public List<SchemaFileMapping> getSchemaFileMapping(WSDLLocator locator) {
    List<SchemaFileMapping> list = schemaMappings.get(locator == null ? (Object) Void.class : locator);
    return list != null ? list : new ArrayList<SchemaFileMapping>();
  }

  /** One localization: the documents copied so far, by absolute location. */
  private class Run {
    private final WSDLLocator locator;
    private final File dir;
    private final Object key;
    private final Map<String, String> localNames = new HashMap<String, String>();
    private final Set<String> usedNames = new HashSet<String>();

    Run(WSDLLocator locator, File dir, Object key) {
      this.locator = locator;
      this.dir = dir;
      this.key = key == null ? Void.class : key;
    }

    File copy(InputSource source, String location, String fileName) throws Exception {
      usedNames.add(fileName);
      localNames.put(location, fileName);
      if (generateSchemaMappings) {
        schemaMappings.put(key, new ArrayList<SchemaFileMapping>());
      }
      return write(source, location, fileName);
    }

    private File write(InputSource source, String location, String fileName) throws Exception {
      Document doc;
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = factory.newDocumentBuilder().parse(source);
      } finally {
        InputStream is = source.getByteStream();
        if (is != null) {
          is.close();
        }
      }
      rewriteImports(doc.getDocumentElement(), location);
      File target = new File(dir, fileName);
      if (overwrite || !target.exists()) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
          throw new IOException("Cannot create directory " + parent);
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.transform(new DOMSource(doc), new StreamResult(target));
      }
      return target;
    }

    private void rewriteImports(Element e, String location) throws Exception {
      String attr = null;
      boolean schema = false;
      if (WSDL_NS.equals(e.getNamespaceURI()) && "import".equals(e.getLocalName())) {
        attr = "location";
      } else if (localizeSchemas && XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(e.getNamespaceURI())
                 && ("import".equals(e.getLocalName()) || "include".equals(e.getLocalName())
                     || "redefine".equals(e.getLocalName()))) {
        attr = "schemaLocation";
        schema = true;
      }
      if (attr != null && e.getAttribute(attr).length() > 0) {
        String original = e.getAttribute(attr);
        e.setAttribute(attr, localize(location, original, schema));
      }
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          rewriteImports((Element) n, location);
        }
      }
    }

    /** Copies one imported document (once) and returns its local file name. */
    private String localize(String parentLocation, String importLocation, boolean schema) throws Exception {
      URI parent = parentLocation != null ? URI.create(parentLocation) : null;
      // an opaque parent (a jar: location) does not resolve as a URI; java.net.URL resolves it
      String absolute = parent == null ? importLocation : parent.isOpaque()
        ? new URL(new URL(parentLocation), importLocation).toString() : parent.resolve(importLocation).toString();
      String local = localNames.get(absolute);
      if (local != null) {
        return local;
      }
      local = uniqueName(absolute);
      localNames.put(absolute, local);
      InputSource source;
      if (locator != null) {
        source = locator.getImportInputSource(parentLocation, importLocation);
      } else {
        source = new InputSource(new URL(absolute).openStream());
        source.setSystemId(absolute);
      }
      if (schema && generateSchemaMappings) {
        schemaMappings.get(key).add(new SchemaFileMapping(importLocation, local));
      }
      write(source, absolute, local);
      return local;
    }

    private String uniqueName(String location) {
      String path = location;
      int q = path.indexOf('?');
      if (q >= 0) {
        path = path.substring(0, q);
      }
      String name = path.substring(path.lastIndexOf('/') + 1);
      if (name.length() == 0) {
        name = "import.xml";
      }
      String candidate = name;
      int dot = name.lastIndexOf('.');
      for (int i = 1; !usedNames.add(candidate); i++) {
        candidate = dot > 0 ? name.substring(0, dot) + i + name.substring(dot) : name + i;
      }
      return candidate;
    }
  }
}
