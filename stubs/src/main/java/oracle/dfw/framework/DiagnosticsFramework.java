/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.framework;

import oracle.dfw.dump.DumpManager;
import oracle.dfw.incident.DiagnosticsDataExtractor;
import oracle.dfw.incident.IncidentManager;

/**
 * Entry point of the diagnostics framework for one application: its application context and the
 * JVM-wide dump manager, incident creator and incident manager.
 */
public class DiagnosticsFramework {
  private final ApplicationContext applicationContext =
      new ApplicationContext(Thread.currentThread().getContextClassLoader());

  public ApplicationContext getApplicationContext() {
    return applicationContext;
  }

  public DumpManager getDumpManager() {
    return DumpManager.getInstance();
  }

  public DiagnosticsDataExtractor getDDE() {
    return DiagnosticsDataExtractor.getInstance();
  }

  public IncidentManager getIncidentManager() {
    return IncidentManager.getInstance();
  }
}
