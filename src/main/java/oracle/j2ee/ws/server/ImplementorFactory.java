package oracle.j2ee.ws.server;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Creates the implementor (tie plus target) of a JAX-RPC endpoint for one implementor type.
 */
public interface ImplementorFactory {
  J2EEImplementor createImplementor(Object context, WebServiceEndpoint wep);
}
