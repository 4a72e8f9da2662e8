/*
 * Keeps the root's children as raw DOM elements and filters them by local name on each getter
 * call, so namespace choice never matters. Each getter returns a fresh list of new wrappers;
 * adding to or removing from it leaves content unchanged.
 */
package oracle.j2ee.ws.mgmt.model.ows11_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * The oracle-webservices root element: its webservice-description and provider-description
 * children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oracle-webservicesType")
public class OracleWebservices {

  /**
   * Without lax, XmlAnyElement stores each child as a DOM Element in document order, whatever its
   * name.
   */
  @XmlAnyElement
  protected List<Element> content = new ArrayList<Element>();

  public List<WebserviceDescription> getWebserviceDescription() {
    List<WebserviceDescription> list = new ArrayList<WebserviceDescription>();
    for (Element e : content) {
      // Dom.localName ignores any prefix, so qualified and unqualified children match alike.
      if ("webservice-description".equals(Dom.localName(e))) {
        list.add(new WebserviceDescription(e));
      }
    }
    return list;
  }

  public List<ProviderDescription> getProviderDescription() {
    List<ProviderDescription> list = new ArrayList<ProviderDescription>();
    for (Element e : content) {
      if ("provider-description".equals(Dom.localName(e))) {
        list.add(new ProviderDescription(e));
      }
    }
    return list;
  }
}
