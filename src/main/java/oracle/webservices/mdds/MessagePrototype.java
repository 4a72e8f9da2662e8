package oracle.webservices.mdds;

/**
 * Describes how the SOAP message of an operation is built from its parts.
 */
public interface MessagePrototype {

  /** Type under which a message keeps its SOAP message prototype as an extension. */
  String EXTENSION_TYPE = "oracle.webservices.mdds.MessagePrototype";

  /** Returns whether the message is document/literal wrapped: one part wrapping the parameters. */
  boolean isDocLitWrapped();

  /** Returns the name of the part at the index. */
  String getPartName(int index);

  /** Returns the prototype of the wrapped parameters, for a document/literal wrapped message. */
  ComplexPrototype getWrappedParams();
}
