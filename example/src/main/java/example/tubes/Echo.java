package example.tubes;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Service endpoint interface of the JAX-RPC echo endpoint served through the tube pipeline. */
public interface Echo extends Remote {
  String echo(String text) throws RemoteException;
}
