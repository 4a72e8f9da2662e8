/* Stand-in for the JMX framework services: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework.services;

import java.util.Locale;

import javax.management.ObjectName;

/**
 * JMX services the framework hands an MBean through an {@code @Inject} setter.
 */
public interface JMXSupport {
  /**
   * Turns a name local to the application into the name the MBean has in the server's MBean
   * namespace.
   */
  ObjectName translateObjectNameToGlobalNameSpace(ObjectName localName);

  /** The locale in which the MBean's texts are given. */
  Locale getLocale();
}
