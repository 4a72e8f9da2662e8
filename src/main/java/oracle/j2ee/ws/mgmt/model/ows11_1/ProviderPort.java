package oracle.j2ee.ws.mgmt.model.ows11_1;

import java.util.List;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * A provider-port element: the provider name, implementation class, the servlet serving it and
 * its properties.
 */
public class ProviderPort {

  private final Element element;

  ProviderPort(Element element) {
    this.element = element;
  }

  /** The provider-name child, or else the name attribute. */
  public String getProviderName() {
    String name = Dom.text(element, "provider-name");
    return name != null ? name : Dom.attribute(element, "name");
  }

  public String getImplementationClass() {
    return Dom.text(element, "implementation-class");
  }

  public String getServletLink() {
    return Dom.text(element, "servlet-link");
  }

  public List<Property> getProperty() {
    return Property.of(element);
  }
}
