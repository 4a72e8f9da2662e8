package oracle.webservices.model;

/**
 * A message of an operation in a model; binding-specific descriptions of the message (such as
 * its SOAP or HTTP message prototype) are kept as extensions by type.
 */
public interface Message {

  /** Returns the extension of the given type (such as MessagePrototype.EXTENSION_TYPE), or null. */
  Object getExtension(String extensionType);
}
