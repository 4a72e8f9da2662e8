package oracle.j2ee.ws.server.fabric;

import java.lang.reflect.InvocationTargetException;

import javax.naming.NamingException;

/**
 * Describes one WSDL service hosted through the fabric: its contract class and how to create the
 * object that implements it.
 */
public interface FabricServiceEntry {

  /**
   * Creates a new instance of the service implementation.
   */
  Object createServant() throws InstantiationException, IllegalAccessException,
      NamingException, SecurityException, NoSuchMethodException, IllegalArgumentException,
      InvocationTargetException;

  /**
   * Returns the service contract class.
   */
  Class getContractClass();
}
