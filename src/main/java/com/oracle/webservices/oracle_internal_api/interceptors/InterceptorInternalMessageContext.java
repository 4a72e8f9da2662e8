package com.oracle.webservices.oracle_internal_api.interceptors;

import java.util.Map;

import oracle.j2ee.ws.common.management.DatabindingStatisticsCollector;
import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;

/**
 * The message context that carries a request through the server runtime and its interceptors:
 * the JAX-RPC SOAP message context (message, properties, roles) plus the failure flag, a live
 * view of the properties and the data-binding statistics collector.
 */
public interface InterceptorInternalMessageContext
    extends javax.xml.rpc.handler.soap.SOAPMessageContext, InterceptorMessageContext {

  /** Returns whether processing the request failed and the message holds a fault. */
  boolean isFailure();

  /** Returns the properties by name; changes to the map change the context. */
  Map<String, Object> getProperties();

  /** Sets the collector of the data-binding statistics of the request. */
  void setStatisticsCollector(DatabindingStatisticsCollector collector);
}
