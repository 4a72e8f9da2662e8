package oracle.j2ee.ws.server.mex.model;

import oracle.j2ee.ws.server.mex.MEXObject;
import oracle.j2ee.ws.server.mex.MetadataConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mex:GetMetadata request: the optional Dialect (kind of metadata wanted) and Identifier
 * (which item of that kind).
 */
public class GetMetadata extends MEXObject {

  private final String dialect;
  private final String identifier;

  /** A request for the given dialect and identifier; either may be null. */
  public GetMetadata(String dialect, String identifier) {
    this.dialect = dialect;
    this.identifier = identifier;
  }

  /** Reads a GetMetadata element: its Dialect and Identifier children. */
  public GetMetadata(Element element) {
    this.dialect = emptyToNull(childText(element, MetadataConstants.ELEM_DIALECT));
    this.identifier = emptyToNull(childText(element, MetadataConstants.ELEM_IDENTIFIER));
  }

  public String getDialect() {
    return dialect;
  }

  public String getIdentifier() {
    return identifier;
  }

  /** The mex:GetMetadata element of this request, in a new document. */
  public Element getElement() {
    Document document = newDocument();
    Element element = createMexElement(document, MetadataConstants.ELEM_GET_METADATA);
    document.appendChild(element);
    if (dialect != null) {
      Element d = createMexElement(document, MetadataConstants.ELEM_DIALECT);
      d.setTextContent(dialect);
      element.appendChild(d);
    }
    if (identifier != null) {
      Element i = createMexElement(document, MetadataConstants.ELEM_IDENTIFIER);
      i.setTextContent(identifier);
      element.appendChild(i);
    }
    return element;
  }

  private static String emptyToNull(String s) {
    return s == null || s.length() == 0 ? null : s;
  }
}
