/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.incident;

import java.io.File;

/**
 * Knows the ADR home, the directory under which incidents and dumps are written: the value of the
 * system property {@value #ADR_HOME_PROPERTY}, by default "adr" under java.io.tmpdir.
 */
public class IncidentManager {
  /** System property naming the ADR home directory. */
  public static final String ADR_HOME_PROPERTY = "oracle.dfw.adrHome";

  private static final IncidentManager INSTANCE = new IncidentManager();

  private IncidentManager() {
  }

  public static IncidentManager getInstance() {
    return INSTANCE;
  }

  public String getADRHome() {
    String home = System.getProperty(ADR_HOME_PROPERTY);
    return home != null ? home : new File(System.getProperty("java.io.tmpdir"), "adr").getPath();
  }
}
