/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.incident;

/**
 * A recorded incident: its number and the directory holding its facts and dumps.
 */
public class Incident {
  private final long incidentId;
  private final String incidentDirectory;

  Incident(long incidentId, String incidentDirectory) {
    this.incidentId = incidentId;
    this.incidentDirectory = incidentDirectory;
  }

  public long getIncidentId() {
    return incidentId;
  }

  public String getIncidentDirectory() {
    return incidentDirectory;
  }
}
