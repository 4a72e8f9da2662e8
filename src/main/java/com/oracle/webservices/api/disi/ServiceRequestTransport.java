package com.oracle.webservices.api.disi;

import com.sun.xml.ws.api.message.Packet;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Hands a request to a service endpoint; the endpoint answers through a
 * ServiceResponseTransport.
 */
public interface ServiceRequestTransport {

  /**
   * Returns an adapter of the given type that moves transport data into and out of packets, or
   * null when the transport has none of that type.
   */
  <T> T getAdapter(Class<T> adapterType);

  /**
   * Processes the request packet; the response (or failure) goes to the response transport.
   *
   * @param executor runs the processing, or null to run it in the calling thread
   * @return a future that is done when the response has been handed on
   * @throws NonSOAPResponseException when the endpoint answers with something other than SOAP
   */
  Future<?> request(Packet request, ServiceResponseTransport response,
      Executor executor) throws NonSOAPResponseException;
}
