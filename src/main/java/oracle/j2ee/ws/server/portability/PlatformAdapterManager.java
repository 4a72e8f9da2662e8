/*
 * Holds one process-wide instance that supplies the deployment, management, provider and
 * resource-injection adapters. At class load the constructor reads a properties file, either from
 * a file path given as a system property or from a classpath resource named after the server
 * platform, and instantiates the adapter classes it names. Without any config, generic adapters
 * are built instead. reset swaps in a new instance, and resetToGenericAdapters overwrites the
 * adapters of the current one. writeConfig emits the same property names that loadConfig reads,
 * and none of the fields are guarded by locks.
 */
package oracle.j2ee.ws.server.portability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.j2ee.ws.server.portability.adapters.GenericDeploymentAdapter;
import oracle.j2ee.ws.server.portability.adapters.GenericManagementAdapter;
import oracle.j2ee.ws.server.portability.adapters.GenericResourceInjectionAdapter;
import oracle.j2ee.ws.server.provider.GenericProviderPlatform;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.portability.ResourceInjectionAdaptor;
import oracle.webservices.portability.WSILPlatformAdapter;

public class PlatformAdapterManager {

    /**
     * Not final. When true, construction and config loading are logged at FINE, and construction
     * also prints a stack trace.
     */
    private static boolean debug = false;
    
    public static final String OC4J = "oc4j";
    /**
     * Used as the platform name when the platform cannot be determined and whenever generic
     * adapters are created.
     */
    public static final String GENERIC = "generic";

    /**
     * Java system property &quot;platform config location&quot; that is set when you start the Java VM to point to the
     * platform configuration file to use when creating the platform adapters. If this property is not present, then
     * the config file with the name
     * "/oracle/webservices/server/platform-adapters-${platformName}.properties" will be loaded by
     * reading the resource from the classpath, where the platform name comes from the server platform support.
     * If this resource is not present either, then the PlatformAdapterManager will create the generic platform
     * adapters by default.
     */
    public static final String PLATFORM_CONFIG_LOCATION = "oracle.webservices.server.platform.config.location";

    private static final String PLATFORM_CONFIG_ROOT = "/oracle/webservices/server/";
    private static final String PLATFORM_CONFIG_FILE_NAME_PREFIX = "platform-adapters-";
    private static final String PLATFORM_CONFIG_FILE_NAME_SUFFIX = ".properties";
    /**
     * Read from the loaded properties file, not from the system properties.
     */
    private static final String PLATFORM_NAME_PROPERTY = "oracle.webservices.server.PlatformName";
    private static final String DEPLOYMENT_ADAPTER_PROP =
        "oracle.webservices.server.platform.adapter.deployment";
    private static final String MGMT_PLATFORM_ADAPTER_PROP =
        "oracle.webservices.server.platform.adapter.management";
    private static final String PROVIDER_PLATFORM_ADAPTER_PROP =
        "oracle.webservices.server.platform.adapter.provider";
    private static final String INJECTION_ADAPTER_PROP =
        "oracle.webservices.server.platform.adapter.injection";

    // The instance
    private static PlatformAdapterManager s_instance = new PlatformAdapterManager();

    // The instances of the platform adapters
    private DeploymentAdapter m_deploymentAdapter = null;
    private ManagementAdapter m_managementAdapter = null;
    private ProviderPlatformAdapter m_providerAdapter = null;
    /**
     * Holds a class name rather than an adapter object; createResourceInjectionAdaptor builds a
     * fresh instance from it on each call.
     */
    private String m_resourceInjectionAdapter = null;

    // The loaded config properties
    private Properties m_config = null;

    // The platform name
    private String m_platformName = null;

    private static Logger LOGGER = Logger.getLogger("oracle.webservices.common");

    private PlatformAdapterManager() {
        this(false);
    }

    /**
     * forceDefault skips the config entirely. With a config, each adapter comes from its own
     * property, and a missing property or a class that fails to load leaves that adapter null,
     * with no generic fallback per adapter.
     */
    private PlatformAdapterManager(boolean forceDefault) {
      if (debug) {
        LOGGER.fine("PlatformAdapterManager constructed with forceDefault " + forceDefault);
        new Exception().printStackTrace();
      }

      Properties config = null;
      if (!forceDefault)
        config = loadConfig();

      if (config == null) {
            createDefaultPlatformAdapters();
      }
      else {
        Object adapter = null;

        adapter = createAdapterInstance(config.getProperty(DEPLOYMENT_ADAPTER_PROP),
                                     DeploymentAdapter.class);
        if (adapter != null) {
          m_deploymentAdapter = (DeploymentAdapter)adapter;
        }

        adapter = createAdapterInstance(config.getProperty(MGMT_PLATFORM_ADAPTER_PROP),
                                     ManagementAdapter.class);
        if (adapter != null) {
          m_managementAdapter = (ManagementAdapter)adapter;
        }

        adapter = createAdapterInstance(config.getProperty(PROVIDER_PLATFORM_ADAPTER_PROP),
                                     ProviderPlatformAdapter.class);
        if (adapter != null) {
                m_providerAdapter = (ProviderPlatformAdapter)adapter;
        }

        // Stored unchecked; the class is loaded and type-checked only when
        // createResourceInjectionAdaptor runs.
        m_resourceInjectionAdapter = config.getProperty(INJECTION_ADAPTER_PROP);
      }
    }

    public static PlatformAdapterManager getInstance() {
        return s_instance;
    }

    /**
     * Callers that already hold the old instance keep its adapters; only later getInstance calls
     * see the new one.
     */
    public static void reset(boolean forceDefault) {
        s_instance = new PlatformAdapterManager(forceDefault);
    }

    /**
     * Replaces the adapters of the current instance with the generic platform adapters,
     * so that code depending on them gets Java SE behavior instead of server platform behavior.
     */
    public static void resetToGenericAdapters() {
        // Works in place on the current instance: the platform name becomes "generic", while
        // m_config keeps whatever was loaded.
        s_instance.createGenericPlatformAdapters();
    }


    public Properties getConfig() {
        return m_config;
    }

    /**
     * Lazily read from the config. Every path that leaves m_config null creates the generic
     * adapters, which already set the name to "generic". With a config lacking the property, the
     * result is null.
     */
    public String getPlatform() {
        if (m_platformName == null) {
            m_platformName = m_config.getProperty(PLATFORM_NAME_PROPERTY);
        }
        return m_platformName;
    }


    public DeploymentAdapter getDeploymentAdapter() {
        return m_deploymentAdapter;
    }

    public ProviderPlatformAdapter getProviderAdapter() {
        return m_providerAdapter;
    }

    public ManagementAdapter getManagementAdapter() {
        return m_managementAdapter;
    }

    /**
     * Asks the MBean server whether the runtime-service MBean named below is registered. If any
     * name is returned the first adapter class is used, otherwise the second. Any exception,
     * including a malformed ObjectName, is rethrown as a RuntimeException, and a class that cannot
     * be loaded yields null.
     */
    public WSILPlatformAdapter getWSILAdapter(MBeanServer mbs) {
        try {
            ObjectName query =
                new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            Set<?> queryResult = mbs.queryNames(query, null);
            if (!queryResult.isEmpty()) {
                return (WSILPlatformAdapter)createAdapterInstance("oracle.j2ee.ws.server.portability.adapters.weblogic.WebLogicWSILPlatformAdapter", WSILPlatformAdapter.class);
            }
            else {
                                return (WSILPlatformAdapter)createAdapterInstance("oracle.j2ee.ws.server.portability.adapters.websphere.WebSphereWSILPlatformAdapter", WSILPlatformAdapter.class);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ResourceInjectionAdaptor createResourceInjectionAdaptor() {
      // Falls back to the generic class and remembers it. Each call returns a new object, or null
      // if the class cannot be loaded.
      if (m_resourceInjectionAdapter == null) {
          m_resourceInjectionAdapter = GenericResourceInjectionAdapter.class.getName();
      }
      return (ResourceInjectionAdaptor)createAdapterInstance(m_resourceInjectionAdapter,
                                                             ResourceInjectionAdaptor.class);
    }

    /**
     * Writes key=value lines in the same property names loadConfig reads, so the file can be named
     * by PLATFORM_CONFIG_LOCATION. The injection entry records the class of a freshly created
     * adaptor. An adapter that is not set (its property was missing or its class failed to load)
     * is left out, so reading the file back leaves it unset again. Close failures are ignored.
     */
    public void writeConfig(File f) throws IOException {
      FileOutputStream fos = new FileOutputStream(f);
      PrintWriter pw = new PrintWriter(fos);
      try {
        pw.println(PLATFORM_NAME_PROPERTY + "=" + getPlatform());
        writeAdapter(pw, DEPLOYMENT_ADAPTER_PROP, m_deploymentAdapter);
        writeAdapter(pw, INJECTION_ADAPTER_PROP, createResourceInjectionAdaptor());
        writeAdapter(pw, MGMT_PLATFORM_ADAPTER_PROP, m_managementAdapter);
        writeAdapter(pw, PROVIDER_PLATFORM_ADAPTER_PROP, m_providerAdapter);

      } finally {
        // Closing the PrintWriter first flushes its buffered lines into the file stream before
        // that stream is closed.
        try {
            pw.close();
          fos.close();
        } catch (IOException e) {
        }
      }
    }

    private static void writeAdapter(PrintWriter pw, String property, Object adapter) {
      if (adapter != null) {
        pw.println(property + "=" + adapter.getClass().getName());
      }
    }

    /**
     * Stores the result in m_config as well as returning it. The file named by the system property
     * comes first. Otherwise the platform name comes from ServerPlatformSupportFactory, or
     * "generic" on a PortabilityLayerException. The resource, such as
     * "/oracle/webservices/server/platform-adapters-generic.properties", is then tried four ways:
     * context loader with the leading slash, context loader without it, this class's loader
     * without it, then this class's loader with it.
     */
    private Properties loadConfig() {
        try {
            InputStream configData = null;

          if (debug) {
            LOGGER.fine("PlatformAdapterManager laoding config ");
          }

            // Check for the config file system property
            String platformConfigPath = System.getProperty(PLATFORM_CONFIG_LOCATION);
            if (platformConfigPath != null) {
                // A missing file throws FileNotFoundException, which the outer catch turns into a
                // null config and so into generic adapters.
                configData = new FileInputStream(platformConfigPath);
            } else {
                String platformName;

                try {
                    ServerPlatformSupport instance = ServerPlatformSupportFactory.getInstance();
                    platformName = instance.getPlatformName();
                } catch (PortabilityLayerException e) {
                    platformName = GENERIC;
                }

                String platformConfig = PLATFORM_CONFIG_ROOT + PLATFORM_CONFIG_FILE_NAME_PREFIX +
                    platformName + PLATFORM_CONFIG_FILE_NAME_SUFFIX;

                if (debug) {
                    LOGGER.fine("Platform configuration file name is " + platformConfig);
                }
                configData = Thread.currentThread().getContextClassLoader().getResourceAsStream(platformConfig);
                if (configData == null) {
                  if (debug) {
                    LOGGER.fine("Trying to read platformadapter from classpath with no leading slash");
                  }
                  configData = Thread.currentThread().getContextClassLoader()
                          .getResourceAsStream(platformConfig.substring(1));
                  if (configData == null) {
                    if (debug) {
                      LOGGER.fine("Trying to read platformadapter from classes classloader with no leading slash");
                    }
                    configData = (this).getClass().getClassLoader()
                        .getResourceAsStream(platformConfig.substring(1));
                  }

                  if (configData == null) {
                    if (debug) {
                      LOGGER.fine("Trying to read platformadapter from classes classloader with  leading slash");
                    }
                    configData = (this).getClass().getClassLoader()
                        .getResourceAsStream(platformConfig);
                  }
                }
            }

            if (debug) {
              LOGGER.fine("PlatformAdapterManager platformConfigPath " + platformConfigPath);
              LOGGER.fine("PlatformAdapterManager configData " + configData);
            }
            // When no stream was found in any of the four ways, m_config stays null.
            if (configData != null) {
                try {
                    m_config = new Properties();
                    m_config.load(configData);
                } finally {
                    try {
                        configData.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        catch (IOException e) {
          // Returning null makes the constructor fall back to the generic adapters.
          e.printStackTrace();
          m_config = null;
        }

        return m_config;
    }

    private void createDefaultPlatformAdapters() {
        createGenericPlatformAdapters();
    }

    private void createGenericPlatformAdapters() {
      if (debug) {
        LOGGER.fine("PlatformAdapterManager createGenericPlatformAdapters ");
      }
      m_platformName = GENERIC;
      m_deploymentAdapter = new GenericDeploymentAdapter();
      m_managementAdapter = new GenericManagementAdapter();
      m_providerAdapter = new GenericProviderPlatform();
      m_resourceInjectionAdapter = GenericResourceInjectionAdapter.class.getName();
    }

    /**
     * Returns null for a null name, and prints the stack trace and returns null if loading or
     * instantiation fails. A class of the wrong type throws IllegalArgumentException, which is not
     * caught here and escapes to the caller. Instantiation needs an accessible no-argument
     * constructor.
     */
    private Object createAdapterInstance(String className, Class expectedInterface) {
        Object instance = null;

        try {
            if (className == null) {
                return null;
            }

            Class clazz = null;
            try { // context classloader
              // Loads without initializing the class; static initialization is deferred until
              // newInstance. This class's own loader is tried only when the context loader cannot
              // find the class.
              clazz = Class.forName(className, false,
                                  Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException e) {
              clazz = Class.forName(className, false,
                                  (this).getClass().getClassLoader());
            }
            
            if (!expectedInterface.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("The specified class \"" + className +
                                                   "\" does not implement the required interface \"" +
                                                   expectedInterface.getName() + "\".");
            }

            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
      }

      return instance;

    }
}
