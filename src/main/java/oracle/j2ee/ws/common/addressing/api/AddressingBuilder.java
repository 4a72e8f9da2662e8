/*
 * Stamps every value it creates with the namespace of the AddressingConstants it was built with,
 * so URIs, endpoint references, relationships and properties from one builder all belong to the
 * same WS-Addressing version.
 */
package oracle.j2ee.ws.common.addressing.api;

import java.net.URI;
import java.net.URISyntaxException;

import oracle.j2ee.ws.common.addressing.AddressingNamespace;
import oracle.j2ee.ws.common.addressing.AddressingPropertiesImpl;
import oracle.j2ee.ws.common.addressing.AttributedURIImpl;
import oracle.j2ee.ws.common.addressing.EndpointReferenceImpl;
import oracle.j2ee.ws.common.addressing.RelationshipImpl;

/**
 * Creates addressing values of one WS-Addressing version (namespace).
 */
public class AddressingBuilder {
  private final AddressingConstants constants;

  public AddressingBuilder(AddressingConstants constants) {
    this.constants = constants;
  }

  /** A builder of the default WS-Addressing version (W3C 2005/08). */
  public static AddressingBuilder newInstance() {
    return AddressingNamespace.getAddressingBuilder(AddressingNamespace.getDefaultNamespace());
  }

  public String getNamespaceURI() {
    return constants.getNamespaceURI();
  }

  public AddressingConstants newAddressingConstants() {
    return constants;
  }

  public AddressingProperties newAddressingProperties() {
    return new AddressingPropertiesImpl(constants.getNamespaceURI(), false);
  }

  /**
   * Parses with new URI, so bad text raises the checked URISyntaxException, and surrounding
   * whitespace is not trimmed, unlike in AttributedURIImpl's String constructor.
   */
  public AttributedURI newURI(String uri) throws URISyntaxException {
    return new AttributedURIImpl(constants.getNamespaceURI(), new URI(uri));
  }

  public AttributedURI newURI(URI uri) {
    return new AttributedURIImpl(constants.getNamespaceURI(), uri);
  }

  public EndpointReference newEndpointReference(URI address) {
    // The URI is turned back into text for EndpointReferenceImpl, which trims and parses it again;
    // a null address throws NullPointerException here.
    return new EndpointReferenceImpl(constants.getNamespaceURI(), address.toString());
  }

  public Relationship newRelationship(URI id) {
    return new RelationshipImpl(constants.getNamespaceURI(), id);
  }
}
