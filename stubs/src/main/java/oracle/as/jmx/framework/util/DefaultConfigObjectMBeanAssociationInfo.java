/* Stand-in for the JMX framework utilities: binds a configuration file to its config MBean. */
package oracle.as.jmx.framework.util;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.bind.JAXBContext;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.jrf.ServerPlatformSupportFactory;

/**
 * Reads a configuration file with JAXB (the stored copy when there is one, otherwise the archive
 * copy), hands the object to the uptakes, and registers a model MBean over a new instance of the
 * MBean class in the platform MBeanServer, scoped to the current application. The properties
 * become fields of the MBean descriptor.
 */
public class DefaultConfigObjectMBeanAssociationInfo implements ConfigObjectMBeanAssociationInfo {
  private final String configUri;
  private final String jaxbContextPath;
  private final Class<?> mbeanImpl;
  private final Class<?> mbeanInterface;
  private final ConfigObjectUptake[] uptakes;
  private final ObjectName objectName;
  private final Properties properties;
  private final InputStream archiveConfig;
  private final PortableMBeanFactory factory = new PortableMBeanFactory();
  private ObjectName registeredName;

  /**
   * @param configUri the configuration file's URI in the configuration store
   * @param jaxbContextPath the JAXB context path of the configuration classes
   * @param mbeanImpl the MBean class; it needs a public no-argument constructor, and gets the
   *        configuration object too when it is a ConfigObjectUptake
   * @param mbeanInterface the management interface of the MBean
   * @param uptakes receivers of the configuration object
   * @param objectName the name to register the MBean under
   * @param properties extra MBean descriptor fields, may be null
   * @param archiveConfig the configuration file packaged in the archive, may be null
   */
  public DefaultConfigObjectMBeanAssociationInfo(String configUri, String jaxbContextPath,
      Class<?> mbeanImpl, Class<?> mbeanInterface, ConfigObjectUptake[] uptakes,
      ObjectName objectName, Properties properties, InputStream archiveConfig) {
    this.configUri = configUri;
    this.jaxbContextPath = jaxbContextPath;
    this.mbeanImpl = mbeanImpl;
    this.mbeanInterface = mbeanInterface;
    this.uptakes = uptakes;
    this.objectName = objectName;
    this.properties = properties;
    this.archiveConfig = archiveConfig;
  }

  @Override
  public synchronized void initializeConfigObjectAndAssociatedMBean() throws Exception {
    InputStream in =
        factory.getConfigurationAccess().readApplicationConfiguration(configUri, archiveConfig);
    if (in == null) {
      throw new IllegalStateException("No configuration found for " + configUri);
    }
    Object configObject;
    try {
      configObject = JAXBContext.newInstance(jaxbContextPath, mbeanImpl.getClassLoader())
          .createUnmarshaller().unmarshal(in);
    } finally {
      if (in != archiveConfig) {
        in.close();
      }
    }
    if (uptakes != null) {
      for (ConfigObjectUptake uptake : uptakes) {
        uptake.setConfigObject(configObject);
      }
    }
    Object impl = mbeanImpl.getConstructor().newInstance();
    if (impl instanceof ConfigObjectUptake) {
      ((ConfigObjectUptake) impl).setConfigObject(configObject);
    }
    Object mbean = factory.createMBean(impl, mbeanInterface, properties);
    registeredName = factory.getPrivilegedMBeanServer()
        .registerMBean(mbean, applicationScoped(objectName)).getObjectName();
  }

  /**
   * The name as the application's MBean is registered: with the key Application naming the
   * current application added when the name has none, as the framework scopes the MBeans an
   * application registers.
   */
  private static ObjectName applicationScoped(ObjectName name) throws Exception {
    if (name.getKeyProperty("Application") != null) {
      return name;
    }
    Hashtable<String, String> keys = new Hashtable<String, String>(name.getKeyPropertyList());
    keys.put("Application",
        ServerPlatformSupportFactory.getInstance().getApplication().getApplicationId());
    return new ObjectName(name.getDomain(), keys);
  }

  @Override
  public synchronized void destroyConfigObjectAndAssociatedMBean() throws Exception {
    MBeanServer server = factory.getPrivilegedMBeanServer();
    try {
      if (registeredName != null && server.isRegistered(registeredName)) {
        server.unregisterMBean(registeredName);
      }
    } finally {
      registeredName = null;
    }
  }

  @Override
  public synchronized ObjectName getConfigMBeanObjectName() {
    return registeredName;
  }
}
