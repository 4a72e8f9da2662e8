/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.framework;

/**
 * The application on whose behalf diagnostics are taken: the application whose class loader is
 * the context class loader of the thread that created the framework.
 */
public class ApplicationContext {
  private final String applicationName;

  ApplicationContext(ClassLoader loader) {
    String name = loader == null ? null : loader.getName();
    applicationName = name != null ? name
        : "app@" + Integer.toHexString(System.identityHashCode(loader));
  }

  /**
   * The application's name: its class loader's name, or an id of the class loader when it has no
   * name.
   */
  public String getApplicationName() {
    return applicationName;
  }
}
