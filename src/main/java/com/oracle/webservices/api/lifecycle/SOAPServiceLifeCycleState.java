package com.oracle.webservices.api.lifecycle;

/**
 * A life-cycle state of a SOAP service, with the information about the service.
 */
public interface SOAPServiceLifeCycleState {

  /** Returns the information about the service. */
  SOAPServiceInfo getSOAPServiceInfo();
}
