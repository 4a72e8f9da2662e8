package oracle.j2ee.ws.mgmt.model.ows11_1;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * A webservice-description element: the name attribute and its port-component children.
 */
public class WebserviceDescription {

  private final Element element;

  WebserviceDescription(Element element) {
    this.element = element;
  }

  public String getName() {
    return Dom.attribute(element, "name");
  }

  /** The enable-mex child: on unless it says false or no, as for the runtime's other ports. */
  public boolean isMexEnabled() {
    String mex = Dom.text(element, "enable-mex");
    return mex == null || !(mex.equalsIgnoreCase("false") || mex.equalsIgnoreCase("no"));
  }

  public List<PortComponent> getPortComponent() {
    List<PortComponent> list = new ArrayList<PortComponent>();
    for (Element e : Dom.children(element, "port-component")) {
      list.add(new PortComponent(e));
    }
    return list;
  }
}
