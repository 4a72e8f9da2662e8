/* Stand-in for the JRF platform's listen-port description: the URL prefix and partition path of one port. */
package oracle.jrf;

/**
 * One network port on which the server listens.
 */
public interface Port {

  /** The base URL of the port, as "scheme://host:port", without a trailing slash. */
  String getURLString();

  /** The URI path prefix of a partition reached through this port, or null when there is none. */
  String getPath();
}
