/* Stand-in for the HTTPClient library: HTTP requests over java.net.HttpURLConnection. */
package HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The response to a request sent on an {@link HTTPConnection}.
 */
public class HTTPResponse {
  private final HttpURLConnection connection;

  HTTPResponse(HttpURLConnection connection) {
    this.connection = connection;
  }

  /** The HTTP status code; sends the request if it was not sent yet. */
  public int getStatusCode() throws IOException {
    return connection.getResponseCode();
  }

  /** The reason phrase of the status line, e.g. "Not Found". */
  public String getReasonLine() throws IOException {
    return connection.getResponseMessage();
  }

  /** The response body; for an error status, the error body (empty if there is none). */
  public InputStream getInputStream() throws IOException {
    if (connection.getResponseCode() >= 400) {
      InputStream err = connection.getErrorStream();
      return err != null ? err : InputStream.nullInputStream();
    }
    return connection.getInputStream();
  }
}
