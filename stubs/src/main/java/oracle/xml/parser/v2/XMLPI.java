/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.ProcessingInstruction;

/**
 * A processing instruction of a parsed document (wraps a JDK DOM processing instruction).
 */
final class XMLPI extends XMLNode implements ProcessingInstruction {
  XMLPI(ProcessingInstruction pi) {
    super(pi);
  }

  private ProcessingInstruction pi() {
    return (ProcessingInstruction) node;
  }

  @Override
  public String getTarget() {
    return pi().getTarget();
  }

  @Override
  public String getData() {
    return pi().getData();
  }

  @Override
  public void setData(String data) {
    pi().setData(data);
  }
}
