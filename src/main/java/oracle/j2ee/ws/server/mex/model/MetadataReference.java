package oracle.j2ee.ws.server.mex.model;

import oracle.j2ee.ws.server.mex.MEXObject;
import oracle.j2ee.ws.server.mex.MetadataConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mex:MetadataReference: the endpoint reference (wsa:Address in the given WS-Addressing
 * namespace) of an endpoint that answers WS-Transfer Get with the metadata.
 */
public class MetadataReference extends MEXObject {

  private static final String DEFAULT_WSA = "http://www.w3.org/2005/08/addressing";

  private final String address;
  private final String addressingNamespace;

  public MetadataReference(String address, String addressingNamespace) {
    this.address = address;
    this.addressingNamespace = addressingNamespace == null ? DEFAULT_WSA : addressingNamespace;
  }

  /** The mex:MetadataReference element holding the wsa:Address, in a new document. */
  public Element getElement() {
    Document document = newDocument();
    Element element = createMexElement(document, MetadataConstants.ELEM_METADATA_REFERENCE);
    document.appendChild(element);
    element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wsa", addressingNamespace);
    Element addr = document.createElementNS(addressingNamespace, "wsa:Address");
    addr.setTextContent(address);
    element.appendChild(addr);
    return element;
  }
}
