package oracle.j2ee.ws.common.soap;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;

/**
 * Envelope namespace, standard fault codes and actor (role) URIs of one SOAP version.
 */
public final class SOAPEnvelopeConstants {

  private static final SOAPEnvelopeConstants SOAP_11 = new SOAPEnvelopeConstants(
    SOAPVersion.SOAP_11, SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client", "Server",
    "http://schemas.xmlsoap.org/soap/actor/next", "");

  private static final SOAPEnvelopeConstants SOAP_12 = new SOAPEnvelopeConstants(
    SOAPVersion.SOAP_12, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, "Sender", "Receiver",
    SOAPConstants.URI_SOAP_1_2_ROLE_NEXT, SOAPConstants.URI_SOAP_1_2_ROLE_ULTIMATE_RECEIVER);

  private final SOAPVersion version;
  private final String envelope;
  private final QName client;
  private final QName server;
  private final QName mustUnderstand;
  private final QName versionMismatch;
  private final String actorNext;
  private final String actorUltimateReceiver;

  private SOAPEnvelopeConstants(SOAPVersion version, String envelope, String client, String server,
                                String actorNext, String actorUltimateReceiver) {
    this.version = version;
    this.envelope = envelope;
    this.client = new QName(envelope, client, "env");
    this.server = new QName(envelope, server, "env");
    this.mustUnderstand = new QName(envelope, "MustUnderstand", "env");
    this.versionMismatch = new QName(envelope, "VersionMismatch", "env");
    this.actorNext = actorNext;
    this.actorUltimateReceiver = actorUltimateReceiver;
  }

  /** Returns the constants of the given version; null means SOAP 1.1. */
  public static SOAPEnvelopeConstants getSOAPEnvelopeConstants(SOAPVersion version) {
    return version == SOAPVersion.SOAP_12 ? SOAP_12 : SOAP_11;
  }

  public SOAPVersion getSOAPVersion() {
    return version;
  }

  /** The envelope namespace URI. */
  public String getEnvelope() {
    return envelope;
  }

  public QName getQNameFaultCodeClient() {
    return client;
  }

  public QName getQNameFaultCodeServer() {
    return server;
  }

  public QName getQNameFaultCodeMustUnderstand() {
    return mustUnderstand;
  }

  public QName getQNameFaultCodeVersionMismatch() {
    return versionMismatch;
  }

  /** The actor/role URI of the next node. */
  public String getActorNext() {
    return actorNext;
  }

  /** The role URI of the ultimate receiver; SOAP 1.1 marks it by having no actor (""). */
  public String getActorUltimateReceiver() {
    return actorUltimateReceiver;
  }
}
