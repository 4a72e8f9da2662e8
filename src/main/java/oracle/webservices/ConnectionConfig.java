package oracle.webservices;

/**
 * How WSDL and schema documents are fetched over the network: the HTTP proxy and the timeouts.
 */
public class ConnectionConfig {

  private String proxyHost;
  private int proxyPort = -1;
  private int connectTimeout;
  private int readTimeout;

  /** Returns the HTTP proxy host, or null for a direct connection. */
  public String getProxyHost() {
    return proxyHost;
  }

  /** Returns the HTTP proxy port, -1 when not set. */
  public int getProxyPort() {
    return proxyPort;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public void setProxyPort(int proxyPort) {
    this.proxyPort = proxyPort;
  }

  /** Returns the connect timeout in milliseconds, 0 for none. */
  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  /** Returns the read timeout in milliseconds, 0 for none. */
  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }
}
