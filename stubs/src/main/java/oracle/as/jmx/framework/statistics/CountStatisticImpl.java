/* Stand-in for the JMX framework statistics: JSR-77 statistic values that MBean getters return. */
package oracle.as.jmx.framework.statistics;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * A JSR-77 count statistic: how many times something happened in the sampling period.
 */
public class CountStatisticImpl extends StatisticImpl implements CountStatistic {
  private static final long serialVersionUID = 1L;

  private final long count;

  public CountStatisticImpl(String name, String unit, String description, long startTime,
      long lastSampleTime, long count) {
    super(name, unit, description, startTime, lastSampleTime);
    this.count = count;
  }

  @Override
  public long getCount() {
    return count;
  }

  @Override
  public String toString() {
    return super.toString() + " count=" + count;
  }
}
