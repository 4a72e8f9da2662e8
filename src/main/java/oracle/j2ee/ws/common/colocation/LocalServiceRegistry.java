package oracle.j2ee.ws.common.colocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.j2ee.ws.common.WebServiceInvoker;

/**
 * The endpoints of this server that co-located clients can call directly instead of over the
 * network, each registered under its endpoint key.
 */
public final class LocalServiceRegistry {
  private static final LocalServiceRegistry INSTANCE = new LocalServiceRegistry();
  private final Map<String, WebServiceInvoker> services = new ConcurrentHashMap<>();

  private LocalServiceRegistry() {
  }

  public static LocalServiceRegistry getInstance() {
    return INSTANCE;
  }

  /** Registers the endpoint's invoker under the key, replacing an earlier one. */
  public void registerService(String key, WebServiceInvoker invoker) {
    services.put(key, invoker);
  }

  public void deRegisterService(String key) {
    services.remove(key);
  }
}
