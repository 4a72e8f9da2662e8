/* Stand-in for the JMX framework statistics: JSR-77 statistic values that MBean getters return. */
package oracle.as.jmx.framework.statistics;

import javax.management.j2ee.statistics.TimeStatistic;

/**
 * A JSR-77 time statistic: how many timed executions there were and their maximum, minimum and
 * total time.
 */
public class TimeStatisticImpl extends StatisticImpl implements TimeStatistic {
  private static final long serialVersionUID = 1L;

  private final long count;
  private final long maxTime;
  private final long minTime;
  private final long totalTime;

  /**
   * The values come in the order count, maximum, minimum, total.
   */
  public TimeStatisticImpl(String name, String unit, String description, long startTime,
      long lastSampleTime, long count, long maxTime, long minTime, long totalTime) {
    super(name, unit, description, startTime, lastSampleTime);
    this.count = count;
    this.maxTime = maxTime;
    this.minTime = minTime;
    this.totalTime = totalTime;
  }

  @Override
  public long getCount() {
    return count;
  }

  @Override
  public long getMaxTime() {
    return maxTime;
  }

  @Override
  public long getMinTime() {
    return minTime;
  }

  @Override
  public long getTotalTime() {
    return totalTime;
  }

  @Override
  public String toString() {
    return super.toString() + " count=" + count + " max=" + maxTime + " min=" + minTime
        + " total=" + totalTime;
  }
}
