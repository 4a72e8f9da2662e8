package oracle.j2ee.ws.common.mgmt.interceptors;

import java.util.Properties;
import java.util.TreeSet;

import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.webservices.management.ConfigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer for interceptors whose configuration is a flat list of name/value pairs. The object
 * form is a {@link Properties}; the DOM form is an element named after the interceptor holding one
 * {@code <property name="..." value="..."/>} child per entry.
 */
public class PropertiesConfigSerializer implements ConfigSerializer {

  private static final String PROPERTY = "property";
  private static final String NAME = "name";
  private static final String VALUE = "value";

  private final String elementName;

  /**
   * @param elementName local name of the configuration element, normally the interceptor name
   */
  public PropertiesConfigSerializer(String elementName) {
    this.elementName = elementName;
  }

  /** An empty property set. */
  public Object getDefaultConfig() {
    return new Properties();
  }

  public Element convertObjectsToDom(Document document, Object config) throws ConfigException {
    if (config != null && !(config instanceof Properties)) {
      throw new ConfigException("Configuration of " + elementName + " must be a java.util.Properties, not "
                                + config.getClass().getName());
    }
    Element root = document.createElement(elementName);
    if (config != null) {
      Properties props = (Properties) config;
      // Sorted, so the same properties always give the same text.
      for (String key : new TreeSet<String>(props.stringPropertyNames())) {
        Element property = document.createElement(PROPERTY);
        property.setAttribute(NAME, key);
        property.setAttribute(VALUE, props.getProperty(key));
        root.appendChild(property);
      }
    }
    return root;
  }

  /**
   * With validate set, the element must be named after the interceptor and may hold only
   * property elements that carry a name.
   */
  public Object convertDomToObjects(Element element, boolean validate) throws ConfigException {
    Properties props = new Properties();
    if (element == null) {
      return props;
    }
    if (validate && !elementName.equals(localName(element))) {
      throw new ConfigException("Expected configuration element " + elementName + " but found "
                                + localName(element));
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element child = (Element) n;
      String name = child.getAttribute(NAME);
      if (!PROPERTY.equals(localName(child)) || name.length() == 0) {
        if (validate) {
          throw new ConfigException("Invalid entry " + localName(child) + " in configuration of "
                                    + elementName);
        }
        continue;
      }
      String value = child.hasAttribute(VALUE) ? child.getAttribute(VALUE) : child.getTextContent();
      props.setProperty(name, value == null ? "" : value);
    }
    return props;
  }

  private static String localName(Node node) {
    return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
  }
}
