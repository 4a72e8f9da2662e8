package oracle.j2ee.ws.server.provider;

import java.util.Iterator;
import java.util.Properties;

/**
 * Named string properties of a provider description or port, as given in
 * oracle-webservices.xml or set while the port is configured.
 */
public class PropertiesContainer {

  protected Properties properties = new Properties();

  public String getProperty(String name) {
    return properties.getProperty(name);
  }

  /**
   * Sets the property; a null value removes it.
   */
  public void setProperty(String name, String value) {
    if (value == null) {
      properties.remove(name);
    } else {
      properties.setProperty(name, value);
    }
  }

  public Iterator<Object> getPropertyNames() {
    return properties.keySet().iterator();
  }
}
