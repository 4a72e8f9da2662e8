package com.oracle.webservices.impl.oc4j.server;

import com.oracle.webservices.impl.oc4j.ejb.WSEjb;

import java.lang.reflect.Method;

import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;

/**
 * State of the web-service invocation running on the current thread: the tie that dispatches
 * it, the endpoint method chosen before the handler chain and, for an EJB endpoint, the bean's
 * home and the message context.
 */
public class Invocation {

  /** Whether the invocation is a web-service request. */
  public boolean isWebService;

  /** The endpoint method the request invokes, as found before the handler chain ran. */
  public Method method;

  /** The home of the EJB that implements the endpoint, for an EJB endpoint. */
  public WSEjb abstractEjbHome;

  /** The message context of the request, for an EJB endpoint. */
  public SOAPMessageContext messageContext;

  private Object webServiceTie;
  private Method webServiceMethod;

  /** Returns the tie that dispatches the request. */
  public Object getWebServiceTie() {
    return webServiceTie;
  }

  public void setWebServiceTie(Object webServiceTie) {
    this.webServiceTie = webServiceTie;
  }

  /** Returns the endpoint method recorded before the handler chain ran. */
  public Method getWebServiceMethod() {
    return webServiceMethod;
  }

  public void setWebServiceMethod(Method webServiceMethod) {
    this.webServiceMethod = webServiceMethod;
  }
}
