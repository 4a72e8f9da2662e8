/* Stand-in for the platform's interceptor chain configuration: names a chain (such as the service chain). */
package oracle.integration.platform.common.mgmt;

/**
 * The configuration of one kind of interceptor chain.
 */
public class InterceptorChainConfiguration {

  private final String name;

  public InterceptorChainConfiguration(String name) {
    this.name = name;
  }

  /** The chain's name, for example "service". */
  public String getName() {
    return name;
  }
}
