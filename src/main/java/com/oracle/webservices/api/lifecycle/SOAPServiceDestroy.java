package com.oracle.webservices.api.lifecycle;

/**
 * State of a SOAP service that is being destroyed.
 */
public interface SOAPServiceDestroy extends SOAPServiceLifeCycleState {
}
