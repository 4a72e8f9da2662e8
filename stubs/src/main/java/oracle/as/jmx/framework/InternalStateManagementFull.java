/* Stand-in for the JMX framework: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework;

/**
 * Complete JSR-77 state management of one MBean: state, start time and the state-changing
 * operations.
 */
public interface InternalStateManagementFull {
  /** The current state, a {@link StateManagement#value()}. */
  int getState();

  /** When the running state was last entered, in milliseconds since the epoch, or -1. */
  long getStartTime();

  void start() throws IllegalStateException;

  void startRecursive() throws IllegalStateException;

  void stop() throws IllegalStateException;
}
