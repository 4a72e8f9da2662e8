/*
 * Holds one servlet-name and url-pattern pair; WebXML creates one per url-pattern, so a
 * servlet-mapping with several patterns yields several objects with the same servlet name.
 */
package oracle.j2ee.ws.common.deployment;

import oracle.webservices.portability.ServletMapping;

/**
 * One servlet-mapping of web.xml: a servlet name and one URL pattern.
 */
public class ServletMappingImpl implements ServletMapping {

  private String servletName;
  private String urlPattern;

  public ServletMappingImpl(String servletName, String urlPattern) {
    this.servletName = servletName;
    this.urlPattern = urlPattern;
  }

  public String getServletName() {
    return servletName;
  }

  public void setServletName(String servletName) {
    this.servletName = servletName;
  }

  public String getURLPattern() {
    return urlPattern;
  }

  public void setURLPattern(String urlPattern) {
    this.urlPattern = urlPattern;
  }
}
