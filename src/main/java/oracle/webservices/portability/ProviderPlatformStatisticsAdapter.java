package oracle.webservices.portability;

import javax.xml.namespace.QName;

import oracle.webservices.WebServiceEndpointInfo;

/**
 * Records the request, operation and message-size statistics of provider endpoints with the host
 * platform's monitoring.
 */
public interface ProviderPlatformStatisticsAdapter {

  /** Records the start of a request; returns the token to pass when it stops or aborts. */
  long recordRequestStart(WebServiceEndpointInfo endpoint, long statsToken) throws Exception;

  /** Records the end of a request. */
  void recordRequestStop(WebServiceEndpointInfo endpoint, long statsToken);

  /** Records a failed request. */
  void recordRequestAbort(WebServiceEndpointInfo endpoint, long statsToken);

  /** Records the size of a request. */
  void recordRequestSize(WebServiceEndpointInfo endpoint, QName operation, long requestSize);

  /** Records the size of a response. */
  void recordResponseSize(WebServiceEndpointInfo endpoint, QName operation, long responseSize);

  /** Records the start of an operation; returns the token to pass when it stops or aborts. */
  long recordOperationStart(WebServiceEndpointInfo endpoint, QName operationName, long statsToken);

  /** Records the end of an operation. */
  void recordOperationStop(WebServiceEndpointInfo endpoint, QName operationName, long statsToken);

  /** Records a failed operation. */
  void recordOperationAbort(WebServiceEndpointInfo endpoint, QName operationName, long statsToken);
}
