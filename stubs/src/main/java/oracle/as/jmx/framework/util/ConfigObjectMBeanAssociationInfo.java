/* Stand-in for the JMX framework utilities: binds a configuration file to its config MBean. */
package oracle.as.jmx.framework.util;

import javax.management.ObjectName;

/**
 * The association between a configuration file, the configuration object read from it and the
 * config MBean that manages it.
 */
public interface ConfigObjectMBeanAssociationInfo {
  /** Reads the configuration object and registers its MBean. */
  void initializeConfigObjectAndAssociatedMBean() throws Exception;

  /** Unregisters the MBean. */
  void destroyConfigObjectAndAssociatedMBean() throws Exception;

  /** The name under which the MBean is registered, null when it is not. */
  ObjectName getConfigMBeanObjectName();
}
