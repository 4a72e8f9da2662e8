/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The argument values given to one run of a diagnostic dump.
 */
public class DumpArguments {
  private final Map<String, Object> values = new ConcurrentHashMap<>();

  /** Sets an argument value. */
  public void put(String name, Object value) {
    values.put(name, value);
  }

  /** The argument as a string, or defaultValue when it was not given. */
  public String getString(String name, String defaultValue) {
    Object v = values.get(name);
    return v == null ? defaultValue : v.toString();
  }

  /** The argument as a boolean, or defaultValue when it was not given. */
  public boolean getBool(String name, boolean defaultValue) {
    Object v = values.get(name);
    return v == null ? defaultValue
        : v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
  }
}
