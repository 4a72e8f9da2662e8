package oracle.j2ee.ws.mgmt.server.mbean;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Helpers for registering the web services management MBeans.
 */
public final class MBeanHelper {

  private MBeanHelper() {
  }

  /**
   * Unregisters the MBean of that name when the server has one; does nothing otherwise.
   */
  public static void unregister(MBeanServer server, ObjectName name)
      throws InstanceNotFoundException, MBeanRegistrationException {
    if (server != null && name != null && server.isRegistered(name)) {
      server.unregisterMBean(name);
    }
  }
}
