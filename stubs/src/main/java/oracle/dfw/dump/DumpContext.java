/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

import java.io.File;

import oracle.dfw.incident.IncidentFacts;
import oracle.dfw.incident.IncidentManager;

/**
 * Where and for what one diagnostic dump is taken: the dump's name, the ADR home, the incident it
 * belongs to (if any), the directory its file goes to, and its arguments.
 */
public class DumpContext {
  /** Incident id of a dump taken outside any incident. */
  public static final long NO_INCIDENT = -1;

  private final String dumpName;
  private final String adrHome;
  private final long incidentId;
  private final String dumpPath;
  private final IncidentFacts incidentFacts;
  private final DumpArguments arguments = new DumpArguments();

  private DumpContext(String dumpName, String adrHome, long incidentId, String dumpPath,
      IncidentFacts incidentFacts) {
    this.dumpName = dumpName;
    this.adrHome = adrHome;
    this.incidentId = incidentId;
    this.dumpPath = dumpPath;
    this.incidentFacts = incidentFacts;
  }

  /**
   * A context for a dump taken on demand, outside any incident; its file goes to the "dumps"
   * directory of the ADR home.
   */
  public static DumpContext createDumpContext(String dumpName) {
    String adrHome = IncidentManager.getInstance().getADRHome();
    return new DumpContext(dumpName, adrHome, NO_INCIDENT,
        new File(adrHome, "dumps").getPath(), null);
  }

  /**
   * A context for a dump taken for an incident; its file goes to dumpPath, normally the
   * incident's directory.
   */
  public static DumpContext createDumpContext(String dumpName, String adrHome, long incidentId,
      String dumpPath, IncidentFacts incidentFacts) {
    return new DumpContext(dumpName, adrHome, incidentId, dumpPath, incidentFacts);
  }

  public String getDumpName() {
    return dumpName;
  }

  public String getADRHome() {
    return adrHome;
  }

  public long getIncidentID() {
    return incidentId;
  }

  public String getDumpPath() {
    return dumpPath;
  }

  public IncidentFacts getIncidentFacts() {
    return incidentFacts;
  }

  public DumpArguments getArguments() {
    return arguments;
  }
}
