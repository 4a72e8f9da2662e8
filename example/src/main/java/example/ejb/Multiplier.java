package example.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote component interface of the stateless Multiplier bean; the JAX-RPC endpoint interface of
 * the MultiplierRpc port too.
 */
public interface Multiplier extends EJBObject {

  int multiply(int a, int b) throws RemoteException;
}
