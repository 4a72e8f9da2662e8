package oracle.j2ee.ws.common.soap.fault;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.soap.SOAPVersion;

import org.w3c.dom.Node;

/**
 * SOAP fault raised by the runtime for a given SOAP version; it can build the SAAJ fault message
 * that replaces the message of the current request.
 */
public class OracleSOAPFaultException extends javax.xml.rpc.soap.SOAPFaultException {

  private static final long serialVersionUID = 1L;

  private final SOAPVersion soapVersion;
  private final QName faultSubcode;

  public OracleSOAPFaultException(QName faultCode, String faultString, String faultActor, Detail detail,
                                  SOAPVersion soapVersion) {
    this(faultCode, null, faultString, faultActor, detail, soapVersion);
  }

  protected OracleSOAPFaultException(QName faultCode, QName faultSubcode, String faultString, String faultActor,
                                     Detail detail, SOAPVersion soapVersion) {
    super(faultCode, faultString, faultActor, detail);
    this.faultSubcode = faultSubcode;
    this.soapVersion = soapVersion == null ? SOAPVersion.SOAP_11 : soapVersion;
  }

  public SOAPVersion getSOAPVersion() {
    return soapVersion;
  }

  /** Builds the fault message for the request of the given interceptor message context. */
  public SOAPMessage createSOAPFaultForException(InterceptorInternalMessageContext context) throws SOAPException {
    return createSOAPFaultMessage();
  }

  /**
   * Creates a SOAP message of this fault's version whose body holds the fault: code, string,
   * actor (role), SOAP 1.2 subcode and a copy of the detail entries.
   */
  protected SOAPMessage createSOAPFaultMessage() throws SOAPException {
    boolean soap12 = soapVersion == SOAPVersion.SOAP_12;
    MessageFactory factory = MessageFactory.newInstance(
      soap12 ? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL);
    SOAPMessage message = factory.createMessage();
    String faultString = getFaultString() == null ? "" : getFaultString();
    QName code = getFaultCode();
    QName subcode = faultSubcode;
    if (code == null) {
      code = soap12 ? SOAPConstants.SOAP_RECEIVER_FAULT : new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server");
    }
    if (soap12 && !isStandardSoap12Code(code)) {
      // SOAP 1.2 allows only its own codes; another code is carried as a subcode of Receiver
      if (subcode == null) {
        subcode = code;
      }
      code = SOAPConstants.SOAP_RECEIVER_FAULT;
    }
    SOAPFault fault = message.getSOAPBody().addFault(code, faultString);
    if (soap12 && subcode != null) {
      fault.appendFaultSubcode(subcode);
    }
    String actor = getFaultActor();
    if (actor != null && actor.length() > 0) {
      fault.setFaultActor(actor);
    }
    Detail detail = getDetail();
    if (detail != null) {
      Detail target = fault.addDetail();
      for (Iterator<?> it = detail.getChildElements(); it.hasNext(); ) {
        Object child = it.next();
        if (child instanceof Node) {
          target.appendChild(target.getOwnerDocument().importNode((Node) child, true));
        }
      }
    }
    message.saveChanges();
    return message;
  }

  private static boolean isStandardSoap12Code(QName code) {
    return SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(code.getNamespaceURI())
      && ("Sender".equals(code.getLocalPart()) || "Receiver".equals(code.getLocalPart())
          || "MustUnderstand".equals(code.getLocalPart()) || "VersionMismatch".equals(code.getLocalPart())
          || "DataEncodingUnknown".equals(code.getLocalPart()));
  }
}
