/* Stand-in for the JMX framework: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;

import oracle.as.jmx.framework.services.EventBroadcaster;
import oracle.as.jmx.framework.services.JMXSupport;

/**
 * Runs the JSR-77 state machine of one MBean around the component's own start and stop work:
 * every state change is recorded and announced as a "j2ee.state.*" notification whose message is
 * read from the given resource bundle.
 */
public class InternalStateManagementLightSupport implements InternalStateManagementFull {
  private final InternalStateManagementLight functionality;
  private final EventBroadcaster broadcaster;
  private final JMXSupport jmxSupport;
  private final Object source;
  private final String bundleBaseName;
  private final String startingKey;
  private final String runningKey;
  private final String stoppingKey;
  private final String stoppedKey;
  private final String failedKey;
  private final AtomicLong sequence = new AtomicLong();
  private volatile StateManagement state;
  private volatile long startTime;

  /**
   * @param functionality the component's own start and stop work
   * @param broadcaster where state notifications go; none are sent when null
   * @param jmxSupport gives the locale of notification messages; the default locale when null
   * @param source the source of the notifications
   * @param initialState the {@link StateManagement#value()} to start in
   * @param startTime the initial start time, -1 when never started
   * @param bundleBaseName the bundle holding the notification messages
   * @param startingKey message key for entering the starting state
   * @param runningKey message key for entering the running state
   * @param stoppingKey message key for entering the stopping state
   * @param stoppedKey message key for entering the stopped state
   * @param failedKey message key for entering the failed state
   */
  public InternalStateManagementLightSupport(InternalStateManagementLight functionality,
      EventBroadcaster broadcaster, JMXSupport jmxSupport, Object source, int initialState,
      long startTime, String bundleBaseName, String startingKey, String runningKey,
      String stoppingKey, String stoppedKey, String failedKey) {
    this.functionality = functionality;
    this.broadcaster = broadcaster;
    this.jmxSupport = jmxSupport;
    this.source = source;
    this.state = forValue(initialState);
    this.startTime = startTime;
    this.bundleBaseName = bundleBaseName;
    this.startingKey = startingKey;
    this.runningKey = runningKey;
    this.stoppingKey = stoppingKey;
    this.stoppedKey = stoppedKey;
    this.failedKey = failedKey;
  }

  @Override
  public int getState() {
    return state.value();
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  @Override
  public synchronized void start() throws IllegalStateException {
    startWith(functionality::start);
  }

  @Override
  public synchronized void startRecursive() throws IllegalStateException {
    startWith(functionality::startRecursive);
  }

  /** Runs the start action through the Starting state to Running, or to Failed when it throws. */
  private void startWith(Runnable action) {
    enter(StateManagement.Starting, startingKey);
    try {
      action.run();
    } catch (RuntimeException e) {
      enter(StateManagement.Failed, failedKey);
      throw e;
    }
    startTime = System.currentTimeMillis();
    enter(StateManagement.Running, runningKey);
  }

  @Override
  public synchronized void stop() throws IllegalStateException {
    enter(StateManagement.Stopping, stoppingKey);
    try {
      functionality.stop();
    } catch (RuntimeException e) {
      enter(StateManagement.Failed, failedKey);
      throw e;
    }
    enter(StateManagement.Stopped, stoppedKey);
  }

  private void enter(StateManagement newState, String messageKey) {
    state = newState;
    if (broadcaster != null) {
      broadcaster.sendNotification(new Notification(newState.notificationType(), source,
          sequence.incrementAndGet(), System.currentTimeMillis(), message(messageKey)));
    }
  }

  private String message(String key) {
    Locale locale = jmxSupport != null ? jmxSupport.getLocale() : Locale.getDefault();
    try {
      return ResourceBundle.getBundle(bundleBaseName, locale, source.getClass().getClassLoader())
          .getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  private static StateManagement forValue(int value) {
    for (StateManagement s : StateManagement.values()) {
      if (s.value() == value) {
        return s;
      }
    }
    throw new IllegalArgumentException("Unknown JSR-77 state " + value);
  }
}
