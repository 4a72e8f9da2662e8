package oracle.j2ee.ws.common.addressing.api;

/**
 * A WS-Addressing endpoint reference (ReplyTo, FaultTo, From).
 */
public interface EndpointReference {
  AttributedURI getAddress();

  /** The reference parameters, or null when the reference has none. */
  ReferenceParameters getReferenceParameters();

  String getNamespaceURI();
}
