package oracle.j2ee.ws.common.metadata;

/**
 * How an endpoint's messages are enveloped: SOAP 1.1, SOAP 1.2, plain XML over HTTP (REST), or
 * not specified (the runtime then picks a default).
 */
public enum MessageEnvelopingStyle {

  UNSPECIFIED,
  SOAP11,
  SOAP12,
  REST;

  public boolean isSOAP() {
    return this == SOAP11 || this == SOAP12;
  }

  public boolean isREST() {
    return this == REST;
  }

  public boolean isUnspecified() {
    return this == UNSPECIFIED;
  }
}
