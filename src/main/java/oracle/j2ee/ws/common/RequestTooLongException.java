package oracle.j2ee.ws.common;

import java.io.IOException;

/**
 * Thrown while reading a request body that exceeds the configured maximum request size.
 */
public class RequestTooLongException extends IOException {

  private static final long serialVersionUID = 1L;

  public RequestTooLongException(String message) {
    super(message);
  }
}
