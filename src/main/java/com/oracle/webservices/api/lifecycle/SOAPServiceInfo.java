package com.oracle.webservices.api.lifecycle;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Information about a SOAP service: its addresses by kind, such as "WSDL_ADDRESSES" for the URLs
 * of its WSDL.
 */
public interface SOAPServiceInfo {

  /** Returns the addresses of the service by kind. */
  Map<String, List<URI>> getEndpointAddresses();
}
