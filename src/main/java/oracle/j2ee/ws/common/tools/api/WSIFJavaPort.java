package oracle.j2ee.ws.common.tools.api;

/**
 * A port reached through the WSIF Java binding rather than SOAP.
 */
public class WSIFJavaPort extends Port {
}
