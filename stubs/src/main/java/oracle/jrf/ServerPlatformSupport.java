/* Stand-in for the JRF platform query: answers which server platform hosts the code, and its application, ports and partition. */
package oracle.jrf;

/**
 * Questions the code asks about the server platform it runs on.
 */
public interface ServerPlatformSupport {

  /**
   * The platform's name. It selects the platform-adapter configuration, named
   * "platform-adapters-&lt;name&gt;.properties".
   */
  String getPlatformName() throws PortabilityLayerException;

  boolean isWebLogic() throws PortabilityLayerException;

  /** True on a platform where hosting web services is not allowed. */
  boolean isRestricted() throws PortabilityLayerException;

  /** The administrative domain of the server, or null when the platform has none. */
  String getDomainName() throws PortabilityLayerException;

  /** The partition the calling code runs in, or null when it runs outside partitions. */
  String getPartitionName() throws PortabilityLayerException;

  Application getApplication() throws PortabilityLayerException;

  PortConfig getPortConfig() throws PortabilityLayerException;
}
