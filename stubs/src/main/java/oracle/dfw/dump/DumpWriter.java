/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.dump;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes the text of one diagnostic dump to a new file in the context's dump directory, named
 * after the dump and the time it was taken.
 */
public class DumpWriter {
  private static final AtomicLong SEQUENCE = new AtomicLong();

  private final File file;
  private final Writer out;

  public DumpWriter(DumpContext context) throws DumpWriterException {
    File dir = new File(context.getDumpPath());
    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    file = new File(dir, context.getDumpName() + "_" + stamp + "_" + SEQUENCE.incrementAndGet()
        + ".txt");
    try {
      Files.createDirectories(dir.toPath());
      out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
      out.write("Dump " + context.getDumpName());
      if (context.getIncidentID() != DumpContext.NO_INCIDENT) {
        out.write(" for incident " + context.getIncidentID());
      }
      out.write(" taken " + new Date() + System.lineSeparator());
    } catch (IOException e) {
      throw new DumpWriterException("Could not open dump file " + file, e);
    }
  }

  /** Writes one line of the dump. */
  public void dumpln(String line) throws DumpWriterException {
    try {
      out.write(line);
      out.write(System.lineSeparator());
    } catch (IOException e) {
      throw new DumpWriterException("Could not write dump file " + file, e);
    }
  }

  /** Closes the dump file and returns where it was written. */
  public DumpResult getDumpResult() throws DumpWriterException {
    try {
      out.close();
    } catch (IOException e) {
      throw new DumpWriterException("Could not close dump file " + file, e);
    }
    return new DumpResult(file);
  }
}
