package oracle.j2ee.ws.server.provider;

/**
 * This represents the servlet mapping in the web.xml
 * 
 */
public class ServletMapping implements oracle.webservices.portability.ServletMapping {
  /** The servlet name */
  protected String servletName;
  /** The url pattern */
  protected String urlPattern;
  /**
   * @see oracle.webservices.portability.ServletMapping#getServletName()
   */
  public String getServletName() {
    return servletName;
  }
  /**
   * Set the servlet name
   */
  public void setServletName(String name) {
    servletName = name;
  }
  /**
   * @see oracle.webservices.portability.ServletMapping#getURLPattern()
   */
  public String getURLPattern() {
    return urlPattern;
  }
  /**
   * Set the url pattern
   */
  public void setURLPattern(String urlPattern) {
    if (urlPattern.startsWith("/*."))
        this.urlPattern = urlPattern.substring(1);
    else if (urlPattern.startsWith("/") || urlPattern.startsWith("*."))
        this.urlPattern = urlPattern;
    else
        this.urlPattern = "/".concat(urlPattern);
  }
  /**
   * Returns a text description of the servlet mapping
   */
  public String toString(){
    StringBuffer buf = new StringBuffer();
    buf.append("servlet-mapping: ");
    buf.append("  servlet-name: ");
    buf.append(getServletName());
    buf.append("  url-pattern: ");
    buf.append(getURLPattern());
    buf.append("\n");
    return buf.toString();
  }
}
