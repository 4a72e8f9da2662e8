package example.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** Home interface of the stateless Multiplier bean. */
public interface MultiplierHome extends EJBHome {

  Multiplier create() throws CreateException, RemoteException;
}
