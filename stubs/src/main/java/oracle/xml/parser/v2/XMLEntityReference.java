/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.EntityReference;

/**
 * An entity reference of a parsed document (wraps a JDK DOM entity reference).
 */
final class XMLEntityReference extends XMLNode implements EntityReference {
  XMLEntityReference(EntityReference ref) {
    super(ref);
  }
}
