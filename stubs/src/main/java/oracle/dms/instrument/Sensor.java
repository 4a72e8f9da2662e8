/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * Common part of the sensors: the noun they belong to, their name and the metrics derived.
 */
abstract class Sensor {
  private final Noun noun;
  private final String name;
  private final String description;
  private volatile int derived;

  /**
   * @param noun the noun the sensor belongs to; may be null for a sensor outside the tree
   */
  Sensor(NounIntf noun, String name, String description) {
    this.noun = noun instanceof Noun ? (Noun) noun : null;
    this.name = name;
    this.description = description;
    if (this.noun != null) {
      this.noun.attach(this);
    }
  }

  public void deriveMetric(int metrics) {
    derived |= metrics;
  }

  public Object getValue(int metric) {
    return (derived & metric) == metric ? value(metric) : null;
  }

  /** The value of a metric, or null for one this sensor does not have. */
  abstract Long value(int metric);

  public void destroy() {
    if (noun != null) {
      noun.detach(this);
    }
  }

  @Override
  public String toString() {
    return name + " (" + description + ")";
  }
}
