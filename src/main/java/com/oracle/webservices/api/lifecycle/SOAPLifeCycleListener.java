package com.oracle.webservices.api.lifecycle;

/**
 * Application class, named by the servlet init parameter of this interface's name, that is told
 * when a SOAP service has been initialized and when it is destroyed.
 */
public interface SOAPLifeCycleListener {

  /** Called after the service entered the state (SOAPServiceInitialize or SOAPServiceDestroy). */
  void afterState(SOAPServiceLifeCycleState state);
}
