/*
 * Builds WS-Addressing fault messages for a given SOAP version and addressing namespace. Each
 * public factory picks the namespace's constants (the default namespace's when unknown), a fault
 * subcode, a reason and the problem header, then hands them to create. create builds the fault
 * body and writes the fault Action, plus RelatesTo to the request's MessageID, through
 * AddressingPropertiesImpl. SOAP 1.2 faults get a Sender code with the subcode and a
 * ProblemHeaderQName detail; SOAP 1.1 faults use the subcode as the fault code and carry no
 * detail.
 */
package oracle.j2ee.ws.common.addressing;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;

import oracle.j2ee.ws.common.addressing.api.AddressingConstants;
import oracle.j2ee.ws.common.addressing.api.AddressingException;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.Relationship;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;

/**
 * Builds the WS-Addressing fault messages (missing or invalid addressing headers) in SOAP 1.1
 * ("soap1.1") or SOAP 1.2. The fault carries the addressing fault Action and relates to the
 * request's MessageID when it has one.
 */
public final class AddressingSOAPFault {
  private AddressingSOAPFault() {
  }

  /** The request has no addressing headers at all though addressing is required. */
  public static SOAPMessage createAddressingAbsentFault(String soapVersion, String namespace) {
    // No request is passed, so this fault never has a RelatesTo header.
    AddressingConstants c = constants(namespace);
    return create(null, soapVersion, c, new QName(c.getNamespaceURI(), c.getHeaderRequiredFaultCode()),
        "A required header representing a Message Addressing Property is not present",
        new QName(c.getNamespaceURI(), "Action"));
  }

  /** A header error found while reading the request's headers. */
  public static SOAPMessage createAddressingFaultFromException(AddressingProperties request,
      String soapVersion, String namespace, AddressingException e) {
    AddressingConstants c = constants(namespace);
    // The exception's own subcode wins. Without one, the namespace's invalid-header code is used.
    QName subcode = e.getSubcode() != null ? e.getSubcode()
        : new QName(c.getNamespaceURI(), c.getInvalidHeaderFaultCode());
    return create(request, soapVersion, c, subcode, e.getMessage(), e.getProblemHeader());
  }

  /** The request has no Action header. */
  public static SOAPMessage createAddressingActionRequiredFault(AddressingProperties request,
      String soapVersion, String namespace) {
    AddressingConstants c = constants(namespace);
    return create(request, soapVersion, c, new QName(c.getNamespaceURI(), c.getHeaderRequiredFaultCode()),
        "A required header representing a Message Addressing Property is not present",
        new QName(c.getNamespaceURI(), "Action"));
  }

  /** The request of a request-response operation has no MessageID header. */
  public static SOAPMessage createAddressingMessageIDRequiredFault(AddressingProperties request,
      String soapVersion, String namespace) {
    AddressingConstants c = constants(namespace);
    return create(request, soapVersion, c, new QName(c.getNamespaceURI(), c.getHeaderRequiredFaultCode()),
        "A required header representing a Message Addressing Property is not present",
        new QName(c.getNamespaceURI(), "MessageID"));
  }

  /**
   * Unknown or null namespaces fall back to the default namespace's constants, so every fault can
   * still be built.
   */
  private static AddressingConstants constants(String namespace) {
    AddressingConstants c = AddressingNamespace.getAddressingConstants(namespace);
    return c != null ? c : AddressingNamespace.getAddressingConstants(AddressingNamespace.getDefaultNamespace());
  }

  private static SOAPMessage create(AddressingProperties request, String soapVersion,
      AddressingConstants c, QName subcode, String reason, QName problemHeader) {
    try {
      SOAPMessage message = new MessageFactoryImpl().createVersionedMessage(soapVersion);
      // The fault shape follows the envelope namespace of the created message, not the version
      // string itself.
      boolean soap12 = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(
          message.getSOAPPart().getEnvelope().getNamespaceURI());
      SOAPFault fault;
      if (soap12) {
        fault = message.getSOAPBody().addFault(SOAPConstants.SOAP_SENDER_FAULT, reason);
        fault.appendFaultSubcode(withPrefix(subcode));
        if (problemHeader != null) {
          fault.addDetail().addDetailEntry(new QName(c.getNamespaceURI(), "ProblemHeaderQName", "wsa"))
              .addTextNode(problemHeader.getPrefix().isEmpty() ? "wsa:" + problemHeader.getLocalPart()
                  : problemHeader.getPrefix() + ":" + problemHeader.getLocalPart());
        }
      } else {
        // For example, the W3C invalid-header subcode becomes the fault code
        // wsa:InvalidAddressingHeader, with no detail.
        fault = message.getSOAPBody().addFault(withPrefix(subcode), reason);
      }
      // Used only to write headers, so actionRequired plays no part.
      AddressingPropertiesImpl reply = new AddressingPropertiesImpl(c.getNamespaceURI(), false);
      reply.setAction(c.getDefaultFaultAction());
      if (request != null && request.getMessageID() != null) {
        reply.setRelatesTo(new Relationship[] {
            new RelationshipImpl(c.getNamespaceURI(), request.getMessageID().getURI())});
      }
      reply.writeHeaders(message);
      // Saved so that the returned message reflects the added body and headers.
      message.saveChanges();
      return message;
    } catch (SOAPException e) {
      throw new WebServiceException(e);
    }
  }

  private static QName withPrefix(QName name) {
    // Adds the "wsa" prefix only when the name has none; a name that already has a prefix is
    // returned unchanged.
    return name.getPrefix().isEmpty() ? new QName(name.getNamespaceURI(), name.getLocalPart(), "wsa") : name;
  }
}
