package oracle.j2ee.ws.mgmt.server.mbean;

import oracle.as.jmx.framework.util.ConfigObjectUptake;
import oracle.j2ee.ws.server.management.mbeans.JRFClients;

/**
 * The configuration MBean of a module's web service clients (loaded by name by the servlet): it
 * holds the client configuration read from WEB-INF/oracle-webservices-client.xml.
 */
public class JRFClientsImpl implements JRFClients, ConfigObjectUptake {

  private volatile Object configObject;

  public JRFClientsImpl() {
  }

  public void setConfigObject(Object configObject) {
    this.configObject = configObject;
  }

  /** The client configuration last loaded, or null before the first load. */
  public Object getConfigObject() {
    return configObject;
  }
}
