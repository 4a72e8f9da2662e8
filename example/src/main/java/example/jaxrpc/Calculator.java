package example.jaxrpc;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Service endpoint interface of the sample JAX-RPC endpoint. */
public interface Calculator extends Remote {
  /** Returns the sum of the two numbers. */
  int add(int a, int b) throws RemoteException;
}
