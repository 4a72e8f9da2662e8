package com.oracle.webservices.impl.oc4j.deployment;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A handler of a handler chain as declared in a deployment descriptor or handler-chain file.
 */
public class WebServiceHandler {

  private final String handlerClass;
  private final String handlerName;
  private final Map<String, String> initParams;
  private final Set<String> soapRoles;
  private final Set<QName> soapHeaders;
  private final Collection<String> portNames;
  private HandlerChainInfo handlerChainInfo;

  public WebServiceHandler(String handlerClass, String handlerName, Map<String, String> initParams,
      Set<String> soapRoles, Set<QName> soapHeaders, Collection<String> portNames) {
    this.handlerClass = handlerClass;
    this.handlerName = handlerName;
    this.initParams = initParams;
    this.soapRoles = soapRoles;
    this.soapHeaders = soapHeaders;
    this.portNames = portNames;
  }

  /** Returns the class name of the handler. */
  public String getHandlerClass() {
    return handlerClass;
  }

  /** Returns the name of the handler. */
  public String getHandlerName() {
    return handlerName;
  }

  /** Returns the init parameters by name. */
  public Map<String, String> getInitParams() {
    return initParams;
  }

  /** Returns the SOAP roles the handler acts in. */
  public Set<String> getSoapRoles() {
    return soapRoles;
  }

  /** Returns the names of the SOAP headers the handler processes. */
  public Set<QName> getSoapHeaders() {
    return soapHeaders;
  }

  /** Returns the names of the ports the handler applies to. */
  public Collection<String> getPortNames() {
    return portNames;
  }

  /** Returns where the handler's chain applies, or null when not said. */
  public HandlerChainInfo getHandlerChainInfo() {
    return handlerChainInfo;
  }
}
