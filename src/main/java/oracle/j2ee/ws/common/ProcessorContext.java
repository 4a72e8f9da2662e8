package oracle.j2ee.ws.common;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import oracle.j2ee.ws.common.soap.message.InterceptorInternalMessageContextImpl;

/**
 * State of one request as it passes through a web service processor: the message context holding
 * request and response messages, the processing status (one of the constants below, mapped to an
 * HTTP status by the servlet), the transport contextualizer and request details.
 */
public class ProcessorContext {

  /** Normal response. */
  public static final int OK = 0;
  /** No response message (one-way or reply sent elsewhere): HTTP 202. */
  public static final int PARTIALRESPONSE = 1;
  /** Fault response: HTTP 500. */
  public static final int SYSTEMERROR = 2;
  /** No endpoint for the request: HTTP 404. */
  public static final int ENDPOINTNOTFOUND = 3;
  /** Request could not be read: HTTP 400. */
  public static final int BADREQUEST = 4;
  /** Endpoint disabled or not running: HTTP 500. */
  public static final int EXCEPTION = 5;
  /** Unsupported content type: HTTP 415. */
  public static final int BADCONTENTTYPE = 6;
  /** Authentication required or failed: HTTP 401. */
  public static final int AUTHENTICATION_FAILED = 7;
  /** Authenticated but not allowed: HTTP 403. */
  public static final int NOT_AUTHORIZED = 8;

  private final InterceptorInternalMessageContext messageContext =
    new InterceptorInternalMessageContextImpl();
  private int status = OK;
  private WebServiceContextualizer contextualizer;
  private String urlPattern;
  private String endpointURL;
  private String requestURI;
  private String userPrincipalName;

  public InterceptorInternalMessageContext getMessageContext() {
    return messageContext;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public WebServiceContextualizer getContextualizer() {
    return contextualizer;
  }

  public void setContextualizer(WebServiceContextualizer contextualizer) {
    this.contextualizer = contextualizer;
  }

  public String getURLPattern() {
    return urlPattern;
  }

  public void setURLPattern(String urlPattern) {
    this.urlPattern = urlPattern;
  }

  public String getEndpointURL() {
    return endpointURL;
  }

  public void setEndpointURL(String endpointURL) {
    this.endpointURL = endpointURL;
  }

  public String getRequestURI() {
    return requestURI;
  }

  public void setRequestURI(String requestURI) {
    this.requestURI = requestURI;
  }

  public String getUserPrincipalName() {
    return userPrincipalName;
  }

  public void setUserPrincipalName(String userPrincipalName) {
    this.userPrincipalName = userPrincipalName;
  }
}
