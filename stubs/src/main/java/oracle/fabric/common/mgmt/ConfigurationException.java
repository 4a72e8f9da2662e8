/* Stand-in for the fabric configuration exception: the interceptor configuration could not be read. */
package oracle.fabric.common.mgmt;

/**
 * The configuration of interceptors or chains is missing or wrong.
 */
public class ConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigurationException(String message) {
    super(message);
  }
}
