/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import org.w3c.dom.CharacterData;

/**
 * Character data of a parsed document (wraps a JDK DOM text, CDATA or comment node).
 */
abstract class XMLCharData extends XMLNode implements CharacterData {
  XMLCharData(CharacterData data) {
    super(data);
  }

  private CharacterData data() {
    return (CharacterData) node;
  }

  @Override
  public String getData() {
    return data().getData();
  }

  @Override
  public void setData(String data) {
    data().setData(data);
  }

  @Override
  public int getLength() {
    return data().getLength();
  }

  @Override
  public String substringData(int offset, int count) {
    return data().substringData(offset, count);
  }

  @Override
  public void appendData(String arg) {
    data().appendData(arg);
  }

  @Override
  public void insertData(int offset, String arg) {
    data().insertData(offset, arg);
  }

  @Override
  public void deleteData(int offset, int count) {
    data().deleteData(offset, count);
  }

  @Override
  public void replaceData(int offset, int count, String arg) {
    data().replaceData(offset, count, arg);
  }
}
