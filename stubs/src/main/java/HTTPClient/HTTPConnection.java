/* Stand-in for the HTTPClient library: HTTP requests over java.net.HttpURLConnection. */
package HTTPClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * A connection to one HTTP server (protocol, host and port of a URL) on which requests are sent.
 * The proxy set with {@link #setProxyServer(String, int)} applies to all connections made after.
 */
public class HTTPConnection {
  private static volatile String proxyHost;
  private static volatile int proxyPort;

  private final URL server;
  private int timeout;
  private boolean allowUserInteraction;
  private HttpURLConnection current;

  public HTTPConnection(URL url) {
    this.server = url;
  }

  /** Sets the proxy all connections made from now on use; a null host means none. */
  public static void setProxyServer(String host, int port) {
    proxyHost = host;
    proxyPort = port;
  }

  /** The proxy host this connection uses, or null for none. */
  public String getProxyHost() {
    return proxyHost;
  }

  /** Sets the connect and read timeout in milliseconds; 0 waits for ever. */
  public void setTimeout(int millis) {
    this.timeout = millis;
  }

  public void setAllowUserInteraction(boolean allow) {
    this.allowUserInteraction = allow;
  }

  /**
   * Sends a GET request for the file (path and query) on this connection's server.
   */
  public synchronized HTTPResponse Get(String file) throws IOException {
    URL target = new URL(server.getProtocol(), server.getHost(), server.getPort(), file);
    String host = proxyHost;
    HttpURLConnection con = (HttpURLConnection) (host == null ? target.openConnection()
        : target.openConnection(
            new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, proxyPort))));
    con.setConnectTimeout(timeout);
    con.setReadTimeout(timeout);
    con.setAllowUserInteraction(allowUserInteraction);
    con.setRequestMethod("GET");
    // Redirects come back to the caller as they are.
    con.setInstanceFollowRedirects(false);
    current = con;
    return new HTTPResponse(con);
  }

  /** Closes the connection of the last request. */
  public synchronized void stop() {
    if (current != null) {
      current.disconnect();
      current = null;
    }
  }
}
