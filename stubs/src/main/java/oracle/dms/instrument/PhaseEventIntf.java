/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * A sensor timing a phase of work: each start returns a token (the start time in milliseconds),
 * and stop with that token records one completed phase.
 */
public interface PhaseEventIntf {
  /** Metric: total time of completed phases, in milliseconds. */
  int TIME = 1;
  /** Metric: number of completed phases. */
  int COMPLETED = 2;
  /** Metric: shortest completed phase, in milliseconds. */
  int MIN_TIME = 4;
  /** Metric: longest completed phase, in milliseconds. */
  int MAX_TIME = 8;
  /** Metric: average completed phase, in milliseconds. */
  int AVG_TIME = 16;
  /** Metric: phases started and not yet stopped or aborted. */
  int ACTIVE = 64;
  /** Metric: highest number of phases active at once. */
  int MAX_ACTIVE = 128;

  /** Starts a phase; the returned token is never 0. */
  long start();

  /** Ends the phase started with token and records its duration. */
  void stop(long token);

  /** Ends the phase started with token without recording it as completed. */
  void abort(long token);

  /** Turns on the metrics in the mask (an OR of the metric constants). */
  void deriveMetric(int metrics);

  /** The value (a Long) of one metric, or null when that metric is not derived. */
  Object getValue(int metric);

  /** Detaches the sensor from its noun. */
  void destroy();
}
