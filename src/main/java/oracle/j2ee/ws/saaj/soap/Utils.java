package oracle.j2ee.ws.saaj.soap;

import java.util.UUID;

/**
 * Small helpers of the SAAJ layer.
 */
public final class Utils {
  private Utils() {
  }

  /**
   * Returns a new, globally unique MIME Content-ID (without angle brackets).
   */
  public static String generateContentID() {
    return UUID.randomUUID() + "@oracle.j2ee.ws.saaj";
  }
}
