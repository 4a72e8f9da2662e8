/* Stand-in for the JMX framework statistics: JSR-77 statistic values that MBean getters return. */
package oracle.as.jmx.framework.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * A JSR-77 range statistic: the current value with its high and low water marks.
 */
public class RangeStatisticImpl extends StatisticImpl implements RangeStatistic {
  private static final long serialVersionUID = 1L;

  private final long highWaterMark;
  private final long lowWaterMark;
  private final long current;

  /**
   * The values come in the order high water mark, low water mark, current.
   */
  public RangeStatisticImpl(String name, String unit, String description, long startTime,
      long lastSampleTime, long highWaterMark, long lowWaterMark, long current) {
    super(name, unit, description, startTime, lastSampleTime);
    this.highWaterMark = highWaterMark;
    this.lowWaterMark = lowWaterMark;
    this.current = current;
  }

  @Override
  public long getHighWaterMark() {
    return highWaterMark;
  }

  @Override
  public long getLowWaterMark() {
    return lowWaterMark;
  }

  @Override
  public long getCurrent() {
    return current;
  }

  @Override
  public String toString() {
    return super.toString() + " high=" + highWaterMark + " low=" + lowWaterMark + " current="
        + current;
  }
}
