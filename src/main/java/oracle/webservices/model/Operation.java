package oracle.webservices.model;

/**
 * An operation of a WSDL port in a model.
 */
public interface Operation {

  /** Returns the operation name. */
  String getOperationName();

  /** Returns the input message of the operation. */
  Message getInputMessage();
}
