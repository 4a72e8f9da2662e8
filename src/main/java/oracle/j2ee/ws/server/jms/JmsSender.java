package oracle.j2ee.ws.server.jms;

import java.rmi.RemoteException;
import java.rmi.Remote;

import javax.xml.soap.SOAPElement;

/**
 * Service endpoint interface that sends a SOAP element to a JMS destination.
 */
public interface JmsSender extends Remote {
  void send(SOAPElement anyElement) throws RemoteException;
}
