/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * State sensor: keeps the last value set and the count, minimum, maximum and sum of the updates.
 */
class State extends Sensor implements StateIntf {
  private final String unit;
  private long value;
  private long count;
  private long min;
  private long max;
  private long sum;

  State(NounIntf noun, String name, String unit, String description) {
    super(noun, name, description);
    this.unit = unit;
  }

  @Override
  public synchronized void update(long newValue) {
    value = newValue;
    min = count == 0 ? newValue : Math.min(min, newValue);
    max = count == 0 ? newValue : Math.max(max, newValue);
    sum += newValue;
    count++;
  }

  @Override
  synchronized Long value(int metric) {
    switch (metric) {
      case VALUE:
        return value;
      case COUNT:
        return count;
      case MIN_VALUE:
        return min;
      case MAX_VALUE:
        return max;
      case AVG_VALUE:
        return count == 0 ? 0 : sum / count;
      default:
        return null;
    }
  }

  @Override
  public synchronized String toString() {
    return super.toString() + ": value=" + value + " " + unit + " count=" + count + " min=" + min
        + " max=" + max;
  }
}
