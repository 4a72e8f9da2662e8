package oracle.webservices.mdds;

/**
 * Describes how the HTTP (REST) message of an operation is built.
 */
public interface HttpMessagePrototype {

  /** Type under which a message keeps its HTTP message prototype as an extension. */
  String EXTENSION_TYPE = "oracle.webservices.mdds.HttpMessagePrototype";

  /** Returns the MIME content type of the message, such as application/x-www-form-urlencoded. */
  String getMimeContentType();
}
