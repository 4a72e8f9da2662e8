package oracle.j2ee.ws.common.jaxws;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the JAX-WS runtime messages, looked up by message id (such as "OWS-50109") in the
 * bundle {@code oracle.j2ee.ws.common.jaxws.JAXWSMessages} and formatted with their arguments.
 * An id the bundle does not hold yields the id followed by the arguments.
 */
public final class JAXWSMessages {

  private static final String BUNDLE = "oracle.j2ee.ws.common.jaxws.JAXWSMessages";

  private JAXWSMessages() {
  }

  public static String getString(String key) {
    return getString(key, (Object[]) null);
  }

  public static String getString(String key, Object[] args) {
    String pattern = lookup(key);
    if (pattern != null) {
      return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
    StringBuilder sb = new StringBuilder(key);
    if (args != null) {
      for (int i = 0; i < args.length; i++) {
        sb.append(i == 0 ? ": " : ", ").append(args[i]);
      }
    }
    return sb.toString();
  }

  private static String lookup(String key) {
    try {
      return ResourceBundle.getBundle(BUNDLE).getString(key);
    } catch (MissingResourceException e) {
      return null;
    }
  }
}
