/*
 * Gives SOAP 1.1 messages the runtime's own SOAP part. The part is made lazily on first request,
 * swaps in a DocumentImpl as its document, and passes each new empty envelope through
 * BodyImpl.install. A failed parse becomes an InvalidSoapMessageException carrying the SOAP 1.1
 * namespace. That exception is kept on the part, so every later getEnvelope call throws the same
 * instance instead of parsing again. An envelope that parses is then checked against the message's
 * depth limit.
 */
package oracle.j2ee.ws.saaj.soap.soap11;

import java.io.InputStream;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;

import com.sun.xml.messaging.saaj.SOAPExceptionImpl;
import com.sun.xml.messaging.saaj.soap.Envelope;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPPart1_1Impl;

import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.j2ee.ws.saaj.soap.BodyImpl;
import oracle.j2ee.ws.saaj.soap.DocumentImpl;
import oracle.j2ee.ws.saaj.soap.InvalidSoapMessageException;

/**
 * A SOAP 1.1 message (text/xml) built on the reference implementation's SOAP 1.1 part.
 */
public class Message11 extends MessageImpl {

  public Message11() {
    super();
  }

  public Message11(MimeHeaders headers, InputStream in) throws SOAPExceptionImpl {
    super(headers, in);
  }

  @Override
  public String getSOAPVersion() {
    return "1.1";
  }

  @Override
  public SOAPPart getSOAPPart() {
    // Built once and kept in the inherited field, so every caller gets the same part and its
    // document.
    if (soapPartImpl == null) {
      soapPartImpl = new Part(this);
    }
    return soapPartImpl;
  }

  @Override
  protected boolean isCorrectSoapVersion(int contentTypeId) {
    // contentTypeId is a set of bit flags; only the SOAP 1.1 bit is tested, so other bits set
    // beside it do not matter.
    return (contentTypeId & SOAP1_1_FLAG) != 0;
  }

  @Override
  protected String getExpectedContentType() {
    return isFastInfoset ? "application/fastinfoset" : "text/xml";
  }

  @Override
  protected String getExpectedAcceptHeader() {
    String accept = "text/xml, text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2";
    // With Fast Infoset accepted the header reads "application/fastinfoset, text/xml, text/html,
    // ...", putting the binary form first.
    return acceptFastInfoset ? "application/fastinfoset, " + accept : accept;
  }

  /**
   * The SOAP part: its document is the runtime's (serializable plain elements), empty envelopes
   * get the runtime's body, parsed ones are checked.
   */
  private static final class Part extends SOAPPart1_1Impl {
    private SOAPException failure;

    Part(Message11 message) {
      super(message);
      document = new DocumentImpl(this);
    }

    @Override
    protected Envelope createEmptyEnvelope(String prefix) throws SOAPException {
      return BodyImpl.install(super.createEmptyEnvelope(prefix), false);
    }

    /** A message whose envelope could not be read keeps failing with the same error. */
    @Override
    public SOAPEnvelope getEnvelope() throws SOAPException {
      if (failure != null) {
        throw failure;
      }
      return super.getEnvelope();
    }

    @Override
    protected Envelope createEnvelopeFromSource() throws SOAPException {
      Envelope envelope;
      try {
        envelope = super.createEnvelopeFromSource();
      } catch (SOAPException e) {
        // When the underlying error has no message of its own, the wrapped error carries the key
        // "OWS-12140" instead.
        failure = new InvalidSoapMessageException(e.getMessage() != null ? e.getMessage() : "OWS-12140", SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE);
        throw failure;
      }
      ((MessageImpl) message).checkDepth(envelope);
      return envelope;
    }
  }
}
