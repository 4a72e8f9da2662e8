/* Stand-in for the JMX framework services: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Access to the stored copies of application configuration files. A stored copy is a file under
 * the configuration directory, at the path of the configuration URI, put there by an
 * administrator; it overrides the copy packaged in the application archive. Stored copies are
 * only read here.
 */
public class ConfigurationAccess {
  private final File configDirectory;

  /**
   * @param configDirectory the directory under which stored copies live
   */
  public ConfigurationAccess(File configDirectory) {
    this.configDirectory = configDirectory;
  }

  /**
   * True when a stored copy of the configuration exists or the archive holds one (a non-null
   * archive stream, which is read to its end here).
   */
  public boolean isApplicationConfigurationFileAvailable(String configUri, InputStream archive)
      throws IOException {
    if (storedCopy(configUri).isFile()) {
      return true;
    }
    if (archive == null) {
      return false;
    }
    byte[] buf = new byte[4096];
    while (archive.read(buf) >= 0) {
      // consumed: the caller reopens the archive copy before reading it
    }
    return true;
  }

  /**
   * Returns the stored copy when there is one, otherwise the archive stream itself.
   */
  public InputStream readApplicationConfiguration(String configUri, InputStream archive)
      throws IOException {
    File stored = storedCopy(configUri);
    return stored.isFile() ? new FileInputStream(stored) : archive;
  }

  /**
   * Returns the stored copy merged with the archive copy when both exist, otherwise the one that
   * exists (the archive stream itself when there is no stored copy).
   */
  public InputStream readApplicationConfiguration(String configUri, ConfigMerger merger,
      InputStream archive) throws Exception {
    File stored = storedCopy(configUri);
    if (!stored.isFile()) {
      return archive;
    }
    if (archive == null) {
      return new FileInputStream(stored);
    }
    ByteArrayOutputStream merged = new ByteArrayOutputStream();
    try (InputStream user = new FileInputStream(stored)) {
      merger.mergeConfig(user, archive, merged);
    }
    return new ByteArrayInputStream(merged.toByteArray());
  }

  /**
   * Returns the URL of the stored copy, or null when there is none (the archive copy is then the
   * configuration).
   */
  public URL getApplicationConfigurationURL(String configUri, InputStream archive)
      throws IOException {
    File stored = storedCopy(configUri);
    return stored.isFile() ? stored.toURI().toURL() : null;
  }

  /**
   * Like {@link #getApplicationConfigurationURL(String, InputStream)}, but when there is an archive
   * copy too, the URL is that of a file beside the stored copy (its name ending in ".merged")
   * holding the merge of the two.
   */
  public URL getApplicationConfigurationURL(String configUri, ConfigMerger merger,
      InputStream archive) throws Exception {
    File stored = storedCopy(configUri);
    if (!stored.isFile() || archive == null) {
      return getApplicationConfigurationURL(configUri, archive);
    }
    File merged = new File(stored.getPath() + ".merged");
    try (InputStream user = new FileInputStream(stored);
        OutputStream out = new FileOutputStream(merged)) {
      merger.mergeConfig(user, archive, out);
    }
    return merged.toURI().toURL();
  }

  private File storedCopy(String configUri) {
    String relative = configUri.replace('\\', '/');
    while (relative.startsWith("/")) {
      relative = relative.substring(1);
    }
    return new File(configDirectory, relative);
  }
}
