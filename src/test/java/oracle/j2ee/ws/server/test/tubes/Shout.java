package oracle.j2ee.ws.server.test.tubes;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Service endpoint interface of the JAX-RPC endpoint served with and without tubes. */
public interface Shout extends Remote {
  String shout(String text) throws RemoteException;
}
