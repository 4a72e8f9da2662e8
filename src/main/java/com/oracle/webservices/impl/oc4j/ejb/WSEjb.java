package com.oracle.webservices.impl.oc4j.ejb;

/**
 * Marks the home of a stateless session bean that implements a JAX-RPC web-service endpoint.
 */
public interface WSEjb {
}
