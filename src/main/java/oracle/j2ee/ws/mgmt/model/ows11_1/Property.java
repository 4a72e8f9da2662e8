package oracle.j2ee.ws.mgmt.model.ows11_1;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * A property element: the name attribute and the value, given either as the value attribute or
 * as the element text.
 */
public class Property {

  private final Element element;

  Property(Element element) {
    this.element = element;
  }

  static List<Property> of(Element parent) {
    List<Property> list = new ArrayList<Property>();
    for (Element e : Dom.children(parent, "property")) {
      list.add(new Property(e));
    }
    return list;
  }

  public String getName() {
    return Dom.attribute(element, "name");
  }

  /** The value attribute when present, otherwise the trimmed element text. */
  public String getValue() {
    String value = Dom.attribute(element, "value");
    return value != null ? value : element.getTextContent().trim();
  }
}
