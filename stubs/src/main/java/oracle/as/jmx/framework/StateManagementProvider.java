/* Stand-in for the JMX framework: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework;

/**
 * MBean interface part of a JSR-77 state-manageable MBean: its "state" and "startTime" attributes
 * and its start, startRecursive and stop operations.
 */
public interface StateManagementProvider {
  /** The current state, a {@link StateManagement#value()}. */
  int getstate();

  /** When the MBean last entered the running state, in milliseconds since the epoch. */
  long getstartTime();

  void start() throws IllegalStateException;

  void startRecursive() throws IllegalStateException;

  void stop() throws IllegalStateException;
}
