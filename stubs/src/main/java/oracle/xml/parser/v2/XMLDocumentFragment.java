/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.DocumentFragment;

/**
 * A document fragment of a parsed document (wraps a JDK DOM fragment), so that wrapped nodes can
 * be appended to it.
 */
final class XMLDocumentFragment extends XMLNode implements DocumentFragment {
  XMLDocumentFragment(DocumentFragment fragment) {
    super(fragment);
  }
}
