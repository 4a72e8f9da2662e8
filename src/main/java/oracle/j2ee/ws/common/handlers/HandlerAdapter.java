package oracle.j2ee.ws.common.handlers;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * One configured handler of a handler chain: its name and class, init parameters, the SOAP
 * headers it understands, the SOAP roles it plays, the chain it was declared in and the ports it
 * applies to.
 */
public interface HandlerAdapter {

  String getName();

  String getClassName();

  /** Init parameters, name to value. */
  Map getInitParams();

  List<QName> getSoapHeaderNames();

  List<String> getSoapRoleNames();

  HandlerChainInfo getHandlerChainInfo();

  /** Local names of the ports the handler is restricted to; empty for all ports. */
  Set<String> getPorts();
}
