package oracle.j2ee.ws.server;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Texts of the messages reported while web services are deployed, looked up by message key.
 */
public final class DeploymentMessages {

  private static final Map<String, String> MESSAGES = new HashMap<>();

  static {
    MESSAGES.put("OWS-08016",
        "The web services deployment descriptor (WEB-INF/webservices.xml) could not be found.");
    MESSAGES.put("OWS-08017",
        "User-defined work manager entries are copied into the generated weblogic-ejb-jar.xml.");
  }

  private DeploymentMessages() {
  }

  /**
   * Returns the text of the message with the given key, with {0}, {1}... replaced by the
   * arguments; an unknown key is returned as it is.
   */
  public static String getString(String key, Object... args) {
    String text = MESSAGES.get(key);
    if (text == null) {
      return key;
    }
    return args.length == 0 ? text : MessageFormat.format(text, args);
  }

  /**
   * Reports that the user's work manager entries are being copied into a generated descriptor.
   */
  public static void copyWorkManager() {
    ServerMessages.getLogger().log(Level.FINE, getString("OWS-08017"));
  }
}
