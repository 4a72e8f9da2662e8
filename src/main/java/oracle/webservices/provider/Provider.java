package oracle.webservices.provider;

import javax.xml.soap.SOAPMessage;

/**
 * A message-level web service endpoint hosted by the provider servlet: it is given its
 * configuration once, answers SOAP requests and is destroyed with the servlet.
 */
public interface Provider {

  /** Initializes the provider with its configuration. */
  void init(ProviderConfig config) throws ProviderException;

  /**
   * Processes a request.
   *
   * @return the response, or null for none
   */
  SOAPMessage processMessage(SOAPMessage request, MessageContext messageContext)
      throws ProviderException;

  /** Releases the resources of the provider. */
  void destroy() throws ProviderException;
}
