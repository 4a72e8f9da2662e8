/*
 * Holds the servlet context and servlet name for the current thread in static ThreadLocals; a
 * thread sees only values it set itself, and the remove methods clear them so a reused thread
 * later reads null.
 */
package oracle.j2ee.ws.server;

import javax.servlet.ServletContext;

public class ServletSupport {
  private static ThreadLocal<ServletContext> servletContext =
    new ThreadLocal<ServletContext>();
  private static ThreadLocal<String> servletName = new ThreadLocal<String>();

  public ServletSupport() {
  }

  public static ServletContext getServletContext() {
    return servletContext.get();
  }

  public static void setServletContext(ServletContext ctx) {
    servletContext.set(ctx);
  }

  public static void removeServletContext() {
    servletContext.remove();
  }

  public static String getServletName() {
    return servletName.get();
  }

  public static void setServletName(String name) {
    servletName.set(name);
  }

  public static void removeServletName() {
    servletName.remove();
  }


}
