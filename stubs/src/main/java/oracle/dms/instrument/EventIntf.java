/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * A sensor counting occurrences of an event.
 */
public interface EventIntf {
  /** Metric: number of occurrences. */
  int COUNT = 2;

  void occurred();

  /** Turns on the metrics in the mask (an OR of the metric constants). */
  void deriveMetric(int metrics);

  /** The value (a Long) of one metric, or null when that metric is not derived. */
  Object getValue(int metric);

  /** Detaches the sensor from its noun. */
  void destroy();
}
