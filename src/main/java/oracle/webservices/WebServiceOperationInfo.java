package oracle.webservices;

import javax.xml.namespace.QName;

/**
 * An operation of a deployed web service endpoint.
 */
public interface WebServiceOperationInfo {

  /** Returns the endpoint the operation belongs to. */
  WebServiceEndpointInfo getEndpointInfo();

  /** Returns the qualified name of the operation. */
  QName getOperationName();

  /** Returns the name of the input message, or null. */
  String getInputName();

  /** Returns the name of the output message, or null. */
  String getOutputName();

  /** Returns the use (literal or encoded) of the operation's messages, or null. */
  String getUse();
}
