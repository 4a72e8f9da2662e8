package oracle.j2ee.ws.server.mex.model;

import oracle.j2ee.ws.server.mex.MEXObject;
import oracle.j2ee.ws.server.mex.MetadataConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mex:MetadataSection: one unit of metadata of a dialect (WSDL, XML Schema, ...), named by an
 * identifier (usually its target namespace), given inline, as a reference to a metadata
 * endpoint, or as a location URL.
 */
public class MetadataSection extends MEXObject {

  private final String dialect;
  private final String identifier;
  private final Element value;
  private final MetadataReference reference;
  private final MetadataLocation location;

  /** A section holding the metadata document itself. */
  public MetadataSection(Element value, String dialect, String identifier) {
    this(value, null, null, dialect, identifier);
  }

  /** A section pointing at an endpoint that serves the metadata. */
  public MetadataSection(MetadataReference reference, String dialect, String identifier) {
    this(null, reference, null, dialect, identifier);
  }

  /** A section giving the URL the metadata can be fetched from. */
  public MetadataSection(MetadataLocation location, String dialect, String identifier) {
    this(null, null, location, dialect, identifier);
  }

  private MetadataSection(Element value, MetadataReference reference, MetadataLocation location,
                          String dialect, String identifier) {
    this.value = value;
    this.reference = reference;
    this.location = location;
    this.dialect = dialect;
    this.identifier = identifier;
  }

  public String getDialect() {
    return dialect;
  }

  public String getIdentifier() {
    return identifier;
  }

  /**
   * The mex:MetadataSection element with its Dialect and Identifier attributes and its content,
   * in a new document.
   */
  public Element getElement() {
    Document document = newDocument();
    Element element = createMexElement(document, MetadataConstants.ELEM_METADATA_SECTION);
    document.appendChild(element);
    if (dialect != null) {
      element.setAttributeNS(null, MetadataConstants.ATTR_DIALECT, dialect);
    }
    if (identifier != null) {
      element.setAttributeNS(null, MetadataConstants.ATTR_IDENTIFIER, identifier);
    }
    if (value != null) {
      adoptChildNode(value, element);
    } else if (reference != null) {
      adoptChildNode(reference.getElement(), element);
    } else if (location != null) {
      adoptChildNode(location.getElement(), element);
    }
    return element;
  }
}
