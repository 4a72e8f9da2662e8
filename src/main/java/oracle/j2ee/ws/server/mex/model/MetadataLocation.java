package oracle.j2ee.ws.server.mex.model;

import oracle.j2ee.ws.server.mex.MEXObject;
import oracle.j2ee.ws.server.mex.MetadataConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mex:Location: the URL from which the metadata can be fetched with a plain GET.
 */
public class MetadataLocation extends MEXObject {

  private final String location;

  public MetadataLocation(String location) {
    this.location = location;
  }

  /** The mex:Location element with the URL as text, in a new document. */
  public Element getElement() {
    Document document = newDocument();
    Element element = createMexElement(document, MetadataConstants.ELEM_LOCATION);
    document.appendChild(element);
    element.setTextContent(location);
    return element;
  }
}
