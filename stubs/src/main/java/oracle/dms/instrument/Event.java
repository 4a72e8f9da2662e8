/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * Event sensor: counts occurrences.
 */
class Event extends Sensor implements EventIntf {
  private long count;

  Event(NounIntf noun, String name, String description) {
    super(noun, name, description);
  }

  @Override
  public synchronized void occurred() {
    count++;
  }

  @Override
  synchronized Long value(int metric) {
    return metric == COUNT ? Long.valueOf(count) : null;
  }

  @Override
  public synchronized String toString() {
    return super.toString() + ": count=" + count;
  }
}
