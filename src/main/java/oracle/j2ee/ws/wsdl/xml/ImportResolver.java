package oracle.j2ee.ws.wsdl.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import oracle.webservices.ConnectionConfig;

/**
 * Resolves the locations of imported WSDL and schema documents against the document importing
 * them, and opens them (through the proxy and with the timeouts of a connection configuration).
 */
public final class ImportResolver {

  /**
   * A resolved import: the URL it is read from and the location as written in the importing
   * document.
   */
  public static class URLAndPath {

    private final URL url;
    private final String path;

    public URLAndPath(URL url, String path) {
      this.url = url;
      this.path = path;
    }

    public URL getURL() {
      return url;
    }

    public String getPath() {
      return path;
    }

    @Override
    public String toString() {
      return path + " (" + url + ")";
    }
  }

  private ImportResolver() {
  }

  /**
   * The location resolved against the base (which may be null): an absolute URL is kept, a
   * relative one is taken relative to the base, and a plain file path becomes a file URL.
   */
  public static URLAndPath resolve(URLAndPath base, String location) throws MalformedURLException {
    URL url;
    if (base != null && base.getURL() != null) {
      url = new URL(base.getURL(), location);
    } else {
      try {
        url = new URL(location);
      } catch (MalformedURLException e) {
        url = new java.io.File(location).toURI().toURL();
      }
    }
    return new URLAndPath(url, location);
  }

  /**
   * Opens the URL, applying the proxy and timeouts of the configuration when one is given.
   */
  public static InputStream open(URL url, ConnectionConfig config) throws IOException {
    URLConnection connection;
    if (config != null && config.getProxyHost() != null
        && ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))) {
      int port = config.getProxyPort() > 0 ? config.getProxyPort() : 80;
      connection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyHost(), port)));
    } else {
      connection = url.openConnection();
    }
    if (config != null) {
      connection.setConnectTimeout(config.getConnectTimeout());
      connection.setReadTimeout(config.getReadTimeout());
    }
    if (connection instanceof HttpURLConnection) {
      ((HttpURLConnection) connection).setInstanceFollowRedirects(true);
    }
    return connection.getInputStream();
  }
}
