/* Stand-in for the WebLogic application lifecycle listener: the base class the server calls as an application starts. */
package weblogic.application;

/**
 * Base class of listeners the server notifies about an application's lifecycle. Subclasses
 * override the steps they care about; the base class does nothing.
 */
public abstract class ApplicationLifecycleListener {

  /** Called after the application has started. */
  public void postStart(ApplicationLifecycleEvent evt) {
  }
}
