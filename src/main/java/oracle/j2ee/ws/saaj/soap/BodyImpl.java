/*
 * Extends the SAAJ reference body so that the SOAP version chosen at construction decides each
 * body element, fault name, fault element and default fault code it creates. install swaps such a
 * body into a freshly built envelope by DOM replacement. addDocument then checks the nesting depth
 * against the limit given to setNestLimit before delegating to the superclass.
 */
package oracle.j2ee.ws.saaj.soap;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.xml.messaging.saaj.soap.Envelope;
import com.sun.xml.messaging.saaj.soap.SOAPDocument;
import com.sun.xml.messaging.saaj.soap.SOAPDocumentImpl;
import com.sun.xml.messaging.saaj.soap.impl.ElementImpl;
import com.sun.xml.messaging.saaj.soap.name.NameImpl;
import com.sun.xml.messaging.saaj.soap.ver1_1.BodyElement1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_1.Fault1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.BodyElement1_2Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.Fault1_2Impl;

import oracle.j2ee.ws.saaj.SAAJMessages;

/**
 * The SOAP body of messages that the runtime creates empty (SOAP 1.1 or 1.2). Besides the SAAJ
 * body it can limit the element nesting of a document added to it.
 */
public class BodyImpl extends com.sun.xml.messaging.saaj.soap.impl.BodyImpl {
  private final boolean soap12;
  /**
   * Starts at -1, so no depth check is made until setNestLimit is called with zero or more.
   */
  private int nestLimit = -1;

  public BodyImpl(SOAPDocumentImpl document, String prefix, boolean soap12) {
    super(document, soap12 ? NameImpl.createBody1_2Name(prefix) : NameImpl.createBody1_1Name(prefix));
    this.soap12 = soap12;
  }

  /**
   * Sets the largest element nesting a document added by {@link #addDocument} may have;
   * a negative value means no limit.
   */
  public void setNestLimit(int nestLimit) {
    this.nestLimit = nestLimit;
  }

  @Override
  public SOAPBodyElement addDocument(Document document) throws SOAPException {
    // A document without a root element skips the check. With a limit of 2, a root whose depth
    // from MessageImpl.depth is 3 is rejected before anything is added to the body.
    if (nestLimit >= 0 && document.getDocumentElement() != null
        && MessageImpl.depth(document.getDocumentElement(), 0, nestLimit) > nestLimit) {
      throw new SOAPException(SAAJMessages.getString("OWS-12139"));
    }
    return super.addDocument(document);
  }

  /**
   * Replaces the body of a newly created, empty envelope with a BodyImpl of the same prefix.
   */
  public static Envelope install(Envelope envelope, boolean soap12) throws SOAPException {
    SOAPBody old = envelope.getBody();
    // Reuses the existing body's prefix so that the replacement matches the envelope, and falls
    // back to the envelope's prefix when there is no body.
    String prefix = old != null ? old.getPrefix() : envelope.getPrefix();
    SOAPDocumentImpl document = ((SOAPDocument) envelope.getOwnerDocument()).getDocument();
    BodyImpl body = new BodyImpl(document, prefix, soap12);
    Element envelopeElement = ((ElementImpl) envelope).getDomElement();
    if (old != null) {
      // Replacing at DOM level keeps the new body in the old one's position, for example after a
      // Header; appending happens only when the envelope has no body.
      envelopeElement.replaceChild(body.getDomElement(), ((ElementImpl) old).getDomElement());
    } else {
      envelopeElement.appendChild(body.getDomElement());
    }
    return envelope;
  }

  /**
   * The factory methods below build their elements on the SAAJ document behind this body's owner.
   */
  private SOAPDocumentImpl document() {
    return ((SOAPDocument) getOwnerDocument()).getDocument();
  }

  @Override
  protected NameImpl getFaultName(String name) {
    // The SOAP 1.2 fault name takes the given local name, while the SOAP 1.1 name is built without
    // it.
    return soap12 ? NameImpl.createFault1_2Name(name, null) : NameImpl.createFault1_1Name(null);
  }

  @Override
  protected boolean isFault(SOAPElement child) {
    // Only a child whose name equals this version's Fault name counts as a fault.
    return child.getElementName().equals(getFaultName(null));
  }

  @Override
  protected SOAPBodyElement createBodyElement(Name name) {
    return soap12 ? new BodyElement1_2Impl(document(), name) : new BodyElement1_1Impl(document(), name);
  }

  @Override
  protected SOAPBodyElement createBodyElement(QName name) {
    return soap12 ? new BodyElement1_2Impl(document(), name) : new BodyElement1_1Impl(document(), name);
  }

  @Override
  protected SOAPFault createFaultElement() {
    return soap12 ? new Fault1_2Impl(document(), getPrefix()) : new Fault1_1Impl(document(), getPrefix());
  }

  @Override
  protected QName getDefaultFaultCode() {
    // Receiver is the SOAP 1.2 code for a fault on the receiving side, and Server is its SOAP 1.1
    // counterpart.
    return soap12 ? SOAPConstants.SOAP_RECEIVER_FAULT
        : new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server");
  }
}
