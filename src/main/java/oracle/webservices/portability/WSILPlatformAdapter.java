package oracle.webservices.portability;

import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;

/**
 * Reads from the host platform's management server the deployed web services and web-module
 * context roots, for the WSIL listing.
 */
public interface WSILPlatformAdapter {

  /** Lists the deployed web services below an application node, one map of attributes each. */
  List<Map<String, String>> getWebservices(MBeanServer mbs, String appNodeName, boolean isToplevel,
      String serverUrl);

  /** Returns the context root of the web module of an application. */
  String getWebAppContextRoot(MBeanServer mbs, String appName, String moduleName);
}
