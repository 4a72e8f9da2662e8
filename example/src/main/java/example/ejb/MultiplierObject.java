/*
 * Wraps one MultiplierBean as both the EJB remote object and the JAX-WS port. multiply passes
 * straight to the bean, getEJBHome returns the home that built it, and identity is reference
 * equality.
 */
package example.ejb;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

/** The container's remote object for one Multiplier bean instance: calls pass to the bean. */
public class MultiplierObject implements Multiplier, MultiplierPort {
  private final MultiplierHome home;
  private final MultiplierBean bean;

  /**
   * Package-private, so only code in example.ejb, such as the home's create(), builds these.
   */
  MultiplierObject(MultiplierHome home, MultiplierBean bean) {
    this.home = home;
    this.bean = bean;
  }

  @Override
  public int multiply(int a, int b) {
    return bean.multiply(a, b);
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
