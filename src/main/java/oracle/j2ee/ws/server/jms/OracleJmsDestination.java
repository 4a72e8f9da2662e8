package oracle.j2ee.ws.server.jms;

import java.rmi.Remote;

/**
 * Marker service endpoint interface of a JMS destination whose messages carry JMS header
 * properties (OracleJmsProperties).
 */
public interface OracleJmsDestination extends Remote {
}
