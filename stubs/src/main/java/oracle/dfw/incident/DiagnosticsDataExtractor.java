/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.incident;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Creates incidents, each in its own numbered directory under the ADR home's "incident"
 * directory with its facts in incident.txt, and keeps the incident rule sets registered by the
 * applications.
 */
public class DiagnosticsDataExtractor {
  private static final DiagnosticsDataExtractor INSTANCE = new DiagnosticsDataExtractor();

  private final Map<String, Document> rules = new ConcurrentHashMap<>();

  private DiagnosticsDataExtractor() {
  }

  public static DiagnosticsDataExtractor getInstance() {
    return INSTANCE;
  }

  /**
   * Reads and registers an XML rule set under a name, for all applications when global, else for
   * the named application; an earlier set of the same name and scope is replaced.
   */
  public void registerRules(Reader rulesXml, String name, boolean global, String applicationName)
      throws Exception {
    StringBuilder text = new StringBuilder();
    char[] buf = new char[4096];
    for (int n; (n = rulesXml.read(buf)) > 0;) {
      text.append(buf, 0, n);
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Document doc =
        dbf.newDocumentBuilder().parse(new InputSource(new StringReader(text.toString())));
    rules.put(key(name, global, applicationName), doc);
  }

  public void unregisterRules(String name, boolean global, String applicationName) {
    rules.remove(key(name, global, applicationName));
  }

  /**
   * Creates the next incident's directory and writes the facts into it.
   *
   * @param async accepted for callers that ask for background creation; incidents are always
   *        created before this returns
   */
  public synchronized Incident createIncident(IncidentFacts facts, boolean async)
      throws IOException {
    File incidents = new File(IncidentManager.getInstance().getADRHome(), "incident");
    Files.createDirectories(incidents.toPath());
    long id = 1;
    String[] existing = incidents.list();
    if (existing != null) {
      for (String dirName : existing) {
        if (dirName.startsWith("incdir_")) {
          try {
            id = Math.max(id, Long.parseLong(dirName.substring(7)) + 1);
          } catch (NumberFormatException e) {
            // not an incident directory
          }
        }
      }
    }
    File dir = new File(incidents, "incdir_" + id);
    Files.createDirectories(dir.toPath());
    Files.write(new File(dir, "incident.txt").toPath(),
        ("incident=" + id + System.lineSeparator() + facts).getBytes(StandardCharsets.UTF_8));
    return new Incident(id, dir.getPath());
  }

  private static String key(String name, boolean global, String applicationName) {
    return (global ? "" : applicationName + "/") + name;
  }
}
