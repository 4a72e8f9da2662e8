package oracle.j2ee.ws.mdds;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.webservices.mdds.ComplexPrototype;

/**
 * The shape of a complex value: its fields in order, each with the qualified name of the element
 * that carries it.
 */
public class ComplexPrototypeImpl implements ComplexPrototype {

  private final List<String> names = new ArrayList<String>();
  private final List<QName> elementNames = new ArrayList<QName>();

  public void addField(String name, QName elementName) {
    names.add(name);
    elementNames.add(elementName);
  }

  public String[] getFieldNames() {
    return names.toArray(new String[0]);
  }

  /** The element name of the field, or an unqualified one for an unknown field. */
  public QName getFieldElementName(String field) {
    int i = names.indexOf(field);
    return i < 0 ? new QName(field) : elementNames.get(i);
  }
}
