package example.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Service endpoint interface of the echo port, reached over HTTP and over JMS. */
public interface Echo extends Remote {
  String echo(String text) throws RemoteException;
}
