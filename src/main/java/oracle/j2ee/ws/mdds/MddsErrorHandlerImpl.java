package oracle.j2ee.ws.mdds;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.mdds.util.XMLWriter;
import oracle.webservices.mdds.MddsErrorHandler;

/**
 * Collects the errors and warnings reported while a model is built from a WSDL, so that they can
 * be shown together (as HTML on the test page).
 */
public class MddsErrorHandlerImpl implements MddsErrorHandler {

  private final List<String> errors = new ArrayList<String>();
  private final List<String> warnings = new ArrayList<String>();

  public synchronized void error(String message, Throwable cause) {
    String text = message == null ? "" : message;
    if (cause != null && cause.getMessage() != null) {
      text = text + ": " + cause.getMessage();
    }
    errors.add(text);
  }

  public synchronized void warning(String message) {
    warnings.add(message == null ? "" : message);
  }

  public synchronized boolean hasErrors() {
    return !errors.isEmpty();
  }

  /** The errors (and warnings) as an HTML list, their text escaped. */
  public synchronized String getAllErrorsHtml() {
    StringBuilder sb = new StringBuilder("<ul>");
    for (String e : errors) {
      sb.append("<li>Error: ").append(XMLWriter.escapeText(e)).append("</li>");
    }
    for (String w : warnings) {
      sb.append("<li>Warning: ").append(XMLWriter.escapeText(w)).append("</li>");
    }
    return sb.append("</ul>").toString();
  }
}
