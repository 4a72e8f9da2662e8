/* Stand-in for the JMX framework: a small replacement over the platform MBeanServer. */
package oracle.as.jmx.framework;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

import oracle.as.jmx.framework.annotations.DefaultValue;
import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.Impact;
import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.annotations.LegalValues;
import oracle.as.jmx.framework.annotations.Name;
import oracle.as.jmx.framework.annotations.Since;
import oracle.as.jmx.framework.annotations.Statistic;
import oracle.as.jmx.framework.services.ConfigurationAccess;
import oracle.as.jmx.framework.services.EventBroadcaster;
import oracle.as.jmx.framework.services.JMXSupport;

/**
 * Creates model MBeans over plain implementation objects and gives access to the platform
 * MBeanServer and the configuration store. The ModelMBeanInfo of an MBean is built from its
 * management interface: getters and setters become attributes, every method an operation, and
 * the framework annotations fill descriptions and descriptor fields.
 */
public class PortableMBeanFactory {
  /** System property naming the directory of stored configuration copies. */
  public static final String CONFIG_DIR_PROPERTY = "oracle.as.jmx.framework.configDir";

  private static final JMXSupport JMX_SUPPORT = new JMXSupport() {
    @Override
    public ObjectName translateObjectNameToGlobalNameSpace(ObjectName localName) {
      // A plain JVM has a single MBean namespace, so local names are already global.
      return localName;
    }

    @Override
    public Locale getLocale() {
      return Locale.getDefault();
    }
  };

  public PortableMBeanFactory() {
  }

  /** The platform MBeanServer, in which the MBeans are registered. */
  public MBeanServer getPrivilegedMBeanServer() {
    return ManagementFactory.getPlatformMBeanServer();
  }

  /**
   * Access to the stored configuration copies, kept under the directory named by the system
   * property {@value #CONFIG_DIR_PROPERTY} (default: oracle-jmx-config under java.io.tmpdir).
   */
  public ConfigurationAccess getConfigurationAccess() {
    String dir = System.getProperty(CONFIG_DIR_PROPERTY);
    return new ConfigurationAccess(dir != null ? new File(dir)
        : new File(System.getProperty("java.io.tmpdir"), "oracle-jmx-config"));
  }

  /**
   * The hosting server platform, or null when the JVM runs no named server (the server name is
   * taken from the "weblogic.Name" system property).
   */
  public static PlatformSupport getEnvironmentPlatformSupport() {
    String serverName = System.getProperty("weblogic.Name");
    return serverName == null ? null : new PlatformSupport(serverName);
  }

  /**
   * Same as {@link #createMBean(Object, Class, Properties)} with no extra descriptor fields.
   */
  public Object createMBean(Object impl, Class<?> mbeanInterface) throws JMException {
    return createMBean(impl, mbeanInterface, null);
  }

  /**
   * Wraps impl in a model MBean exposing mbeanInterface, ready for registration. Framework
   * services are handed to impl through its {@link Inject} setters at once; when impl is an
   * MBeanRegistration it is told of the registration of the returned MBean.
   *
   * @param properties extra fields for the MBean descriptor, may be null
   */
  public Object createMBean(Object impl, Class<?> mbeanInterface, Properties properties)
      throws JMException {
    FrameworkModelMBean mbean =
        new FrameworkModelMBean(buildInfo(impl, mbeanInterface, properties));
    try {
      mbean.setManagedResource(impl, "ObjectReference");
    } catch (InvalidTargetObjectTypeException e) {
      throw new MBeanException(e, "Could not manage " + impl);
    }
    inject(impl, mbean);
    return mbean;
  }

  private static void inject(Object impl, FrameworkModelMBean mbean) throws JMException {
    EventBroadcaster broadcaster = mbean::broadcast;
    for (Method m : impl.getClass().getMethods()) {
      if (!m.isAnnotationPresent(Inject.class) || m.getParameterCount() != 1) {
        continue;
      }
      Class<?> type = m.getParameterTypes()[0];
      Object service = type == JMXSupport.class ? JMX_SUPPORT
          : type == EventBroadcaster.class ? broadcaster : null;
      if (service != null) {
        try {
          m.invoke(impl, service);
        } catch (ReflectiveOperationException e) {
          throw new MBeanException(e, "Could not inject into " + m);
        }
      }
    }
  }

  private static ModelMBeanInfo buildInfo(Object impl, Class<?> intf, Properties properties)
      throws JMException {
    Map<String, Method> getters = new LinkedHashMap<>();
    Map<String, Method> setters = new LinkedHashMap<>();
    List<ModelMBeanOperationInfo> operations = new ArrayList<>();
    for (Method m : intf.getMethods()) {
      String attr = null;
      String role = "operation";
      String n = m.getName();
      if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
        if (n.startsWith("get") && n.length() > 3) {
          attr = n.substring(3);
        } else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) {
          attr = n.substring(2);
        }
        if (attr != null) {
          getters.put(attr, m);
          role = "getter";
        }
      } else if (m.getParameterCount() == 1 && m.getReturnType() == void.class
          && n.startsWith("set") && n.length() > 3) {
        setters.put(n.substring(3), m);
        role = "setter";
      }
      operations.add(operationInfo(m, role));
    }

    List<ModelMBeanAttributeInfo> attributes = new ArrayList<>();
    for (Map.Entry<String, Method> e : getters.entrySet()) {
      Method getter = e.getValue();
      Method setter = setters.remove(e.getKey());
      if (setter != null && setter.getParameterTypes()[0] != getter.getReturnType()) {
        setter = null;
      }
      attributes.add(attributeInfo(e.getKey(), getter.getReturnType(), getter, setter));
    }
    for (Map.Entry<String, Method> e : setters.entrySet()) {
      attributes.add(attributeInfo(e.getKey(), e.getValue().getParameterTypes()[0], null,
          e.getValue()));
    }

    List<ModelMBeanNotificationInfo> notifications = new ArrayList<>();
    if (StateManagementProvider.class.isAssignableFrom(intf)) {
      List<String> types = new ArrayList<>();
      for (StateManagement s : StateManagement.values()) {
        types.add(s.notificationType());
      }
      notifications.add(new ModelMBeanNotificationInfo(types.toArray(new String[0]),
          Notification.class.getName(), "JSR-77 state changes"));
    }

    Descriptor mbeanDescriptor = new DescriptorSupport();
    mbeanDescriptor.setField("name", intf.getSimpleName());
    mbeanDescriptor.setField("descriptorType", "mbean");
    mbeanDescriptor.setField("displayName", intf.getName());
    mbeanDescriptor.setField("interfaceClassName", intf.getName());
    Since since = intf.getAnnotation(Since.class);
    if (since != null) {
      mbeanDescriptor.setField("since", since.value());
    }
    if (properties != null) {
      for (String key : properties.stringPropertyNames()) {
        mbeanDescriptor.setField(key, properties.getProperty(key));
      }
    }

    return new ModelMBeanInfoSupport(impl.getClass().getName(),
        describe(intf.getAnnotation(Description.class), intf.getName(), intf),
        attributes.toArray(new ModelMBeanAttributeInfo[0]), new ModelMBeanConstructorInfo[0],
        operations.toArray(new ModelMBeanOperationInfo[0]),
        notifications.toArray(new ModelMBeanNotificationInfo[0]), mbeanDescriptor);
  }

  private static ModelMBeanAttributeInfo attributeInfo(String name, Class<?> type, Method getter,
      Method setter) {
    Descriptor d = new DescriptorSupport();
    d.setField("name", name);
    d.setField("descriptorType", "attribute");
    d.setField("displayName", name);
    // Values are always read from the resource, never from a cache.
    d.setField("currencyTimeLimit", "-1");
    if (getter != null) {
      d.setField("getMethod", getter.getName());
      LegalValues legal = getter.getAnnotation(LegalValues.class);
      if (legal != null) {
        d.setField("legalValues", legal.value());
      }
      DefaultValue def = getter.getAnnotation(DefaultValue.class);
      if (def != null) {
        d.setField("defaultValue", def.value());
      }
      Since since = getter.getAnnotation(Since.class);
      if (since != null) {
        d.setField("since", since.value());
      }
      Statistic statistic = getter.getAnnotation(Statistic.class);
      if (statistic != null) {
        d.setField("statisticType", statistic.value().name());
      }
    }
    if (setter != null) {
      d.setField("setMethod", setter.getName());
    }
    Description desc = getter != null ? getter.getAnnotation(Description.class) : null;
    if (desc == null && setter != null) {
      desc = setter.getAnnotation(Description.class);
    }
    boolean isIs = getter != null && getter.getName().startsWith("is");
    return new ModelMBeanAttributeInfo(name, type.getName(),
        describe(desc, name, (getter != null ? getter : setter).getDeclaringClass()),
        getter != null, setter != null, isIs, d);
  }

  private static ModelMBeanOperationInfo operationInfo(Method m, String role) {
    Parameter[] params = m.getParameters();
    MBeanParameterInfo[] signature = new MBeanParameterInfo[params.length];
    for (int i = 0; i < params.length; i++) {
      Name name = params[i].getAnnotation(Name.class);
      String pname = name != null ? name.value() : params[i].getName();
      signature[i] = new MBeanParameterInfo(pname, params[i].getType().getName(),
          describe(params[i].getAnnotation(Description.class), pname, m.getDeclaringClass()));
    }
    Impact impact = m.getAnnotation(Impact.class);
    int impactValue = impact != null ? impact.value()
        : "getter".equals(role) ? MBeanOperationInfo.INFO
        : "setter".equals(role) ? MBeanOperationInfo.ACTION : MBeanOperationInfo.UNKNOWN;
    Descriptor d = new DescriptorSupport();
    d.setField("name", m.getName());
    d.setField("descriptorType", "operation");
    d.setField("displayName", m.getName());
    d.setField("role", role);
    Since since = m.getAnnotation(Since.class);
    if (since != null) {
      d.setField("since", since.value());
    }
    return new ModelMBeanOperationInfo(m.getName(),
        describe(m.getAnnotation(Description.class), m.getName(), m.getDeclaringClass()), signature,
        m.getReturnType().getName(), impactValue, d);
  }

  /**
   * The localized text of a Description, its bundle loaded beside the annotated class, or the
   * fallback when there is none.
   */
  private static String describe(Description desc, String fallback, Class<?> owner) {
    if (desc == null) {
      return fallback;
    }
    try {
      return ResourceBundle.getBundle(desc.resourceBundleBaseName(), JMX_SUPPORT.getLocale(),
          owner.getClassLoader()).getString(desc.resourceKey());
    } catch (MissingResourceException e) {
      return desc.resourceKey();
    }
  }

  /**
   * The model MBean: passes registration events on to a managed resource that is an
   * MBeanRegistration, and sends notifications with its registered name as source. As a
   * container runs an application's MBean, its attributes and operations run with the context
   * class loader of the thread that registered it (the application's loader).
   */
  private static final class FrameworkModelMBean extends RequiredModelMBean {
    private Object resource;
    private volatile ObjectName name;
    private volatile ClassLoader loader;

    FrameworkModelMBean(ModelMBeanInfo info) throws JMException {
      super(info);
    }

    @Override
    public void setManagedResource(Object mr, String type)
        throws MBeanException, InstanceNotFoundException, InvalidTargetObjectTypeException {
      super.setManagedResource(mr, type);
      resource = mr;
    }

    void broadcast(Notification notification) {
      if (name != null) {
        notification.setSource(name);
      }
      try {
        sendNotification(notification);
      } catch (MBeanException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public Object getAttribute(String attribute)
        throws AttributeNotFoundException, MBeanException, ReflectionException {
      ClassLoader previous = enter();
      try {
        return super.getAttribute(attribute);
      } finally {
        Thread.currentThread().setContextClassLoader(previous);
      }
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
        InvalidAttributeValueException, MBeanException, ReflectionException {
      ClassLoader previous = enter();
      try {
        super.setAttribute(attribute);
      } finally {
        Thread.currentThread().setContextClassLoader(previous);
      }
    }

    @Override
    public Object invoke(String operation, Object[] params, String[] signature)
        throws MBeanException, ReflectionException {
      ClassLoader previous = enter();
      try {
        return super.invoke(operation, params, signature);
      } finally {
        Thread.currentThread().setContextClassLoader(previous);
      }
    }

    /** Sets the registering thread's loader on this thread; returns the loader it replaces. */
    private ClassLoader enter() {
      ClassLoader previous = Thread.currentThread().getContextClassLoader();
      if (loader != null) {
        Thread.currentThread().setContextClassLoader(loader);
      }
      return previous;
    }

    @Override
    public ObjectName preRegister(MBeanServer server, ObjectName objectName) throws Exception {
      loader = Thread.currentThread().getContextClassLoader();
      if (resource instanceof MBeanRegistration) {
        objectName = ((MBeanRegistration) resource).preRegister(server, objectName);
      }
      name = super.preRegister(server, objectName);
      return name;
    }

    @Override
    public void postRegister(Boolean registrationDone) {
      super.postRegister(registrationDone);
      if (resource instanceof MBeanRegistration) {
        ((MBeanRegistration) resource).postRegister(registrationDone);
      }
    }

    @Override
    public void preDeregister() throws Exception {
      if (resource instanceof MBeanRegistration) {
        ((MBeanRegistration) resource).preDeregister();
      }
      super.preDeregister();
    }

    @Override
    public void postDeregister() {
      super.postDeregister();
      if (resource instanceof MBeanRegistration) {
        ((MBeanRegistration) resource).postDeregister();
      }
    }
  }
}
