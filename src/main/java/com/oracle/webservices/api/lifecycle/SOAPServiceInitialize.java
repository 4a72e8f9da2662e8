package com.oracle.webservices.api.lifecycle;

/**
 * State of a SOAP service that has been initialized.
 */
public interface SOAPServiceInitialize extends SOAPServiceLifeCycleState {
}
