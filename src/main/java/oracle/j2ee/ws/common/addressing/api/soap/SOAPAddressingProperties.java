package oracle.j2ee.ws.common.addressing.api.soap;

import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.api.AddressingProperties;

/**
 * Addressing properties that read themselves from and write themselves to the headers of a SOAP
 * message. Failures are raised as {@link javax.xml.ws.WebServiceException}.
 */
public interface SOAPAddressingProperties extends AddressingProperties {
  /** Reads the properties from the message's headers in this properties' namespace. */
  void readHeaders(SOAPMessage message);

  /** Writes the properties as headers, replacing headers of the same names. */
  void writeHeaders(SOAPMessage message);

  /**
   * Writes the properties as headers; with removeExisting, headers of this namespace already in
   * the message are removed first.
   */
  void writeHeaders(SOAPMessage message, boolean removeExisting);
}
