/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dfw.common.ArgumentType;
import oracle.dfw.common.DiagnosticsCategory;

/**
 * A diagnostic dump of a component: it is known by owner and name ("owner.name"), declares the
 * arguments it takes, and writes its data with a {@link DumpWriter} when executed.
 */
public abstract class ComponentDiagnosticDump {
  /** A declared dump argument. */
  private record Argument(ArgumentType type, boolean required, String bundle, String descKey) {
  }

  private final Map<String, Argument> arguments = new LinkedHashMap<>();

  public abstract String getOwner();

  public abstract String getName();

  public abstract EnumSet<DiagnosticsCategory> getDumpCategories();

  public abstract String getDumpDescription();

  public abstract DumpResult executeDump(DumpContext context)
      throws DumpExecutionException, DumpWriterException;

  /** The name the dump is registered under: owner and name joined by a dot. */
  public String getFullDumpName() {
    return getOwner() + "." + getName();
  }

  /**
   * Declares an argument of the dump, described by the text under descKey in the named bundle.
   */
  protected void defineArgument(String name, ArgumentType type, boolean required,
      String bundleName, String descKey) {
    arguments.put(name, new Argument(type, required, bundleName, descKey));
  }
}
