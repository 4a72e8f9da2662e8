package oracle.j2ee.ws.server.mex.model;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.server.mex.MEXObject;
import oracle.j2ee.ws.server.mex.MetadataConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mex:Metadata reply: its metadata sections, in the order added.
 */
public class Metadata extends MEXObject {

  private final List<MetadataSection> sections = new ArrayList<MetadataSection>();

  public void addMetadataSection(MetadataSection section) {
    sections.add(section);
  }

  /** The mex:Metadata element with one MetadataSection child per section, in a new document. */
  public Element getElement() {
    Document document = newDocument();
    Element element = createMexElement(document, MetadataConstants.ELEM_METADATA);
    document.appendChild(element);
    for (MetadataSection section : sections) {
      adoptChildNode(section.getElement(), element);
    }
    return element;
  }
}
