/* Stand-in for the fabric interceptor lifecycle event: tells an interceptor that its chain changed state. */
package oracle.fabric.common;

/**
 * A change in the lifecycle of an interceptor chain.
 */
public class LifecycleEvent {
}
