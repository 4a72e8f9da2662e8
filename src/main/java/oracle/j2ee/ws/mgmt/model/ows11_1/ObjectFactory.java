/*
 * A JAXB registry that lets an oracle-webservices root bind to OracleWebservices whether it sits
 * in the release 11.1 namespace or has no namespace. Both element factories wrap the given value
 * the same way and differ only in the root's qualified name.
 */
package oracle.j2ee.ws.mgmt.model.ows11_1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB registry of the oracle-webservices.xml model: declares the root element
 * oracle-webservices in the release 11.1 schema namespace and without namespace.
 */
@XmlRegistry
public class ObjectFactory {

  public static final String NAMESPACE = "http://xmlns.oracle.com/oracleas/schema/11/oracle-webservices-11_1.xsd";
  public static final String ROOT = "oracle-webservices";

  public OracleWebservices createOracleWebservices() {
    return new OracleWebservices();
  }

  @XmlElementDecl(namespace = NAMESPACE, name = ROOT)
  public JAXBElement<OracleWebservices> createOracleWebservices(OracleWebservices value) {
    // The null scope makes this a global element declaration rather than one local to some class.
    return new JAXBElement<OracleWebservices>(new QName(NAMESPACE, ROOT), OracleWebservices.class, null, value);
  }

  /**
   * With this second declaration, descriptors that omit the namespace unmarshal as well.
   */
  @XmlElementDecl(namespace = "", name = ROOT)
  public JAXBElement<OracleWebservices> createUnqualifiedOracleWebservices(OracleWebservices value) {
    return new JAXBElement<OracleWebservices>(new QName(ROOT), OracleWebservices.class, null, value);
  }
}
