/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

/**
 * A document could not be parsed: the error and where in the document it was found.
 */
public class XMLParseException extends SAXParseException {
  private static final long serialVersionUID = 1L;

  public XMLParseException(SAXParseException cause) {
    super(cause.getMessage(), cause.getPublicId(), cause.getSystemId(), cause.getLineNumber(),
        cause.getColumnNumber(), cause);
  }
}
