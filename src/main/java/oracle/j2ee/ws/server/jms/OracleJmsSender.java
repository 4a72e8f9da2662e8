package oracle.j2ee.ws.server.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.soap.SOAPElement;

/**
 * Service endpoint interface that sends a SOAP element with the given JMS header properties.
 */
public interface OracleJmsSender extends Remote {
  void send(SOAPElement anyElement, OracleJmsProperties oracleJmsProperties) throws RemoteException;
}
