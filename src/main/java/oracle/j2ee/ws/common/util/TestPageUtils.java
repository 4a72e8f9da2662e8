package oracle.j2ee.ws.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for building the links of the endpoint test page.
 */
public final class TestPageUtils {

  private TestPageUtils() {
  }

  /**
   * URL-encodes a value for a query string. Null encodes as "".
   *
   * @param spaceAsPlus true to encode spaces as "+" (form encoding), false as "%20"
   */
  public static String encode(String value, String encoding, boolean spaceAsPlus) {
    if (value == null) {
      return "";
    }
    String encoded;
    try {
      encoded = URLEncoder.encode(value, encoding != null ? encoding : "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException("Unsupported encoding " + encoding, e);
    }
    return spaceAsPlus ? encoded : encoded.replace("+", "%20");
  }
}
