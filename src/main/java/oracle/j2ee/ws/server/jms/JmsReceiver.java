package oracle.j2ee.ws.server.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.soap.SOAPElement;

/**
 * Service endpoint interface that receives a SOAP element from a JMS destination.
 */
public interface JmsReceiver extends Remote {
  SOAPElement receive() throws RemoteException;
}
