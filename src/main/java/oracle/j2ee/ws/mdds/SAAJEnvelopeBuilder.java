package oracle.j2ee.ws.mdds;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Builds a SAAJ SOAP message that a serializer fills: the message is created (in the SOAP
 * version of the binding) when the serializer starts the envelope, and handed out by
 * {@link #getMessage()} once complete.
 */
public class SAAJEnvelopeBuilder {

  private SOAPMessage message;

  /**
   * Starts a new message in the protocol (SOAPConstants.SOAP_1_1_PROTOCOL or
   * SOAP_1_2_PROTOCOL; null means SOAP 1.1) and returns its body.
   */
  public SOAPBody startEnvelope(String soapProtocol) throws SOAPException {
    MessageFactory factory = MessageFactory.newInstance(
        soapProtocol == null ? SOAPConstants.SOAP_1_1_PROTOCOL : soapProtocol);
    message = factory.createMessage();
    return message.getSOAPBody();
  }

  /** The body of the message being built (a SOAP 1.1 message is started when none is). */
  public SOAPBody getBody() throws SOAPException {
    return message == null ? startEnvelope(null) : message.getSOAPBody();
  }

  /** The message built, with its MIME headers brought up to date; null when none was started. */
  public SOAPMessage getMessage() throws SOAPException {
    if (message != null && message.saveRequired()) {
      message.saveChanges();
    }
    return message;
  }
}
