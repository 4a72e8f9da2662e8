/* Stand-in for the JMX framework: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework;

/**
 * The JSR-77 states of a state-manageable MBean, with their numeric "state" attribute values and
 * the notification types sent on entering them.
 */
public enum StateManagement {
  Starting(0, "j2ee.state.starting"),
  Running(1, "j2ee.state.running"),
  Stopping(2, "j2ee.state.stopping"),
  Stopped(3, "j2ee.state.stopped"),
  Failed(4, "j2ee.state.failed");

  private final int value;
  private final String notificationType;

  StateManagement(int value, String notificationType) {
    this.value = value;
    this.notificationType = notificationType;
  }

  /** The JSR-77 numeric value of this state. */
  public int value() {
    return value;
  }

  /** The JSR-77 notification type announcing this state. */
  public String notificationType() {
    return notificationType;
  }
}
