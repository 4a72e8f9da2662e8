/*
 * Wraps one webservice-description element handed out by WebservicesType. WebServices.find matches
 * its description name, then a port-component name, against oracle-webservices.xml entries to
 * learn a port's WSDL service and servlet link.
 */
package oracle.j2ee.ws.mgmt.model.ws1_2;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * A webservice-description of webservices.xml: its name, WSDL file and port components.
 */
public class WebserviceDescriptionType {

  private final Element element;

  WebserviceDescriptionType(Element element) {
    this.element = element;
  }

  /**
   * Null when the child element is absent, so callers must check it before calling getValue.
   */
  public StringValue getWebserviceDescriptionName() {
    return StringValue.of(element, "webservice-description-name");
  }

  public StringValue getWsdlFile() {
    return StringValue.of(element, "wsdl-file");
  }

  public List<PortComponentType> getPortComponent() {
    List<PortComponentType> list = new ArrayList<PortComponentType>();
    for (Element e : Dom.children(element, "port-component")) {
      list.add(new PortComponentType(e));
    }
    return list;
  }
}
