/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

import java.io.File;

/**
 * The outcome of a diagnostic dump: the file it was written to.
 */
public class DumpResult {
  private final File dumpFile;

  public DumpResult(File dumpFile) {
    this.dumpFile = dumpFile;
  }

  @Override
  public String toString() {
    return "DumpResult[" + dumpFile + "]";
  }
}
