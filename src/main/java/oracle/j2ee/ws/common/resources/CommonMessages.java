package oracle.j2ee.ws.common.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Messages of the runtime's common layer: texts by key from the bundle
 * {@code oracle.j2ee.ws.common.resources.CommonMessages}, and log helpers that log one key each
 * at a fixed level through the logger "oracle.webservices.common".
 */
public final class CommonMessages {
  public static final String BUNDLE = "oracle.j2ee.ws.common.resources.CommonMessages";
  private static final Logger LOGGER = Logger.getLogger("oracle.webservices.common", BUNDLE);

  private CommonMessages() {
  }

  /** The text of the key, or the key itself when the bundle has none. */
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

  public static boolean isLoggable(Level level) {
    return LOGGER.isLoggable(level);
  }

  public static Logger getLogger() {
    return LOGGER;
  }

  /** Traces an error met while serving a request. */
  public static void fineMsgServletTrace(Throwable t) {
    LOGGER.log(Level.FINE, "OWS-00503", t);
  }

  public static void fineMsgServletTrace(String message) {
    LOGGER.log(Level.FINE, "OWS-00503", message);
  }

  public static void infoImplMissingWebServiceAnnotation(String className) {
    LOGGER.log(Level.INFO, "OWS-00504", className);
  }

  public static void finerWithWsdlSpecified(String wsdlLocation) {
    LOGGER.log(Level.FINER, "OWS-00505", wsdlLocation);
  }

  public static void warningWsdlAnnotationMismatch(Object implClass, String wsdlLocation, String detail) {
    LOGGER.log(Level.WARNING, "OWS-00506", new Object[] {wsdlLocation, implClass, detail});
  }

  public static void severeCannotReadWSDL(Throwable t) {
    LOGGER.log(Level.SEVERE, getString("OWS-00507", new Object[] {t.getMessage()}), t);
  }

  public static void warningErrorReadingSOAPEnvelope(Throwable t) {
    LOGGER.log(Level.WARNING, getString("OWS-00508", new Object[] {t.getMessage()}), t);
  }

  public static void warningMessage(String message) {
    LOGGER.log(Level.WARNING, "OWS-00509", message);
  }
}
