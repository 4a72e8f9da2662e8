package example.ejb;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

/**
 * Stands in for the EJB container, and does no more than its part: the home that
 * WEB-INF/jetty-env.xml binds as java:comp/env/ejb/Multiplier; create() hands out a remote object
 * over a new bean instance.
 */
public class MultiplierHomeImpl implements MultiplierHome {

  @Override
  public Multiplier create() {
    return new MultiplierObject(this, new MultiplierBean());
  }

  @Override
  public void remove(Handle handle) {
  }

  @Override
  public void remove(Object primaryKey) {
  }

  @Override
  public EJBMetaData getEJBMetaData() {
    throw new UnsupportedOperationException();
  }

  @Override
  public HomeHandle getHomeHandle() {
    throw new UnsupportedOperationException();
  }
}
