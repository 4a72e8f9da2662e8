/* Stand-in for the WebLogic internal request dispatcher: issues one GET to a URL of the server and keeps its status. */
package weblogic.servlet.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Sends a GET request to a web resource when constructed (for example to make the container
 * initialise the servlet behind it) and keeps the HTTP status of the answer. The request URI
 * must be absolute, since outside the server there is no internal route to a bare path.
 */
public class InternalRequestDispatcher {

  private final int status;
  private final String statusString;

  public InternalRequestDispatcher(String requestURI) throws IOException, URISyntaxException {
    this(requestURI, null, null);
  }

  /**
   * The request is sent without credentials: this stand-in cannot act as the named user, so
   * the resource sees an anonymous caller.
   *
   * @param requestURI absolute URL of the resource
   * @param queryString query to add to the URL, or null
   * @param userPrincipalName the user the server would make the request as
   */
  public InternalRequestDispatcher(String requestURI, String queryString, String userPrincipalName)
      throws IOException, URISyntaxException {
    URI uri = new URI(queryString == null ? requestURI : requestURI + "?" + queryString);
    if (!uri.isAbsolute()) {
      throw new URISyntaxException(requestURI, "an absolute URL is required");
    }
    HttpURLConnection con = (HttpURLConnection) uri.toURL().openConnection();
    try {
      con.setRequestMethod("GET");
      status = con.getResponseCode();
      statusString = con.getResponseMessage();
    } finally {
      con.disconnect();
    }
  }

  /** The HTTP status code of the answer. */
  public int getStatus() {
    return status;
  }

  /** The HTTP reason phrase of the answer (may be null). */
  public String getStatusString() {
    return statusString;
  }
}
