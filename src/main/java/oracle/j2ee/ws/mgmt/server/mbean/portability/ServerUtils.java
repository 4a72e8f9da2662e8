package oracle.j2ee.ws.mgmt.server.mbean.portability;

import javax.management.ObjectName;

import oracle.as.jmx.framework.services.JMXSupport;

/**
 * Platform services the management MBeans need to work out endpoint addresses and to move the
 * application's deployment descriptors.
 */
public interface ServerUtils {

  /** The http URL (scheme, host and port) of the server. */
  String getServerAddress(JMXSupport mbeanSupport, String sAMEntryName);

  /** The https URL (scheme, host and port) of the server. */
  String getSecureServerAddress(JMXSupport mbeanSupport, String sAMEntryName);

  /** The context root of the web application holding the linked servlet. */
  String getWebAppContextRoot(JMXSupport mbeanSupport, String link);

  /** The path the linked servlet is mapped to. */
  String getServletPath(JMXSupport mbeanSupport, String link);

  /** A second mapping of the linked servlet, if any. */
  String getAlternateServletPath(JMXSupport mbeanSupport, String link);

  /** Packs the application's proprietary descriptors into a file under the directory; returns its path. */
  String exportApplicationPDD(ObjectName applicationObjectName, String targetDirLoc) throws RuntimeException;

  /** Applies the proprietary descriptors packed in the zip file to the application. */
  void importApplicationPDD(ObjectName applicationObjectName, String zipLoc) throws RuntimeException;
}
