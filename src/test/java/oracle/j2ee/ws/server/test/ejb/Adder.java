package oracle.j2ee.ws.server.test.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** Remote component interface of the stateless Adder bean; also the JAX-RPC endpoint interface. */
public interface Adder extends EJBObject {

  int add(int a, int b) throws RemoteException;
}
