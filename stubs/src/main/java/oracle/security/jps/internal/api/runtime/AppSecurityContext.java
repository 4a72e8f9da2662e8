/* Stand-in for the OPSS internal application security context: the application (policy context) ID of the current thread. */
package oracle.security.jps.internal.api.runtime;

/**
 * Holds, per thread, the ID of the application whose security policy applies.
 */
public final class AppSecurityContext {

  private static final ThreadLocal<String> APPLICATION_ID = new ThreadLocal<String>();

  private AppSecurityContext() {
  }

  /** The application ID set on this thread, or null. */
  public static String getApplicationID() {
    return APPLICATION_ID.get();
  }

  public static void setApplicationID(String applicationID) {
    APPLICATION_ID.set(applicationID);
  }
}
