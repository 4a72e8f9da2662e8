/* Stand-in for the fabric log formatter: a plain one-line formatter that resolves messages through the logger's resource bundle. */
package oracle.fabric.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Formats a record as "[time] [LEVEL] [logger] [message-id] text", where the text is the
 * bundle entry for the record's message key with its parameters filled in, followed by the
 * stack trace of any exception. Messages that are not bundle keys are written without an id.
 */
public class LogFormatter extends Formatter {

  /**
   * Makes the logger's records come out through this formatter: its own handlers get it; a
   * logger without handlers gets a console handler with it and no longer passes its records to
   * the parent handlers, so each record is written once.
   */
  public static void configFormatter(Logger logger) {
    Handler[] handlers = logger.getHandlers();
    if (handlers.length == 0) {
      ConsoleHandler console = new ConsoleHandler();
      console.setLevel(java.util.logging.Level.ALL);
      console.setFormatter(new LogFormatter());
      logger.addHandler(console);
      logger.setUseParentHandlers(false);
    } else {
      for (Handler h : handlers) {
        h.setFormatter(new LogFormatter());
      }
    }
  }

  @Override
  public String format(LogRecord record) {
    StringBuilder sb = new StringBuilder();
    sb.append('[').append(Instant.ofEpochMilli(record.getMillis())).append("] [")
        .append(record.getLevel().getName()).append("] [").append(record.getLoggerName())
        .append("] ");
    String key = record.getMessage();
    if (key != null && isBundleKey(record.getResourceBundle(), key)) {
      sb.append('[').append(key).append("] ");
    }
    sb.append(formatMessage(record)).append(System.lineSeparator());
    if (record.getThrown() != null) {
      StringWriter sw = new StringWriter();
      record.getThrown().printStackTrace(new PrintWriter(sw));
      sb.append(sw);
    }
    return sb.toString();
  }

  private static boolean isBundleKey(ResourceBundle bundle, String key) {
    if (bundle == null) {
      return false;
    }
    try {
      bundle.getString(key);
      return true;
    } catch (MissingResourceException e) {
      return false;
    }
  }
}
