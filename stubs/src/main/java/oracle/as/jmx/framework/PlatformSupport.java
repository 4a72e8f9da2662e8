/* Stand-in for the JMX framework: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework;

/**
 * Facts about the application server platform that hosts the MBeans, as found by
 * {@link PortableMBeanFactory#getEnvironmentPlatformSupport()}.
 */
public class PlatformSupport {
  private final String serverName;

  public PlatformSupport(String serverName) {
    this.serverName = serverName;
  }

  /** The name of the server this JVM runs. */
  public String getServerName() {
    return serverName;
  }
}
