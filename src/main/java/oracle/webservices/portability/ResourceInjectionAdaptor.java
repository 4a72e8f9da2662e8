package oracle.webservices.portability;

import javax.servlet.ServletContext;

/**
 * Injects the resources (@Resource and the like) that the host platform provides into endpoint
 * implementation objects.
 */
public interface ResourceInjectionAdaptor {

  /** Prepares injection for the servlet context. */
  void init(ServletContext servletContext);

  /** Injects the resources the component asks for. */
  void injectResource(Object componet);
}
