package oracle.j2ee.ws.saaj;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of the SAAJ layer's message keys (OWS-12xxx) in the bundle
 * {@code oracle.j2ee.ws.saaj.SAAJMessages}; an unknown key is returned as it is.
 */
public final class SAAJMessages {
  private static final String BUNDLE = "oracle.j2ee.ws.saaj.SAAJMessages";

  private SAAJMessages() {
  }

  public static String getString(String key) {
    try {
      return ResourceBundle.getBundle(BUNDLE).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  public static String getString(String key, Object[] args) {
    return MessageFormat.format(getString(key), args);
  }
}
