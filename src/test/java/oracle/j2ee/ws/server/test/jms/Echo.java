package oracle.j2ee.ws.server.test.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Service endpoint interface of the echo endpoint reached over JMS. */
public interface Echo extends Remote {
  String echo(String text) throws RemoteException;
}
