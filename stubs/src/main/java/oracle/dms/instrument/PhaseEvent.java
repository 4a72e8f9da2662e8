/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * Phase event sensor: times phases in milliseconds and counts the active ones.
 */
public class PhaseEvent extends Sensor implements PhaseEventIntf {
  private long completed;
  private long totalTime;
  private long minTime;
  private long maxTime;
  private long active;
  private long maxActive;

  PhaseEvent(NounIntf noun, String name, String description) {
    super(noun, name, description);
  }

  @Override
  public synchronized long start() {
    active++;
    maxActive = Math.max(maxActive, active);
    return System.currentTimeMillis();
  }

  @Override
  public synchronized void stop(long token) {
    long duration = Math.max(0, System.currentTimeMillis() - token);
    active--;
    minTime = completed == 0 ? duration : Math.min(minTime, duration);
    maxTime = Math.max(maxTime, duration);
    totalTime += duration;
    completed++;
  }

  @Override
  public synchronized void abort(long token) {
    active--;
  }

  @Override
  synchronized Long value(int metric) {
    switch (metric) {
      case TIME:
        return totalTime;
      case COMPLETED:
        return completed;
      case MIN_TIME:
        return minTime;
      case MAX_TIME:
        return maxTime;
      case AVG_TIME:
        return completed == 0 ? 0 : totalTime / completed;
      case ACTIVE:
        return active;
      case MAX_ACTIVE:
        return maxActive;
      default:
        return null;
    }
  }

  @Override
  public synchronized String toString() {
    return super.toString() + ": completed=" + completed + " time=" + totalTime + "ms min="
        + minTime + "ms max=" + maxTime + "ms active=" + active + " maxActive=" + maxActive;
  }
}
