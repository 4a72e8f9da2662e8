/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.Text;

/**
 * A text node of a parsed document (wraps a JDK DOM text node).
 */
class XMLText extends XMLCharData implements Text {
  XMLText(Text text) {
    super(text);
  }

  private Text text() {
    return (Text) node;
  }

  @Override
  public Text splitText(int offset) {
    return (Text) wrap(text().splitText(offset));
  }

  @Override
  public boolean isElementContentWhitespace() {
    return text().isElementContentWhitespace();
  }

  @Override
  public String getWholeText() {
    return text().getWholeText();
  }

  @Override
  public Text replaceWholeText(String content) {
    return (Text) wrap(text().replaceWholeText(content));
  }
}
