/* Stand-in for the JMX framework utilities: binds a configuration file to its config MBean. */
package oracle.as.jmx.framework.util;

/**
 * Receives the configuration object read for a config MBean, each time it is (re)loaded.
 */
public interface ConfigObjectUptake {
  void setConfigObject(Object configObject);
}
