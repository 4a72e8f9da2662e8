package oracle.j2ee.ws.server.jms;

import java.rmi.Remote;

/**
 * Marker service endpoint interface of a JMS destination exposed as a web service port.
 */
public interface JmsDestination extends Remote {
}
