/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JVM-wide registry of diagnostic dumps, each registered for one application or globally.
 */
public class DumpManager {
  private static final DumpManager INSTANCE = new DumpManager();

  private final Map<String, ComponentDiagnosticDump> dumps = new ConcurrentHashMap<>();

  private DumpManager() {
  }

  public static DumpManager getInstance() {
    return INSTANCE;
  }

  /**
   * Registers a dump under its full name, for all applications when global, else for the named
   * application; an earlier dump of the same name and scope is replaced.
   */
  public void registerDump(ComponentDiagnosticDump dump, boolean global, String applicationName) {
    dumps.put(key(dump.getFullDumpName(), global, applicationName), dump);
  }

  public void unregisterDump(String fullDumpName, boolean global, String applicationName) {
    dumps.remove(key(fullDumpName, global, applicationName));
  }

  private static String key(String fullDumpName, boolean global, String applicationName) {
    return (global ? "" : applicationName + "/") + fullDumpName;
  }
}
