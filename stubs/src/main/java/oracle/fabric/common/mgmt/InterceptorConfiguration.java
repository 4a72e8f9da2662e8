/* Stand-in for the fabric interceptor configuration: the settings an interceptor was configured with. */
package oracle.fabric.common.mgmt;

/**
 * How one interceptor of a chain is configured. Interceptors only keep and hand back the
 * object they were given.
 */
public class InterceptorConfiguration {
}
