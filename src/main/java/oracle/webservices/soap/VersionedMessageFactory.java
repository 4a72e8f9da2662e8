package oracle.webservices.soap;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * A SAAJ message factory that creates messages of a SOAP version named at call time.
 */
public interface VersionedMessageFactory {

  /**
   * Creates an empty message of the given SOAP version ("soap1.1" or "soap1.2").
   */
  SOAPMessage createVersionedMessage(String soapVersion) throws SOAPException;
}
