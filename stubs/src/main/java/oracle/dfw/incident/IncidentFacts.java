/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.incident;

import java.util.Date;

/**
 * What an incident is about: when it happened, the error, and the component and module that
 * raised it.
 */
public class IncidentFacts {
  private final long time;
  private final ErrorMessage error;
  private final String component;
  private final String module;

  private IncidentFacts(long time, ErrorMessage error, String component, String module) {
    this.time = time;
    this.error = error;
    this.component = component;
    this.module = module;
  }

  /** Facts of an incident raised by the system (not by a user) at the given time. */
  public static IncidentFacts createSystemIncidentFacts(long time, ErrorMessage error,
      String component, String module) {
    return new IncidentFacts(time, error, component, module);
  }

  /** The facts as lines of text, as written to the incident's directory. */
  @Override
  public String toString() {
    return "time=" + new Date(time) + System.lineSeparator() + "error=" + error
        + System.lineSeparator() + "component=" + component + System.lineSeparator() + "module="
        + module + System.lineSeparator();
  }
}
