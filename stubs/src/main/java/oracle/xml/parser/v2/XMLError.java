/* Stand-in for the XML parser v2: a thin wrapper over the JDK DOM and parser. */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors and warnings a parser reported for one document.
 */
public class XMLError {
  private final List<String> messages = new ArrayList<>();

  synchronized void add(String severity, Exception e) {
    messages.add(severity + ": " + e.getMessage());
  }

  synchronized void addAll(XMLError other) {
    messages.addAll(other.messages);
  }

  /** Forgets the recorded errors and warnings. */
  public synchronized void reset() {
    messages.clear();
  }

  @Override
  public synchronized String toString() {
    return String.join(System.lineSeparator(), messages);
  }
}
