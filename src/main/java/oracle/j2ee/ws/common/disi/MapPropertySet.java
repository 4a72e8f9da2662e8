package oracle.j2ee.ws.common.disi;

import java.util.HashMap;
import java.util.Map;

import com.sun.xml.ws.api.PropertySet;

/**
 * A packet satellite carrying a map of properties (the runtime's message context properties)
 * through the tubeline. Every key is supported; values live in the map.
 */
public class MapPropertySet extends PropertySet {
  private static final com.oracle.webservices.api.message.BasePropertySet.PropertyMap MODEL =
      parse(MapPropertySet.class);
  private final Map<String, Object> properties;

  public MapPropertySet(Map<String, Object> properties) {
    this.properties = properties != null ? properties : new HashMap<String, Object>();
  }

  /** The live map of properties. */
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  protected com.oracle.webservices.api.message.BasePropertySet.PropertyMap getPropertyMap() {
    return MODEL;
  }

  @Override
  public boolean supports(Object key) {
    return key instanceof String;
  }

  @Override
  public Object get(Object key) {
    return properties.get(key);
  }

  @Override
  public Object put(String key, Object value) {
    return properties.put(key, value);
  }

  @Override
  public Object remove(Object key) {
    return properties.remove(key);
  }
}
