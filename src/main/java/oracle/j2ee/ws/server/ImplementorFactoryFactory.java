package oracle.j2ee.ws.server;

import javax.xml.rpc.JAXRPCException;

/**
 * Picks the ImplementorFactory for an implementor type: "java" and "stateful" (plain Java
 * classes), "ejb2.1" (EJB web services), "ejb" and "ejb30" (stateless session bean looked up by
 * JNDI) and "jms" (JMS destination ports). Any other value is taken as the class name of an
 * ImplementorFactory.
 */
public final class ImplementorFactoryFactory {

  private ImplementorFactoryFactory() {
  }

  public static ImplementorFactory getFactory(String type) {
    if (type == null || "java".equalsIgnoreCase(type) || "stateful".equalsIgnoreCase(type)
        || "database".equalsIgnoreCase(type)) {
      return new JavaImplementorFactory();
    }
    if ("ejb2.1".equalsIgnoreCase(type)) {
      return (context, wep) -> new Ejb21Implementor(context, wep);
    }
    if ("ejb".equalsIgnoreCase(type) || "ejb30".equalsIgnoreCase(type)) {
      return new StatelessSessionEJBImplementorFactory();
    }
    if ("jms".equalsIgnoreCase(type)) {
      return new JmsImplementorFactory();
    }
    try {
      Class<?> c = Class.forName(type, true, Thread.currentThread().getContextClassLoader());
      return (ImplementorFactory) c.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      JAXRPCException jxp = new JAXRPCException("Unknown implementor type: " + type);
      jxp.initCause(e);
      throw jxp;
    }
  }
}
