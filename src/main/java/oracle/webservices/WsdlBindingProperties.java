package oracle.webservices;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the WSDL binding generated for a dynamic endpoint, such as the HTTP verb and the
 * input and output serialization of an HTTP binding, by name.
 */
public class WsdlBindingProperties {

  private final Map<String, String> properties = new HashMap<String, String>();

  /** Returns the named setting, or null. */
  public String getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, String value) {
    properties.put(name, value);
  }
}
