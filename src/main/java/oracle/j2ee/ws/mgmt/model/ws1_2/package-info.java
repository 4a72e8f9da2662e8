/**
 * Model of the standard webservices.xml descriptor as WSConfig reads it: the root element is
 * bound with JAXB in the J2EE 1.4, Java EE 5/6 and Java EE 7 namespaces, and its content is read
 * by element name.
 */
package oracle.j2ee.ws.mgmt.model.ws1_2;
