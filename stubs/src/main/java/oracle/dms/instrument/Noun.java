/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A noun of the JVM-wide monitoring tree, found by its name, holding the sensors created on it.
 */
public class Noun implements NounIntf {
  private static final Map<String, Noun> NOUNS = new ConcurrentHashMap<>();

  private final String name;
  private final String type;
  private final List<Sensor> sensors = new CopyOnWriteArrayList<>();

  private Noun(String name, String type) {
    this.name = name;
    this.type = type;
  }

  /**
   * Returns the noun of that name, creating it with the given type when there is none yet.
   */
  public static Noun create(String name, String type) {
    return NOUNS.computeIfAbsent(name, n -> new Noun(n, type));
  }

  /**
   * Returns the noun of that name when its type is registered with the given segregation, else
   * null.
   */
  public static Noun get(String name, SegregationType segregation) {
    Noun noun = NOUNS.get(name);
    return noun != null
        && DMSConsole.getConsole().getNounTypeManager().isSegregated(noun.type, segregation)
        ? noun : null;
  }

  void attach(Sensor sensor) {
    sensors.add(sensor);
  }

  void detach(Sensor sensor) {
    sensors.remove(sensor);
  }

  @Override
  public void destroy() {
    NOUNS.remove(name, this);
    sensors.clear();
  }

  /** The noun's name, type and the current readings of its sensors. */
  @Override
  public String toString() {
    return name + " [" + type + "] " + sensors;
  }
}
