package oracle.j2ee.ws.server;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.rpc.JAXRPCException;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Implementor of an EJB 2.1 web service endpoint: the target is built around the stateless
 * session bean, and the bean's home (looked up by the "ejbJndiName" implementor parameter) is
 * handed to the invocation.
 */
public class Ejb21Implementor extends J2EEStatelessSessionEJBImplementor {
  private Object home;

  public Ejb21Implementor(Object context, WebServiceEndpoint wep) {
    super(context, wep);
  }

  /**
   * Returns the bean's home, looked up on first use under java:comp/env.
   */
  public synchronized Object getHome() {
    if (home == null) {
      String jndiName = m_wep.getImplementorParamMap().get("ejbJndiName");
      if (jndiName == null) {
        throw new JAXRPCException("No ejbJndiName configured for endpoint " + m_wep.getEndpointName());
      }
      String envName = jndiName.startsWith("/") ? "java:comp/env" + jndiName : "java:comp/env/" + jndiName;
      try {
        home = new InitialContext().lookup(envName);
      } catch (NamingException e) {
        JAXRPCException jxp = new JAXRPCException("Error looking up EJB home " + envName + ": " + e.getMessage());
        jxp.initCause(e);
        throw jxp;
      }
    }
    return home;
  }
}
