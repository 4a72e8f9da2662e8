package oracle.j2ee.ws.server.provider;

import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.ProviderPlatformAdapter;

/**
 * Access to the provider platform adapter of the running platform.
 */
public final class ProviderPlatformManager {

  private ProviderPlatformManager() {
  }

  /**
   * The same adapter as PlatformAdapterManager.getInstance().getProviderAdapter().
   */
  public static ProviderPlatformAdapter getProviderPlatformAdapter() {
    return PlatformAdapterManager.getInstance().getProviderAdapter();
  }
}
