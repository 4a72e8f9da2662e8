package oracle.j2ee.ws.server.jaxws;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import oracle.j2ee.ws.common.soap.SOAPEnvelopeConstants;
import oracle.j2ee.ws.common.soap.SOAPVersion;

/**
 * Builds the SOAP faults that the endpoint runtime throws for requests it cannot serve, in the
 * SOAP version of the endpoint.
 */
public class SoapFaultBuilder {

  private final MessageFactory messageFactory;
  private final SOAPEnvelopeConstants envConstants;

  public SoapFaultBuilder(MessageFactory messageFactory, SOAPEnvelopeConstants envConstants) {
    this.messageFactory = messageFactory;
    this.envConstants = envConstants;
  }

  /**
   * A fault blaming the sender (Client in SOAP 1.1, Sender in SOAP 1.2) with the given text.
   */
  public SOAPFaultException createClientFault(String message) {
    QName code = SOAPVersion.SOAP_12.equals(envConstants.getSOAPVersion())
        ? SOAPConstants.SOAP_SENDER_FAULT
        : new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client");
    return createFault(code, message);
  }

  /**
   * A VersionMismatch fault for a request whose envelope is of another SOAP version (null when
   * the version could not be told).
   */
  public SOAPFaultException createVersionMismatchException(SOAPVersion messageVersion) {
    String text = "SOAP version mismatch: expected " + envConstants.getSOAPVersion()
        + " but the request envelope is " + (messageVersion == null ? "of an unknown version" : messageVersion);
    return createFault(envConstants.getQNameFaultCodeVersionMismatch(), text);
  }

  private SOAPFaultException createFault(QName code, String message) {
    try {
      SOAPMessage faultMessage = messageFactory.createMessage();
      SOAPFault fault = faultMessage.getSOAPBody().addFault(code, message);
      return new SOAPFaultException(fault);
    } catch (SOAPException e) {
      throw new WebServiceException(message, e);
    }
  }
}
