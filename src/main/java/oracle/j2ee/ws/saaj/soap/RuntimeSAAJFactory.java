package oracle.j2ee.ws.saaj.soap;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;

import com.sun.xml.ws.api.message.saaj.SAAJFactory;

/**
 * Makes the JAX-WS RI build its SAAJ messages with this runtime's message factory, so that the
 * messages the RI hands back (a response packet's SOAPMessage, for instance) are
 * {@link MessageImpl}s like the ones the servlets read. Registered through
 * META-INF/services/com.sun.xml.ws.api.message.saaj.SAAJFactory.
 */
public class RuntimeSAAJFactory extends SAAJFactory {

  /**
   * A {@link MessageFactoryImpl} for the SOAP 1.1 or 1.2 protocol; the dynamic protocol is left
   * to the RI's default.
   */
  @Override
  public MessageFactory createMessageFactory(String protocol) throws SOAPException {
    if (SOAPConstants.SOAP_1_2_PROTOCOL.equals(protocol)) {
      return new MessageFactoryImpl("soap1.2");
    }
    if (protocol == null || SOAPConstants.SOAP_1_1_PROTOCOL.equals(protocol)
        || SOAPConstants.DEFAULT_SOAP_PROTOCOL.equals(protocol)) {
      return new MessageFactoryImpl();
    }
    return super.createMessageFactory(protocol);
  }
}
