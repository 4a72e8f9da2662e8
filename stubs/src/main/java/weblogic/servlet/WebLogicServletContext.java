/* Stand-in for the WebLogic servlet context: a servlet context that can list every copy of a resource. */
package weblogic.servlet;

import java.net.URL;

import javax.servlet.ServletContext;

/**
 * A servlet context that finds a resource in the web application and in each library it
 * references.
 */
public interface WebLogicServletContext extends ServletContext {

  /**
   * All copies of the resource at the given context path, the web application's own first;
   * an empty array when there is none.
   */
  URL[] getResources(String path);
}
