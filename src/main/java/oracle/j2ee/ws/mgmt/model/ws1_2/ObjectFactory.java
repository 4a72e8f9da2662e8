/*
 * Lets a JAXB context built from this class unmarshal a webservices root in any of the three
 * namespaces into the same WebservicesType. WebServices.addSdd therefore reads every descriptor
 * version with one context. createWebservicesType supplies the instance that JAXB fills.
 */
package oracle.j2ee.ws.mgmt.model.ws1_2;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB registry of the webservices.xml model: declares the root element webservices in the
 * namespaces of the descriptor's versions 1.1 (J2EE), 1.2/1.3 (Java EE) and 1.4 (JCP).
 */
@XmlRegistry
public class ObjectFactory {

  public static final String NS_J2EE = "http://java.sun.com/xml/ns/j2ee";
  public static final String NS_JAVAEE = "http://java.sun.com/xml/ns/javaee";
  public static final String NS_JCP = "http://xmlns.jcp.org/xml/ns/javaee";
  public static final String ROOT = "webservices";

  public WebservicesType createWebservicesType() {
    return new WebservicesType();
  }

  /**
   * Each declaration ties the root QName of one namespace to WebservicesType; a root in a
   * namespace with no declaration here would not be recognised.
   */
  @XmlElementDecl(namespace = NS_JAVAEE, name = ROOT)
  public JAXBElement<WebservicesType> createWebservices(WebservicesType value) {
    // The null scope marks this as a global, root-level element declaration.
    return new JAXBElement<WebservicesType>(new QName(NS_JAVAEE, ROOT), WebservicesType.class, null, value);
  }

  @XmlElementDecl(namespace = NS_J2EE, name = ROOT)
  public JAXBElement<WebservicesType> createJ2eeWebservices(WebservicesType value) {
    return new JAXBElement<WebservicesType>(new QName(NS_J2EE, ROOT), WebservicesType.class, null, value);
  }

  @XmlElementDecl(namespace = NS_JCP, name = ROOT)
  public JAXBElement<WebservicesType> createJcpWebservices(WebservicesType value) {
    return new JAXBElement<WebservicesType>(new QName(NS_JCP, ROOT), WebservicesType.class, null, value);
  }
}
