/*
 * Drives PlatformAdapterManager through four configurations in one test, calling reset(false) and
 * then getInstance() after each change of the config-location system property so that the
 * singleton rereads it. With the property unset it gives the generic adapters. Pointed at the
 * WebLogic or WebSphere file under CONFIGS, it gives that platform's adapters. A temporary copy of
 * the WebSphere file without its management line is loaded and written back with writeConfig, and
 * the missing key must stay absent. The finally block clears the property and resets again, so the
 * manager is left on the generic default.
 */
package oracle.j2ee.ws.server.test.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.portability.adapters.GenericDeploymentAdapter;
import oracle.j2ee.ws.server.portability.adapters.GenericManagementAdapter;
import oracle.j2ee.ws.server.portability.adapters.GenericResourceInjectionAdapter;
import oracle.j2ee.ws.server.portability.adapters.WLSDMSNameAdapter;
import oracle.j2ee.ws.server.portability.adapters.weblogic.WebLogicDeploymentAdapter;
import oracle.j2ee.ws.server.portability.adapters.weblogic.WebLogicManagementAdapter;
import oracle.j2ee.ws.server.portability.adapters.websphere.WebSphereDeploymentAdapter;
import oracle.j2ee.ws.server.portability.adapters.websphere.WebSphereManagementAdapter;
import oracle.j2ee.ws.server.portability.adapters.websphere.WebSphereProviderPlatform;
import oracle.j2ee.ws.server.provider.GenericProviderPlatform;
import oracle.j2ee.ws.server.provider.weblogic.WebLogicProviderPlatform;
import oracle.j2ee.ws.server.provider.weblogic.WebLogicProviderPlatformStatisticsAdapter;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;

/**
 * The platform-adapter manager picks the generic adapters from its classpath properties, and
 * the WebLogic or WebSphere set when the properties file named by its system property lists them.
 */
class PlatformAdaptersTest {

  /**
   * A relative path, so the test must run with the project root as working directory; the property
   * files are read from the source tree, not the classpath.
   */
  private static final String CONFIGS = "src/main/resources/oracle/webservices/server/";

  /** What the WebLogic container puts in the servlet context. */
  public static class ComponentRuntime {
    /**
     * The WebLogic deployment adapter is asserted to report "shop" for this value, the name
     * without its leading slash.
     */
    public String getComponentName() {
      return "/shop";
    }
  }

  @Test
  void picksAdaptersFromProperties() throws Exception {
    // The handler is never started, yet its ServletContext already carries the context path and
    // can hold attributes.
    ServletContextHandler handler = new ServletContextHandler();
    handler.setContextPath("/orders");
    ServletContext context = handler.getServletContext();
    try {
      // Resetting before the first getInstance drops any manager an earlier test left in this JVM,
      // so the generic default is what gets checked.
      PlatformAdapterManager.reset(false);
      PlatformAdapterManager m = PlatformAdapterManager.getInstance();
      assertEquals("generic", m.getPlatform());
      assertEquals(GenericDeploymentAdapter.class, m.getDeploymentAdapter().getClass());
      // The generic adapter derives the module name from the context path "/orders" without its
      // slash.
      assertEquals("orders", m.getDeploymentAdapter().getModuleName(context));
      assertEquals(GenericManagementAdapter.class, m.getManagementAdapter().getClass());
      assertEquals(ManagementFactory.getPlatformMBeanServer(), m.getManagementAdapter().getMBeanServer());
      assertEquals(GenericProviderPlatform.class, m.getProviderAdapter().getClass());
      assertInstanceOf(GenericResourceInjectionAdapter.class, m.createResourceInjectionAdaptor());

      System.setProperty(PlatformAdapterManager.PLATFORM_CONFIG_LOCATION,
          CONFIGS + "platform-adapters-weblogic.properties");
      PlatformAdapterManager.reset(false);
      m = PlatformAdapterManager.getInstance();
      assertEquals("weblogic", m.getPlatform());
      // The WebLogic adapter takes the module name from this attribute, not from the context path,
      // which is still "/orders".
      context.setAttribute("weblogic.servlet.WebAppComponentRuntimeMBean", new ComponentRuntime());
      assertInstanceOf(WebLogicDeploymentAdapter.class, m.getDeploymentAdapter());
      assertEquals("shop", m.getDeploymentAdapter().getModuleName(context));
      assertInstanceOf(WebLogicManagementAdapter.class, m.getManagementAdapter());
      assertInstanceOf(WLSDMSNameAdapter.class, m.getManagementAdapter().getDMSNameAdapter());
      assertTrue(m.getManagementAdapter().isProductionModeEnabled());
      assertInstanceOf(WebLogicProviderPlatform.class, m.getProviderAdapter());
      assertInstanceOf(WebLogicProviderPlatformStatisticsAdapter.class,
          m.getProviderAdapter().getStatisticsAdapter());

      System.setProperty(PlatformAdapterManager.PLATFORM_CONFIG_LOCATION,
          CONFIGS + "platform-adapters-websphere.properties");
      PlatformAdapterManager.reset(false);
      m = PlatformAdapterManager.getInstance();
      assertEquals("websphere", m.getPlatform());
      assertInstanceOf(WebSphereDeploymentAdapter.class, m.getDeploymentAdapter());
      // The attribute is still set, but the WebSphere adapter answers "orders" from the context
      // path.
      assertEquals("orders", m.getDeploymentAdapter().getModuleName(context));
      assertInstanceOf(WebSphereManagementAdapter.class, m.getManagementAdapter());
      assertNull(m.getManagementAdapter().getTransactionManager(null));
      assertInstanceOf(WebSphereProviderPlatform.class, m.getProviderAdapter());
      // Only checks that establishing a subject with an empty map and a null argument does not
      // throw.
      m.getProviderAdapter().establishSubjectInServlet(new HashMap<String, Object>(), null);

      // A config without a management adapter is written back without one.
      Path partial = Files.createTempFile("platform-adapters", ".properties");
      // Every line containing ".management=" is dropped from the copy, so the loaded config has no
      // management adapter key.
      Files.write(partial, Files.readAllLines(Paths.get(CONFIGS + "platform-adapters-websphere.properties"))
          .stream().filter(l -> !l.contains(".management=")).collect(Collectors.toList()));
      System.setProperty(PlatformAdapterManager.PLATFORM_CONFIG_LOCATION, partial.toString());
      PlatformAdapterManager.reset(false);
      // writeConfig overwrites the same temporary file it was loaded from, so the properties read
      // back are exactly what the manager kept.
      PlatformAdapterManager.getInstance().writeConfig(partial.toFile());
      Properties written = new Properties();
      try (Reader r = Files.newBufferedReader(partial)) {
        written.load(r);
      }
      assertEquals(WebSphereProviderPlatform.class.getName(),
          written.getProperty("oracle.webservices.server.platform.adapter.provider"));
      // The dropped key is not filled in with a default adapter on write.
      assertNull(written.getProperty("oracle.webservices.server.platform.adapter.management"));
    } finally {
      // Clearing and resetting here keeps the property and the singleton from leaking into other
      // tests, even after a failed assertion.
      System.clearProperty(PlatformAdapterManager.PLATFORM_CONFIG_LOCATION);
      PlatformAdapterManager.reset(false);
    }
  }
}
