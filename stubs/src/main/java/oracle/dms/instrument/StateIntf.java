/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * A sensor holding a value that is updated from time to time, with the count, minimum and
 * maximum of its updates.
 */
public interface StateIntf {
  /** Metric: the current value. */
  int VALUE = 1;
  /** Metric: number of updates. */
  int COUNT = 2;
  /** Metric: smallest value set. */
  int MIN_VALUE = 4;
  /** Metric: largest value set. */
  int MAX_VALUE = 8;
  /** Metric: average of the values set. */
  int AVG_VALUE = 16;

  void update(long value);

  /** Turns on the metrics in the mask (an OR of the metric constants). */
  void deriveMetric(int metrics);

  /** The value (a Long) of one metric, or null when that metric is not derived. */
  Object getValue(int metric);

  /** Detaches the sensor from its noun. */
  void destroy();
}
