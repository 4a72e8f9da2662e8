/* Stand-in for the WebLogic application lifecycle event: the event passed to lifecycle listeners. */
package weblogic.application;

/**
 * Describes one step in the lifecycle of a deployed application.
 */
public class ApplicationLifecycleEvent {
}
