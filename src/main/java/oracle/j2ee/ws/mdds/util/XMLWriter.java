package oracle.j2ee.ws.mdds.util;

/**
 * Escaping of text for XML and HTML output.
 */
public final class XMLWriter {

  private XMLWriter() {
  }

  /** The text with &amp;, &lt;, &gt; and double quotes escaped; "" for null. */
  public static String escapeText(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
