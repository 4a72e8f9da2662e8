/* Stand-in for the JMX framework annotations: read to build the MBean descriptors. */
package oracle.as.jmx.framework.annotations;

/**
 * Kinds of JSR-77 statistics that an attribute marked with {@link Statistic} returns.
 */
public enum StatisticType {
  CountStatistic,
  RangeStatistic,
  TimeStatistic
}
