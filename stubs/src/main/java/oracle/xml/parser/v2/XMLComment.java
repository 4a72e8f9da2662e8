/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.Comment;

/**
 * A comment of a parsed document (wraps a JDK DOM comment).
 */
final class XMLComment extends XMLCharData implements Comment {
  XMLComment(Comment comment) {
    super(comment);
  }
}
