package oracle.j2ee.ws.server.jaxws;

import java.util.ArrayList;
import java.util.List;

/**
 * The servlet registration for an annotated endpoint class: servlet name and class, and the URL
 * patterns it is mapped to, in the order added.
 */
public class WebServiceEndpointServletInfo {

  private String servletName;
  private String servletClass;
  private final List<String> urlPatterns = new ArrayList<String>();

  public String getServletName() {
    return servletName;
  }

  public void setServletName(String servletName) {
    this.servletName = servletName;
  }

  public String getServletClass() {
    return servletClass;
  }

  public void setServletClass(String servletClass) {
    this.servletClass = servletClass;
  }

  public void addUrlPattern(String urlPattern) {
    urlPatterns.add(urlPattern);
  }

  public List<String> getUrlPatterns() {
    return urlPatterns;
  }
}
