package com.oracle.webservices.impl.jms.jrf;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;

import java.security.Principal;

import javax.jms.JMSException;

/**
 * Web-service context of a SOAP over JMS request. JMS carries no authenticated caller, so there
 * is no user principal and no role; the endpoint address is the request destination as a SOAP/JMS
 * URI.
 */
public class JmsWebServiceContextDelegate implements WebServiceContextDelegate {

  private final JmsRequestWrapper request;

  public JmsWebServiceContextDelegate(JmsRequestWrapper request) {
    this.request = request;
  }

  @Override
  public Principal getUserPrincipal(Packet request) {
    return null;
  }

  @Override
  public boolean isUserInRole(Packet request, String role) {
    return false;
  }

  @Override
  public String getEPRAddress(Packet p, WSEndpoint endpoint) {
    try {
      String destination = request.getDestinationName();
      return destination == null ? null : "jms:jndi:" + destination;
    } catch (JMSException e) {
      return null;
    }
  }

  @Override
  public String getWSDLAddress(Packet request, WSEndpoint endpoint) {
    return null;
  }
}
