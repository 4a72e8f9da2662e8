/* Stand-in for the JMX framework services: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework.services;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Merges a stored, user-updated copy of an application configuration file with the copy just
 * deployed in the archive; used by {@link ConfigurationAccess}.
 */
public interface ConfigMerger {
  /**
   * Writes the merge of the two configurations to mergedConfiguration. Either input may be null.
   */
  void mergeConfig(InputStream userUpdatedConfig, InputStream newlyDeployConfig,
      OutputStream mergedConfiguration) throws Exception;
}
