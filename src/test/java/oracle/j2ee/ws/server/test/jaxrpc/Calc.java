package oracle.j2ee.ws.server.test.jaxrpc;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Service endpoint interface of the test JAX-RPC endpoint. */
public interface Calc extends Remote {
  int add(int a, int b) throws RemoteException;
}
