package oracle.j2ee.ws.server.mgmt.runtime;

import java.util.Map;
import java.util.WeakHashMap;

import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorRegistry;
import oracle.j2ee.ws.server.mgmt.runtime.mbean.ServerInterceptorRuntime;

/**
 * Hands out the interceptor container of the current application (the thread's context class
 * loader): one container per application, shared by its endpoints, counted by
 * acquireInstance/releaseInstance and torn down when the last user releases it.
 */
public final class InterceptorContainerFactory {

  private static final Map<ClassLoader, Entry> CONTAINERS = new WeakHashMap<ClassLoader, Entry>();

  private static final class Entry {
    final InterceptorContainer container;
    int users;

    Entry(InterceptorContainer container) {
      this.container = container;
    }
  }

  private InterceptorContainerFactory() {
  }

  /**
   * The container of the current application, created on first use, counted as one more user.
   */
  public static synchronized InterceptorContainer acquireInstance() {
    Entry entry = entry();
    entry.users++;
    return entry.container;
  }

  /**
   * The container of the current application without counting a user; created when the
   * application has none yet.
   */
  public static synchronized InterceptorContainer getCurrentInstance() {
    return entry().container;
  }

  /**
   * Counts one user less of the container; the last release destroys it.
   */
  public static synchronized void releaseInstance(InterceptorContainer container) {
    if (container == null) {
      return;
    }
    for (Map.Entry<ClassLoader, Entry> e : CONTAINERS.entrySet()) {
      Entry entry = e.getValue();
      if (entry.container == container) {
        entry.users--;
        if (entry.users <= 0) {
          CONTAINERS.remove(e.getKey());
          container.destroy();
        }
        return;
      }
    }
  }

  private static Entry entry() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = InterceptorContainerFactory.class.getClassLoader();
    }
    Entry entry = CONTAINERS.get(loader);
    if (entry == null) {
      entry = new Entry(new InterceptorContainer(new InterceptorRegistry(), new ServerConfigurationStore(),
          new ServerInterceptorRuntime()));
      CONTAINERS.put(loader, entry);
    }
    return entry;
  }
}
