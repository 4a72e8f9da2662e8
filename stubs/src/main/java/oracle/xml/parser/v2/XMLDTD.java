/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

/**
 * The document type declaration of a parsed document (wraps a JDK DOM document type).
 */
final class XMLDTD extends XMLNode implements DocumentType {
  XMLDTD(DocumentType doctype) {
    super(doctype);
  }

  private DocumentType doctype() {
    return (DocumentType) node;
  }

  @Override
  public String getName() {
    return doctype().getName();
  }

  @Override
  public NamedNodeMap getEntities() {
    return doctype().getEntities();
  }

  @Override
  public NamedNodeMap getNotations() {
    return doctype().getNotations();
  }

  @Override
  public String getPublicId() {
    return doctype().getPublicId();
  }

  @Override
  public String getSystemId() {
    return doctype().getSystemId();
  }

  @Override
  public String getInternalSubset() {
    return doctype().getInternalSubset();
  }
}
