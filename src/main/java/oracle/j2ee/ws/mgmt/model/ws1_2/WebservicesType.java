/*
 * Keeps the unmarshalled root's children as raw DOM elements and builds description wrappers over
 * them on each request.
 */
package oracle.j2ee.ws.mgmt.model.ws1_2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * The webservices root element: its webservice-description children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webservicesType")
public class WebservicesType {

  /**
   * Keeps each child as a DOM Element whatever its namespace, so one class serves every descriptor
   * version.
   */
  @XmlAnyElement
  protected List<Element> content = new ArrayList<Element>();

  public List<WebserviceDescriptionType> getWebserviceDescription() {
    List<WebserviceDescriptionType> list = new ArrayList<WebserviceDescriptionType>();
    for (Element e : content) {
      // Selection goes by the name Dom.localName gives rather than by namespace URI; other
      // children are skipped.
      if ("webservice-description".equals(Dom.localName(e))) {
        list.add(new WebserviceDescriptionType(e));
      }
    }
    return list;
  }
}
