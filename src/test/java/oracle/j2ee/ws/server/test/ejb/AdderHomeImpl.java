package oracle.j2ee.ws.server.test.ejb;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

/**
 * The EJB container's part, and no more: the home that jetty-env.xml binds in JNDI; create()
 * hands out a remote object over a new bean instance.
 */
public class AdderHomeImpl implements EJBHome {

  public Adder create() {
    return new AdderObject(this, new AdderBean());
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

  /** The container's remote object for one Adder bean instance: calls pass to the bean. */
  public static class AdderObject implements Adder, AdderPort {
    private final EJBHome home;
    private final AdderBean bean;

    AdderObject(EJBHome home, AdderBean bean) {
      this.home = home;
      this.bean = bean;
    }

    @Override
    public int add(int a, int b) {
      return bean.add(a, b);
    }

    @Override
    public EJBHome getEJBHome() {
      return home;
    }

    @Override
    public Object getPrimaryKey() {
      throw new UnsupportedOperationException();
    }

    @Override
    public void remove() {
    }

    @Override
    public Handle getHandle() {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean isIdentical(EJBObject other) {
      return other == this;
    }
  }
}
