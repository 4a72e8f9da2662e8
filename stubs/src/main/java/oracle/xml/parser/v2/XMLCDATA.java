/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.CDATASection;

/**
 * A CDATA section of a parsed document (wraps a JDK DOM CDATA section).
 */
final class XMLCDATA extends XMLText implements CDATASection {
  XMLCDATA(CDATASection cdata) {
    super(cdata);
  }
}
