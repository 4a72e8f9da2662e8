package oracle.webservices;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;

/**
 * Supplied by a provider application to decide, per request path, how its dynamic endpoints are
 * processed and exposed.
 */
public interface ServiceInvocationInfo {

  /** Returns the WSDL of the endpoint at the path, or null. */
  Definition getDefinition(String pathInfo);

  /** Returns whether the endpoint at the path processes SOAP requests. */
  boolean isSoapSupported(String pathInfo);

  /** Returns whether the request is to be processed as SOAP. */
  boolean isSoapSupported(HttpServletRequest request);

  /** Returns whether the endpoint at the path accepts plain-XML (REST) requests. */
  boolean isRestSupported(String pathInfo);

  /** Returns whether the GET request is a REST invocation. */
  boolean isRestGetRequest(HttpServletRequest request);

  /** Returns the name of the operation a REST request invokes. */
  String getOperationName(HttpServletRequest request);

  /** Returns whether MTOM is on for the endpoint at the path. */
  boolean isMtomSupported(String pathInfo);

  /** Returns whether WS-MetadataExchange is on for the endpoint at the path. */
  boolean isMexEnabled(String pathInfo);

  /** Returns whether the test page of the endpoint at the path is exposed. */
  boolean isTestpageEnabled(String pathInfo);

  /** Returns whether the WSDL of the endpoint at the path is exposed. */
  boolean isWsdlEnabled(String pathInfo);

  /** Returns whether requests to the endpoint at the path are schema-validated. */
  boolean isSchemaValidateInput(String pathInfo);

  /** Returns whether CDATA sections are converted to text for the endpoint at the path. */
  boolean isConvertCDATA(String pathInfo);

  /** Returns the largest accepted request size in bytes, -1 for no limit. */
  long getMaxRequestSize(String pathInfo);

  /** Returns the name of the logging level of the endpoint at the path, or null. */
  String getLoggingLevel(String pathInfo);

  /** Returns the configuration properties of the endpoint at the path, or null. */
  Properties getConfigurationProperties(String pathInfo);
}
