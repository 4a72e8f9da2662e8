package oracle.j2ee.ws.common.schema;

import java.io.InputStream;

/**
 * Reads documents kept in the metadata store. Locations of the form {@code oramds:/path} name a
 * document of the store; here the store is the class path of the application, so the path is
 * looked up as a class-loader resource.
 */
public final class MDSUtils {

  /** Scheme prefix of metadata-store locations. */
  public static final String MDS_PREFIX = "oramds:";

  private MDSUtils() {
  }

  /**
   * Opens a metadata-store document.
   *
   * @param location the location; only {@code oramds:} locations are served
   * @param classLoader the loader to look in; null means the thread's context loader
   * @param failIfMissing when true, a missing document is an error instead of a null result
   * @return the document's stream, or null when the location is not in the store
   */
  public static InputStream getMDSStream(String location, ClassLoader classLoader, boolean failIfMissing) {
    if (location == null || !location.startsWith(MDS_PREFIX)) {
      return null;
    }
    String path = location.substring(MDS_PREFIX.length());
    while (path.startsWith("/")) {
      path = path.substring(1);
    }
    ClassLoader loader = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = MDSUtils.class.getClassLoader();
    }
    InputStream is = loader.getResourceAsStream(path);
    if (is == null && failIfMissing) {
      throw new IllegalArgumentException("Document not found in metadata store: " + location);
    }
    return is;
  }
}
