package oracle.j2ee.ws.mgmt.model.ws1_2;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * The value of a descriptor element of the Java EE QName type: the prefixed name resolved against
 * the namespaces in scope.
 */
public class QNameValue {

  private final Element element;

  QNameValue(Element element) {
    this.element = element;
  }

  static QNameValue of(Element parent, String name) {
    java.util.List<Element> list = Dom.children(parent, name);
    return list.isEmpty() ? null : new QNameValue(list.get(0));
  }

  /** The resolved QName. */
  public QName getValue() {
    String text = element.getTextContent().trim();
    int colon = text.indexOf(':');
    String prefix = colon < 0 ? null : text.substring(0, colon);
    String ns = element.lookupNamespaceURI(prefix);
    return new QName(ns == null ? "" : ns, colon < 0 ? text : text.substring(colon + 1), prefix == null ? "" : prefix);
  }
}
