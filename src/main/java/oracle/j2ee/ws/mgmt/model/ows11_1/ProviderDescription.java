/*
 * Wraps one provider-description element and reads it afresh on each call, so the getters reflect
 * the element's current content. WebServices registers a ProviderConfig MBean under
 * getProviderDescriptionName and a port configuration MBean for each ProviderPort returned by
 * getProviderPort.
 */
package oracle.j2ee.ws.mgmt.model.ows11_1;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * A provider-description element: its name, WSDL file, properties and provider ports.
 */
public class ProviderDescription {

  private final Element element;

  ProviderDescription(Element element) {
    this.element = element;
  }

  /** The provider-description-name child, or else the name attribute. */
  public String getProviderDescriptionName() {
    // When the child element is absent, the name attribute is used, so both forms of descriptor
    // name the description.
    String name = Dom.text(element, "provider-description-name");
    return name != null ? name : Dom.attribute(element, "name");
  }

  public String getWsdlFile() {
    return Dom.text(element, "wsdl-file");
  }

  public List<Property> getProperty() {
    return Property.of(element);
  }

  /**
   * Returns a new list on each call, with one wrapper per provider-port child; a description
   * without ports gives an empty list.
   */
  public List<ProviderPort> getProviderPort() {
    List<ProviderPort> list = new ArrayList<ProviderPort>();
    for (Element e : Dom.children(element, "provider-port")) {
      list.add(new ProviderPort(e));
    }
    return list;
  }
}
