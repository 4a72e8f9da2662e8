/*
 * Gives the JAX-WS runtime classes one shared java.util.logging logger named after this package,
 * used either directly or through helpers that pass the level, the message and an optional
 * throwable straight to it.
 */
package oracle.j2ee.ws.common.jaxws;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the JAX-WS runtime layer (endpoint modeling, asynchronous services, callbacks).
 */
public final class JAXWSLoggingUtil {

  private static final Logger LOGGER = Logger.getLogger("oracle.j2ee.ws.common.jaxws");

  private JAXWSLoggingUtil() {
  }

  public static Logger getLogger() {
    return LOGGER;
  }

  public static void log(Level level, String message) {
    LOGGER.log(level, message);
  }

  public static void log(Level level, String message, Throwable thrown) {
    LOGGER.log(level, message, thrown);
  }
}
