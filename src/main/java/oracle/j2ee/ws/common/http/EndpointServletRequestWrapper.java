package oracle.j2ee.ws.common.http;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The HTTP request as handed to endpoint implementations: everything of the request except its
 * body, which the runtime has already read into the SOAP message and which the endpoint must
 * not consume again.
 */
public class EndpointServletRequestWrapper extends HttpServletRequestWrapper {

  public EndpointServletRequestWrapper(HttpServletRequest request) {
    super(request);
  }

  /** Always fails: the body belongs to the runtime. */
  @Override
  public ServletInputStream getInputStream() {
    throw new IllegalStateException("The request body has been read by the web service runtime");
  }

  /** Always fails: the body belongs to the runtime. */
  @Override
  public java.io.BufferedReader getReader() {
    throw new IllegalStateException("The request body has been read by the web service runtime");
  }
}
