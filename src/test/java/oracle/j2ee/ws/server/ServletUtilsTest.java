/*
 * Checks ServletUtils.getRequestURI against requests built as dynamic proxies, each with context
 * path "/my app", servlet path "/svc", and a chosen path info and header map. One test covers the
 * path-trim and prepend headers and the percent-encoding of the space. The other shows that path
 * info holding a script tag is left out of the result.
 */
package oracle.j2ee.ws.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The request URI that the servlets publish in WSDL addresses and test-page links.
 */
public class ServletUtilsTest {

  /** A request answering the given path parts and headers. */
  private static HttpServletRequest request(String pathInfo, Map<String, String> headers) {
    // Every other request method answers null, so only these four methods feed the URI.
    return (HttpServletRequest) Proxy.newProxyInstance(ServletUtilsTest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getContextPath": return "/my app";
            case "getServletPath": return "/svc";
            case "getPathInfo": return pathInfo;
            case "getHeader": return headers.get((String) args[0]);
            default: return null;
          }
        });
  }

  @Test
  public void requestUriIsTrimmedThenPrefixedAndEncoded() {
    HttpServletRequest req = request("/port", Map.of("WL-PATH-TRIM", "/my app",
        "WL-PATH-PREPEND", "/front"));
    // Traced: "/my app/svc/port" loses "/my app" to the trim header, then gains "/front".
    assertEquals("/front/svc/port", ServletUtils.getRequestURI(req));
    assertEquals("/my%20app/svc/port", ServletUtils.getRequestURI(request("/port", Map.of())));
  }

  @Test
  public void scriptingPathInfoIsDropped() {
    HttpServletRequest req = request("/x<script>alert(1)", Map.of());
    assertEquals("/my%20app/svc", ServletUtils.getRequestURI(req));
  }
}
