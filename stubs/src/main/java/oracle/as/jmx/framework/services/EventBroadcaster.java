/* Stand-in for the JMX framework services: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework.services;

import javax.management.Notification;

/**
 * Sends JMX notifications on behalf of one registered MBean; injected into it through an
 * {@code @Inject} setter.
 */
public interface EventBroadcaster {
  void sendNotification(Notification notification);
}
