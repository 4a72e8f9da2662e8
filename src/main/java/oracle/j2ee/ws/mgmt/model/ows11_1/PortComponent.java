package oracle.j2ee.ws.mgmt.model.ows11_1;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * A port-component element of a webservice-description, named by its name attribute.
 */
public class PortComponent {

  private final Element element;

  PortComponent(Element element) {
    this.element = element;
  }

  public String getName() {
    return Dom.attribute(element, "name");
  }

  /** Whether a policy-reference of that category is attached under policy-references. */
  public boolean hasPolicyReference(String category) {
    for (Element refs : Dom.children(element, "policy-references")) {
      for (Element ref : Dom.children(refs, "policy-reference")) {
        if (category.equals(ref.getAttribute("category"))) {
          return true;
        }
      }
    }
    return false;
  }
}
