package com.oracle.webservices.api.disi;

import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;

/**
 * A service endpoint that a transport hands requests to, through the request transports it
 * creates. Its properties name the WSDL service and port; its metadata holds the WSDL documents.
 */
public interface DISIEndpoint {

  /** Returns a copy of the endpoint's properties. */
  Map<String, Object> getProperties();

  /** Replaces the endpoint's properties. */
  void setProperties(Map<String, Object> properties);

  /** Sets the metadata documents (WSDL and schemas) of the endpoint; null for none. */
  void setMetadata(List<Source> metadata);

  /** Creates the transport through which one request is handed to the endpoint. */
  ServiceRequestTransport createServiceRequestTransport();
}
