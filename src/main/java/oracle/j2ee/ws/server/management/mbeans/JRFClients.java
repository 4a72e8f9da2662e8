package oracle.j2ee.ws.server.management.mbeans;

/**
 * Management interface of the web service clients configured for a module in
 * WEB-INF/oracle-webservices-client.xml; the servlet registers it with the configuration MBean
 * that holds that descriptor.
 */
public interface JRFClients {
}
