package com.oracle.webservices.impl.oc4j.deployment;

import javax.xml.namespace.QName;

/**
 * Where a handler chain applies: to all ports, to the ports or services whose name matches a
 * pattern, or to the listed protocol bindings.
 */
public interface HandlerChainInfo {

  /** What the search pattern or binding list is matched against. */
  enum TARGET {
    ALL,
    PORT,
    SERVICE,
    PROTOCOL
  }

  /** Returns the space-separated protocol binding ids, for target PROTOCOL. */
  String getBindingIDList();

  /** Returns the port or service name pattern, for targets PORT and SERVICE. */
  QName getSearchPattern();

  /** Returns what the chain is matched against. */
  TARGET getTarget();
}
