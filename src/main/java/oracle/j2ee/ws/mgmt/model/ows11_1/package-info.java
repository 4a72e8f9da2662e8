/**
 * Model of oracle-webservices.xml as WSConfig reads it: the root element is bound with JAXB (in
 * the 11.1 schema namespace or without namespace) and its content is read by element name, so
 * that descriptors written either way are understood.
 */
package oracle.j2ee.ws.mgmt.model.ows11_1;
