/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

/**
 * An XSL transformation of a document failed.
 */
public class XSLException extends Exception {
  private static final long serialVersionUID = 1L;

  public XSLException(String message, Throwable cause) {
    super(message, cause);
  }
}
