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
}
