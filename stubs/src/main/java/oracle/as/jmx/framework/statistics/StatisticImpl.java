/* Stand-in for the JMX framework statistics: JSR-77 statistic values that MBean getters return. */
package oracle.as.jmx.framework.statistics;

import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;

/**
 * A JSR-77 statistic snapshot: name, unit, description and the sampling period it covers.
 */
public abstract class StatisticImpl implements Statistic, Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;
  private final String unit;
  private final String description;
  private final long startTime;
  private final long lastSampleTime;

  protected StatisticImpl(String name, String unit, String description, long startTime,
      long lastSampleTime) {
    this.name = name;
    this.unit = unit;
    this.description = description;
    this.startTime = startTime;
    this.lastSampleTime = lastSampleTime;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getUnit() {
    return unit;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  @Override
  public long getLastSampleTime() {
    return lastSampleTime;
  }

  @Override
  public String toString() {
    return name + "[unit=" + unit + ", startTime=" + startTime + ", lastSampleTime="
        + lastSampleTime + "]";
  }
}
