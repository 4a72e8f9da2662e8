/*
 * Holds the WS-Addressing properties of one message in a single namespace and moves them between
 * fields and SOAP header elements. readHeaders walks the header elements of that namespace, sets
 * each single-valued property at most once and returns the first problem as an AddressingException
 * with a fault subcode and the offending header's name. writeHeaders first removes headers of this
 * namespace that would clash, then adds the set properties in a fixed order. initializeAsReply and
 * initializeAsDestination fill To, RelatesTo and the reference parameters for an outgoing message.
 * Fault codes and the anonymous URI come from the namespace's constants, or from the default
 * namespace's constants when the namespace is unknown.
 */
package oracle.j2ee.ws.common.addressing;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;

import oracle.j2ee.ws.common.addressing.api.AddressingConstants;
import oracle.j2ee.ws.common.addressing.api.AddressingException;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.addressing.api.EndpointReference;
import oracle.j2ee.ws.common.addressing.api.ReferenceParameters;
import oracle.j2ee.ws.common.addressing.api.Relationship;
import oracle.j2ee.ws.common.addressing.api.soap.SOAPAddressingProperties;

/**
 * The WS-Addressing properties of a message in one addressing namespace, read from and written
 * to its SOAP headers (To, Action, MessageID, RelatesTo, ReplyTo, FaultTo, From and the
 * destination's reference parameters).
 */
public class AddressingPropertiesImpl implements SOAPAddressingProperties {
  /**
   * Only header elements in this namespace are read, and every header written uses it. It is also
   * the namespace of each AttributedURIImpl and RelationshipImpl created here.
   */
  private final String namespaceURI;
  /**
   * Checked only after all headers are read, and only when no earlier header error was returned.
   */
  private final boolean actionRequired;
  private AttributedURI to;
  private AttributedURI action;
  private AttributedURI messageID;
  private EndpointReference replyTo;
  private EndpointReference faultTo;
  private EndpointReference from;
  /**
   * Null when there is none. Each RelatesTo header read adds one entry.
   */
  private Relationship[] relatesTo;
  /**
   * Set only by initializeAsDestination. writeHeaders adds these elements as headers marked
   * IsReferenceParameter.
   */
  private ReferenceParameters destinationParameters;

  /**
   * @param namespaceURI the WS-Addressing namespace of the headers
   * @param actionRequired whether reading headers without an Action is an error
   */
  public AddressingPropertiesImpl(String namespaceURI, boolean actionRequired) {
    this.namespaceURI = namespaceURI;
    this.actionRequired = actionRequired;
  }

  /**
   * A null or unknown namespace falls back to the default namespace's constants, so fault codes
   * and the anonymous URI are never missing.
   */
  private AddressingConstants constants() {
    AddressingConstants c = AddressingNamespace.getAddressingConstants(namespaceURI);
    return c != null ? c : AddressingNamespace.getAddressingConstants(AddressingNamespace.getDefaultNamespace());
  }

  @Override
  public String getNamespaceURI() {
    return namespaceURI;
  }

  @Override
  public AttributedURI getTo() {
    return to;
  }

  @Override
  public void setTo(AttributedURI to) {
    this.to = to;
  }

  @Override
  public AttributedURI getAction() {
    return action;
  }

  @Override
  public void setAction(AttributedURI action) {
    this.action = action;
  }

  @Override
  public void setAction(String action) {
    // Wraps the string in an AttributedURIImpl of this namespace; null clears Action.
    this.action = action == null ? null : new AttributedURIImpl(namespaceURI, action);
  }

  @Override
  public AttributedURI getMessageID() {
    return messageID;
  }

  @Override
  public void setMessageID(AttributedURI messageID) {
    this.messageID = messageID;
  }

  @Override
  public void setMessageID(String messageID) {
    this.messageID = messageID == null ? null : new AttributedURIImpl(namespaceURI, messageID);
  }

  @Override
  public EndpointReference getReplyTo() {
    return replyTo;
  }

  @Override
  public void setReplyTo(EndpointReference replyTo) {
    this.replyTo = replyTo;
  }

  @Override
  public EndpointReference getFaultTo() {
    return faultTo;
  }

  @Override
  public void setFaultTo(EndpointReference faultTo) {
    this.faultTo = faultTo;
  }

  public EndpointReference getFrom() {
    return from;
  }

  @Override
  public Relationship[] getRelatesTo() {
    return relatesTo;
  }

  @Override
  public void setRelatesTo(Relationship[] relatesTo) {
    this.relatesTo = relatesTo;
  }

  @Override
  public void initializeAsDestination(EndpointReference epr) {
    // A null reference leaves To and the reference parameters as they were.
    if (epr == null) {
      return;
    }
    // Only the address and reference parameters are taken from the reference. The parameters are
    // written back as separate headers by writeHeaders.
    to = new AttributedURIImpl(namespaceURI, epr.getAddress().getURI());
    destinationParameters = epr.getReferenceParameters();
  }

  @Override
  public void initializeAsReply(AddressingProperties request) {
    // The reply goes to the request's ReplyTo when present. Otherwise it goes to the anonymous URI
    // of this object's namespace, for example W3C + "/anonymous" for the W3C namespace.
    EndpointReference target = request.getReplyTo();
    if (target != null) {
      initializeAsDestination(target);
    } else {
      to = new AttributedURIImpl(namespaceURI, constants().getAnonymousURI());
    }
    AttributedURI id = request.getMessageID();
    // A request without MessageID leaves relatesTo as it was. Otherwise relatesTo is replaced by a
    // single entry.
    if (id != null) {
      relatesTo = new Relationship[] {new RelationshipImpl(namespaceURI, id.getURI())};
    }
  }

  @Override
  public void readHeaders(SOAPMessage message) {
    // Unlike the two-argument form, a header error is thrown here, wrapped in the unchecked
    // javax.xml.ws.WebServiceException.
    AddressingException error = readHeaders(message, new ArrayList<QName>());
    if (error != null) {
      throw new WebServiceException(error);
    }
  }

  /**
   * Reads the headers of this namespace, adding the name of each header read to processed.
   * Returns the first header error (a repeated or invalid header, or a missing Action when it is
   * required) instead of throwing it; null when the headers are valid.
   */
  public AddressingException readHeaders(SOAPMessage message, List<QName> processed) {
    // Fetched before the walk because every error path needs its fault codes.
    AddressingConstants c = constants();
    try {
      SOAPHeader header = message.getSOAPHeader();
      if (header != null) {
        for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext();) {
          SOAPHeaderElement e = (SOAPHeaderElement) it.next();
          // Headers of the other addressing version are skipped and are not added to processed.
          if (!namespaceURI.equals(e.getNamespaceURI())) {
            continue;
          }
          QName name = new QName(namespaceURI, e.getLocalName());
          String local = e.getLocalName();
          try {
            // An unrecognized local name of this namespace takes the continue in default. That
            // continue moves on to the next header and skips processed.add.
            switch (local) {
              case "To":
                to = once(to, uri(e), name);
                break;
              case "Action":
                action = once(action, uri(e), name);
                break;
              case "MessageID":
                messageID = once(messageID, uri(e), name);
                break;
              case "ReplyTo":
                replyTo = once(replyTo, EndpointReferenceImpl.fromElement(namespaceURI, e), name);
                break;
              case "FaultTo":
                faultTo = once(faultTo, EndpointReferenceImpl.fromElement(namespaceURI, e), name);
                break;
              case "From":
                from = once(from, EndpointReferenceImpl.fromElement(namespaceURI, e), name);
                break;
              case "RelatesTo":
                // RelatesTo may repeat, so it is appended rather than checked with once.
                addRelatesTo(relationship(e));
                break;
              default:
                continue;
            }
          } catch (IllegalArgumentException | SOAPException ex) {
            // An IllegalArgumentException or SOAPException while reading one header stops reading.
            // It is reported as an invalid-header fault naming that header. Properties already set
            // from earlier headers stay set on this object.
            return new AddressingException(ex.getMessage(),
                new QName(namespaceURI, c.getInvalidHeaderFaultCode()), name);
          } catch (AddressingException ex) {
            return ex;
          }
          // Reached only after a recognized header was read without error.
          processed.add(name);
        }
      }
    } catch (SOAPException e) {
      // A failure to reach the header itself is thrown, not returned as an addressing fault.
      throw new WebServiceException(e);
    }
    // For example, with actionRequired and a W3C message carrying only To and MessageID, this
    // returns a fault with subcode MessageAddressingHeaderRequired naming Action.
    if (actionRequired && action == null) {
      QName actionName = new QName(namespaceURI, "Action");
      return new AddressingException("A required header representing a Message Addressing Property is not present",
          new QName(namespaceURI, c.getHeaderRequiredFaultCode()), actionName);
    }
    return null;
  }

  /**
   * The new value is built by the caller before this check runs. So a repeated header whose value
   * fails to parse is reported by the catch in readHeaders, not as a repeat.
   */
  private <T> T once(T current, T value, QName name) throws AddressingException {
    if (current != null) {
      throw new AddressingException("Header " + name.getLocalPart() + " occurs more than once",
          new QName(namespaceURI, constants().getInvalidHeaderFaultCode()), name);
    }
    return value;
  }

  private AttributedURIImpl uri(SOAPElement e) {
    // The text content becomes the URI. The element's attributes are kept so that writeHeaders can
    // emit them again.
    AttributedURIImpl value = new AttributedURIImpl(namespaceURI, e.getTextContent());
    copyAttributes(e, value.getAttributes());
    return value;
  }

  private RelationshipImpl relationship(SOAPElement e) {
    RelationshipImpl r = new RelationshipImpl(namespaceURI, e.getTextContent());
    String type = e.getAttribute("RelationshipType");
    if (type != null && !type.isEmpty()) {
      // QName.valueOf takes a "{ns}local" form apart. A plain URI such as W3C + "/reply" becomes a
      // local part with an empty namespace.
      r.setType(QName.valueOf(type));
    }
    copyAttributes(e, r.getAttributes());
    // RelationshipType is already held as the type, so it is dropped from the copied attributes;
    // otherwise writeHeaders would add it twice.
    r.getAttributes().remove(new QName("RelationshipType"));
    return r;
  }

  private static void copyAttributes(SOAPElement e, Map<QName, String> into) {
    for (Iterator<QName> it = e.getAllAttributesAsQNames(); it.hasNext();) {
      QName a = it.next();
      // Namespace declarations are skipped, identified by the xmlns namespace or the xmlns prefix.
      // Only real attributes are copied.
      if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()) && !"xmlns".equals(a.getPrefix())) {
        into.put(a, e.getAttributeValue(a));
      }
    }
  }

  private void addRelatesTo(Relationship r) {
    // Copies into an array one longer. For example, two RelatesTo headers give a length-2 array in
    // document order.
    Relationship[] old = relatesTo == null ? new Relationship[0] : relatesTo;
    Relationship[] all = new Relationship[old.length + 1];
    System.arraycopy(old, 0, all, 0, old.length);
    all[old.length] = r;
    relatesTo = all;
  }

  @Override
  public void writeHeaders(SOAPMessage message) {
    // Keeps headers of this namespace that this object does not write.
    writeHeaders(message, false);
  }

  @Override
  public void writeHeaders(SOAPMessage message, boolean removeExisting) {
    try {
      SOAPHeader header = AddressingUtils.ensureSOAPHeader(message);
      // Names of the headers about to be written. Existing headers with these names are removed
      // first so that none appears twice.
      List<String> written = new ArrayList<>();
      if (to != null) written.add("To");
      if (action != null) written.add("Action");
      if (messageID != null) written.add("MessageID");
      if (relatesTo != null) written.add("RelatesTo");
      if (replyTo != null) written.add("ReplyTo");
      if (faultTo != null) written.add("FaultTo");
      if (from != null) written.add("From");
      // Collected during the walk and detached afterwards, so the header is not changed while it
      // is being iterated.
      List<SOAPHeaderElement> remove = new ArrayList<>();
      for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext();) {
        SOAPHeaderElement e = (SOAPHeaderElement) it.next();
        // With removeExisting, every header of this namespace is removed, including ones this
        // object does not hold.
        if (namespaceURI.equals(e.getNamespaceURI()) && (removeExisting || written.contains(e.getLocalName()))) {
          remove.add(e);
        }
      }
      for (SOAPHeaderElement e : remove) {
        e.detachNode();
      }
      // Write order: To, Action, MessageID, RelatesTo, ReplyTo, FaultTo, From, then the reference
      // parameters.
      addURI(header, "To", to);
      addURI(header, "Action", action);
      addURI(header, "MessageID", messageID);
      if (relatesTo != null) {
        for (Relationship r : relatesTo) {
          SOAPElement e = header.addHeaderElement(new QName(namespaceURI, "RelatesTo", "wsa"));
          e.addTextNode(r.getID().toString());
          if (r.getType() != null) {
            // The namespace and local part are joined with no separator, or the local part is used
            // alone. A type read as a plain URI therefore round-trips unchanged.
            e.addAttribute(new QName("RelationshipType"), r.getType().getNamespaceURI().isEmpty()
                ? r.getType().getLocalPart() : r.getType().getNamespaceURI() + r.getType().getLocalPart());
          }
          for (Map.Entry<QName, String> a : r.getAttributes().entrySet()) {
            e.addAttribute(a.getKey(), a.getValue());
          }
        }
      }
      addEPR(header, "ReplyTo", replyTo);
      addEPR(header, "FaultTo", faultTo);
      addEPR(header, "From", from);
      if (destinationParameters != null) {
        for (Object p : destinationParameters.getElements()) {
          SOAPElement added = header.addChildElement((SOAPElement) p);
          // Each reference parameter is flagged with IsReferenceParameter="true" in this
          // namespace.
          added.addAttribute(new QName(namespaceURI, "IsReferenceParameter", "wsa"), "true");
        }
      }
    } catch (SOAPException e) {
      throw new WebServiceException(e);
    }
  }

  private void addURI(SOAPHeader header, String name, AttributedURI value) throws SOAPException {
    // Values without a URI are skipped as well as null ones.
    if (value == null || value.getURI() == null) {
      return;
    }
    SOAPElement e = header.addHeaderElement(new QName(namespaceURI, name, "wsa"));
    e.addTextNode(value.getURI().toString());
    for (Map.Entry<QName, String> a : value.getAttributes().entrySet()) {
      e.addAttribute(a.getKey(), a.getValue());
    }
  }

  private void addEPR(SOAPHeader header, String name, EndpointReference epr) throws SOAPException {
    if (epr == null) {
      return;
    }
    SOAPElement e = header.addHeaderElement(new QName(namespaceURI, name, "wsa"));
    // An EndpointReferenceImpl writes its own full content. Any other implementation yields only
    // an Address child.
    if (epr instanceof EndpointReferenceImpl) {
      ((EndpointReferenceImpl) epr).writeContent(e);
    } else {
      URI address = epr.getAddress().getURI();
      e.addChildElement("Address", "wsa", namespaceURI).addTextNode(address.toString());
    }
  }
}
