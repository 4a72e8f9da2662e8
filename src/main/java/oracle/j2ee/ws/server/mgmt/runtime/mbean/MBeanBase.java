package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.modelmbean.ModelMBeanInfo;

import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPlatformManager;

/**
 * Base of the interceptor runtime MBeans: registers the bean under the name the subclass builds,
 * keeps the dirty flag of staged configuration, and serves the JMX attributes and operations
 * described by the subclass's model MBean info by calling its accessor methods (attribute "x" is
 * read by getx() or isx() and written by setx(..)).
 */
public abstract class MBeanBase implements DynamicMBean, MBeanRegistration {

  /** JMX domain of the interceptor runtime MBeans. */
  public static final String DOMAIN = "oracle.webservices";

  private final InterceptorContainer container;
  private final MBeanBase parent;
  private boolean dirty;
  private MBeanServer server;
  private ObjectName objectName;

  protected MBeanBase(InterceptorContainer container, MBeanBase parent) {
    this.container = container;
    this.parent = parent;
  }

  public InterceptorContainer getContainer() {
    return container;
  }

  // ---------------------------------------------------------------- staged state

  /** True when staged configuration differs from the deployed one. */
  public boolean isdirty() {
    return dirty;
  }

  /** Marks this bean (and the bean it belongs to) as holding undeployed changes. */
  public void setDirty() {
    dirty = true;
    if (parent != null) {
      parent.setDirty();
    }
  }

  public void setClean() {
    dirty = false;
  }

  /**
   * Whether staged configuration is schema-validated when it is parsed: on when the provider
   * platform asks for XML validation or the system property validateWsmgmtXml is true.
   */
  protected boolean isConfigurationValidationEnabled() {
    return ProviderPlatformManager.getProviderPlatformAdapter().getXmlValidate()
        || Boolean.getBoolean("validateWsmgmtXml");
  }

  // ---------------------------------------------------------------- J2EE managed object

  public boolean isEventProvider() {
    return false;
  }

  public boolean isStatisticsProvider() {
    return false;
  }

  public boolean isStateManageable() {
    return false;
  }

  /** The registered name as a string, or null when not registered. */
  public String getobjectName() {
    return objectName == null ? null : objectName.toString();
  }

  public ObjectName getObjectName() {
    return objectName;
  }

  // ---------------------------------------------------------------- naming and registration

  /** The object name (as a string) this bean registers under. */
  protected abstract String createObjectName();

  /** The per-class cache of model MBean infos, by locale. */
  public abstract Map getMBeanInfoCache();

  protected abstract ModelMBeanInfo createModelMBeanInfo(Locale locale) throws Exception;

  /**
   * The name built from the keys in the domain of these beans.
   */
  protected String createObjectName(Hashtable keys) {
    try {
      return new ObjectName(DOMAIN, keys).getCanonicalName();
    } catch (MalformedObjectNameException e) {
      throw new IllegalArgumentException("invalid MBean name keys " + keys, e);
    }
  }

  /**
   * The value quoted with ObjectName.quote when it holds characters not allowed in an unquoted
   * key value.
   */
  public static String quoteIfNecessary(String value) {
    if (value == null) {
      return null;
    }
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == ',' || c == '=' || c == ':' || c == '"' || c == '*' || c == '?' || c == '\n') {
        return ObjectName.quote(value);
      }
    }
    return value;
  }

  /**
   * Registers the bean with the management adapter's MBean server, replacing a bean already
   * registered under the same name. Failures are logged: the runtime works without JMX.
   */
  protected void register() {
    try {
      MBeanServer mbs = PlatformAdapterManager.getInstance().getManagementAdapter().getMBeanServer();
      if (mbs == null) {
        return;
      }
      ObjectName name = new ObjectName(createObjectName());
      synchronized (mbs) {
        if (mbs.isRegistered(name)) {
          mbs.unregisterMBean(name);
        }
        mbs.registerMBean(this, name);
      }
    } catch (Exception e) {
      ServerMessages.getLogger().log(Level.FINE, "cannot register MBean " + getClass().getName(), e);
    }
  }

  /**
   * Unregisters the bean if it is registered.
   */
  protected void unregister() {
    MBeanServer mbs = server;
    ObjectName name = objectName;
    if (mbs == null || name == null) {
      return;
    }
    try {
      if (mbs.isRegistered(name)) {
        mbs.unregisterMBean(name);
      }
    } catch (Exception e) {
      ServerMessages.getLogger().log(Level.FINE, "cannot unregister MBean " + name, e);
    }
  }

  public ObjectName preRegister(MBeanServer mbs, ObjectName name) throws Exception {
    this.server = mbs;
    this.objectName = name;
    return name;
  }

  /** Forgets the name when the registration failed. */
  public void postRegister(Boolean registrationDone) {
    if (!Boolean.TRUE.equals(registrationDone)) {
      server = null;
      objectName = null;
    }
  }

  public void preDeregister() throws Exception {
  }

  public void postDeregister() {
    server = null;
    objectName = null;
  }

  // ---------------------------------------------------------------- DynamicMBean

  /**
   * The subclass's model MBean info for the default locale, built once per class and locale.
   */
  @SuppressWarnings("unchecked")
  public MBeanInfo getMBeanInfo() {
    Locale locale = Locale.getDefault();
    Map cache = getMBeanInfoCache();
    synchronized (cache) {
      ModelMBeanInfo info = (ModelMBeanInfo) cache.get(locale);
      if (info == null) {
        try {
          info = createModelMBeanInfo(locale);
        } catch (Exception e) {
          throw new IllegalStateException("cannot describe MBean " + getClass().getName(), e);
        }
        cache.put(locale, info);
      }
      return (MBeanInfo) info;
    }
  }

  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
    Method getter = findMethod(new String[] {"get" + attribute, "is" + attribute,
        "get" + capitalize(attribute), "is" + capitalize(attribute)}, 0);
    if (getter == null) {
      throw new AttributeNotFoundException(attribute);
    }
    return call(getter, new Object[0]);
  }

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
      MBeanException, ReflectionException {
    String name = attribute.getName();
    Method setter = findMethod(new String[] {"set" + name, "set" + capitalize(name)}, 1);
    if (setter == null) {
      throw new AttributeNotFoundException(name);
    }
    call(setter, new Object[] {attribute.getValue()});
  }

  public AttributeList getAttributes(String[] attributes) {
    AttributeList list = new AttributeList();
    for (String name : attributes) {
      try {
        list.add(new Attribute(name, getAttribute(name)));
      } catch (Exception e) {
        // attributes that cannot be read are left out, as the JMX contract says
      }
    }
    return list;
  }

  public AttributeList setAttributes(AttributeList attributes) {
    AttributeList set = new AttributeList();
    for (Object o : attributes) {
      Attribute attribute = (Attribute) o;
      try {
        setAttribute(attribute);
        set.add(attribute);
      } catch (Exception e) {
        // attributes that cannot be written are left out of the result
      }
    }
    return set;
  }

  public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
    int count = params == null ? 0 : params.length;
    Method method = findMethod(new String[] {actionName}, count);
    if (method == null) {
      throw new ReflectionException(new NoSuchMethodException(actionName), "no operation " + actionName);
    }
    return call(method, params == null ? new Object[0] : params);
  }

  private Method findMethod(String[] names, int parameterCount) {
    for (String name : names) {
      for (Method m : getClass().getMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == parameterCount) {
          return m;
        }
      }
    }
    return null;
  }

  private Object call(Method method, Object[] args) throws MBeanException, ReflectionException {
    try {
      return method.invoke(this, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof Exception) {
        throw new MBeanException((Exception) cause);
      }
      throw new MBeanException(e);
    } catch (Exception e) {
      throw new ReflectionException(e);
    }
  }

  private static String capitalize(String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }
}
