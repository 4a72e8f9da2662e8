package oracle.webservices.portability;

/**
 * A servlet-mapping of web.xml: a servlet name and a URL pattern.
 */
public interface ServletMapping {

  String getServletName();

  void setServletName(String name);

  String getURLPattern();

  void setURLPattern(String urlPattern);
}
