package oracle.j2ee.ws.server;

/**
 * Holds the implementor created for a processor's endpoint, so it is built once and reused by
 * later requests.
 */
public class J2EEImplementorCache {
  private volatile J2EEImplementor implementor;

  /** Returns the cached implementor, or null when none has been inserted. */
  public J2EEImplementor getImplementor() {
    return implementor;
  }

  public void insert(J2EEImplementor implementor) {
    this.implementor = implementor;
  }

  /** Drops the cached implementor after releasing its tie. */
  public void invalidateCache() {
    J2EEImplementor old = implementor;
    implementor = null;
    if (old != null && old.getTie() != null) {
      old.destroy();
    }
  }
}
