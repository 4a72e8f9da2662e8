package oracle.webservices.portability;

import java.util.List;

/**
 * The servlets and servlet mappings of a web module's web.xml.
 */
public interface WarModule {

  /** Returns the servlets. */
  List<Servlet> getServlets();

  /** Returns all servlet mappings. */
  List<ServletMapping> getServletMappings();

  /** Returns the servlet mappings of the named servlet. */
  List<ServletMapping> getServletMappings(String servletName);
}
