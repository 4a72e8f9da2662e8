/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses XML text into an {@link XMLDocument} with the JDK's namespace-aware DOM parser.
 * Warnings and errors are recorded in the document's {@link XMLError}; a fatal error ends the
 * parse with an {@link XMLParseException}.
 */
public class DOMParser {
  /**
   * Attribute: when Boolean.FALSE, external entities and DTDs are not read (they resolve to
   * nothing); by default they are.
   */
  public static final String RESOLVE_ENTITY_DEFAULT =
      "oracle.xdkjava.security.resolveEntityDefault";

  private boolean resolveEntities = true;
  private EntityResolver entityResolver;
  private XMLDocument document;

  /**
   * Sets a parser attribute; only {@link #RESOLVE_ENTITY_DEFAULT} is known.
   *
   * @throws IllegalArgumentException for any other attribute
   */
  public void setAttribute(String name, Object value) {
    if (!RESOLVE_ENTITY_DEFAULT.equals(name)) {
      throw new IllegalArgumentException("Unknown parser attribute " + name);
    }
    resolveEntities = !Boolean.FALSE.equals(value);
  }

  /** Sets the resolver of external entities, used when entities are resolved at all. */
  public void setEntityResolver(EntityResolver resolver) {
    this.entityResolver = resolver;
  }

  public void parse(InputStream in) throws SAXException, IOException {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws SAXException, IOException {
    parse(new InputSource(in));
  }

  /** Parses the input; the result is then available from {@link #getDocument()}. */
  public void parse(InputSource in) throws SAXException, IOException {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    dbf.setExpandEntityReferences(resolveEntities);
    DocumentBuilder builder;
    try {
      if (!resolveEntities) {
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      builder = dbf.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
    XMLError errors = new XMLError();
    if (!resolveEntities) {
      builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    } else if (entityResolver != null) {
      builder.setEntityResolver(entityResolver);
    }
    builder.setErrorHandler(new ErrorHandler() {
      @Override
      public void warning(SAXParseException e) {
        errors.add("warning", e);
      }

      @Override
      public void error(SAXParseException e) {
        errors.add("error", e);
      }

      @Override
      public void fatalError(SAXParseException e) throws SAXException {
        throw new XMLParseException(e);
      }
    });
    XMLDocument parsed = (XMLDocument) XMLNode.wrap(builder.parse(in));
    parsed.getXMLError().addAll(errors);
    document = parsed;
  }

  /** The document of the last successful parse, or null. */
  public XMLDocument getDocument() {
    return document;
  }
}
