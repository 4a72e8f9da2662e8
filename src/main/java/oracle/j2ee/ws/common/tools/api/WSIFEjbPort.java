package oracle.j2ee.ws.common.tools.api;

/**
 * A port reached through the WSIF EJB binding rather than SOAP.
 */
public class WSIFEjbPort extends Port {
}
