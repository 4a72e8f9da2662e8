/* Stand-in for the JMX framework: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework;

/**
 * The component's own start and stop work, called by {@link InternalStateManagementLightSupport}
 * around the state changes it manages.
 */
public interface InternalStateManagementLight {
  void start() throws IllegalStateException;

  void startRecursive() throws IllegalStateException;

  void stop() throws IllegalStateException;
}
