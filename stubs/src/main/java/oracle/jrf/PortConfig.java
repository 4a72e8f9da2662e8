/* Stand-in for the JRF platform's port configuration: the server's own, front-end and cluster ports. */
package oracle.jrf;

/**
 * The listen ports known to the platform. Each getter returns null when the platform has no such
 * port configured.
 */
public interface PortConfig {

  Port getHttpPort();

  Port getHttpSslPort();

  /** The HTTP port that serves the given partition (null partition: the server's own port). */
  Port getHttpPort(String partitionName);

  /** The HTTPS port that serves the given partition (null partition: the server's own port). */
  Port getHttpSslPort(String partitionName);

  Port getFrontEndHttpPort();

  Port getFrontEndHttpSslPort();

  Port getClusterFrontEndHttpPort();

  Port getClusterFrontEndHttpSslPort();
}
