package oracle.j2ee.ws.common.tools.api;

/**
 * A port reached through the WSIF database binding rather than SOAP.
 */
public class WSIFDbPort extends Port {
}
