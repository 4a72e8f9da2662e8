package oracle.webservices.portability;

import java.util.Map;

/**
 * A servlet declared in web.xml.
 */
public interface Servlet {

  /** Returns the servlet name. */
  String getName();

  /** Returns the servlet class name. */
  String getClassName();

  /** Returns the init parameters by name. */
  Map<String, String> getInitParams();
}
