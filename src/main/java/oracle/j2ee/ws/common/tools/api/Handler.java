package oracle.j2ee.ws.common.tools.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.handlers.HandlerAdapter;
import oracle.j2ee.ws.common.handlers.HandlerChainInfo;

/**
 * A handler of a port's chain in the assembly model: name, class, init parameters, the SOAP
 * headers and roles it handles, the chain it belongs to and the ports it is restricted to.
 */
public class Handler implements HandlerAdapter {

  private String name;
  private String className;
  private Map initParams = new HashMap();
  private List<QName> soapHeaderNames = new ArrayList<QName>();
  private List<String> soapRoleNames = new ArrayList<String>();
  private Set<String> ports = new HashSet<String>();
  private HandlerChainInfo handlerChainInfo;

  public Handler(String name, String className) {
    this.name = name;
    this.className = className;
  }

  /** Copies another handler description. */
  public Handler(HandlerAdapter copy) {
    name = copy.getName();
    className = copy.getClassName();
    if (copy.getInitParams() != null) {
      initParams = new HashMap(copy.getInitParams());
    }
    if (copy.getSoapHeaderNames() != null) {
      soapHeaderNames = new ArrayList<QName>(copy.getSoapHeaderNames());
    }
    if (copy.getSoapRoleNames() != null) {
      soapRoleNames = new ArrayList<String>(copy.getSoapRoleNames());
    }
    if (copy.getPorts() != null) {
      ports = new HashSet<String>(copy.getPorts());
    }
    handlerChainInfo = copy.getHandlerChainInfo();
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }

  public Map getInitParams() {
    return initParams;
  }

  public List<QName> getSoapHeaderNames() {
    return soapHeaderNames;
  }

  public List<String> getSoapRoleNames() {
    return soapRoleNames;
  }

  /** Local names of the ports the handler is restricted to; empty for all ports. */
  public Set<String> getPorts() {
    return ports;
  }

  public HandlerChainInfo getHandlerChainInfo() {
    return handlerChainInfo;
  }
}
