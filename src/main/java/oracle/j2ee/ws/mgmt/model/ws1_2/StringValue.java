package oracle.j2ee.ws.mgmt.model.ws1_2;

import java.util.List;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * The text value of a descriptor element of the Java EE string types (string, path, class name).
 */
public class StringValue {

  private final Element element;

  StringValue(Element element) {
    this.element = element;
  }

  static StringValue of(Element parent, String name) {
    List<Element> list = Dom.children(parent, name);
    return list.isEmpty() ? null : new StringValue(list.get(0));
  }

  /** The text with surrounding white space removed and inner white space collapsed. */
  public String getValue() {
    return element.getTextContent().trim().replaceAll("\\s+", " ");
  }
}
