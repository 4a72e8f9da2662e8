/*
 * Callers declare attributes and operations with addAttribute and addOperation, then call
 * getBeanInfo. Each returned Attribute or Operation can be tuned through its setters. getBeanInfo
 * combines the declarations as they stand at that moment with the bean class's public methods to
 * build descriptors and info objects. Declarations are held by reference, so changes made after
 * adding them still show in a later getBeanInfo call. In the result, accessor operations come
 * first, in attribute order, followed by the declared operations.
 */
package oracle.j2ee.ws.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.Descriptor;
import javax.management.IntrospectionException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

/**
 * Builds the {@link ModelMBeanInfo} of a management bean class from declared attributes and
 * operations. Attribute accessors are found by reflection on the bean class ({@code getX},
 * {@code isX}, {@code setX}, with the attribute name as written or capitalised) and are wired into
 * the attribute descriptors, as a {@link javax.management.modelmbean.RequiredModelMBean} expects.
 */
public class ModelMBeanInfoBuilder {

  /**
   * The class searched for accessor methods; its name is also the info's class name and each
   * operation descriptor's class field.
   */
  private final Class<?> beanClass;
  /**
   * When null, getBeanInfo uses the bean class name as the description.
   */
  private String description;
  /**
   * Kept in the order of addAttribute; adding the same name twice yields two attribute infos.
   */
  private final List<Attribute> attributes = new ArrayList<Attribute>();
  private final List<Operation> operations = new ArrayList<Operation>();

  public ModelMBeanInfoBuilder(Class<?> beanClass) {
    this.beanClass = beanClass;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Attribute addAttribute(String name, Class<?> type) {
    Attribute attribute = new Attribute(name, type);
    attributes.add(attribute);
    return attribute;
  }

  public Operation addOperation(String name, Class<?> returnType) {
    Operation operation = new Operation(name, returnType);
    operations.add(operation);
    return operation;
  }

  /**
   * Assembles the info. Accessor methods of attributes are exposed as operations too, so that the
   * model MBean can invoke them.
   */
  public ModelMBeanInfo getBeanInfo() throws IntrospectionException {
    List<ModelMBeanAttributeInfo> attributeInfos = new ArrayList<ModelMBeanAttributeInfo>();
    List<ModelMBeanOperationInfo> operationInfos = new ArrayList<ModelMBeanOperationInfo>();
    // Methods already exposed as operations. If attributes "x" and "X" both resolve to getX, only
    // one operation info is added for it.
    Set<Method> accessors = new HashSet<Method>();
    for (Attribute attribute : attributes) {
      Method getter = findGetter(attribute.name);
      // A setter must take exactly the declared type as its only parameter, so setX(Object) does
      // not match an attribute declared as String.
      Method setter = findMethod(setterNames(attribute.name), attribute.type);
      Descriptor descriptor = new DescriptorSupport();
      descriptor.setField("name", attribute.name);
      descriptor.setField("descriptorType", "attribute");
      descriptor.setField("displayName", attribute.name);
      if (getter != null) {
        descriptor.setField("getMethod", getter.getName());
        // add returns false for a method already seen, which keeps duplicates out of the operation
        // list. Getters get INFO impact, setters ACTION.
        if (accessors.add(getter)) {
          operationInfos.add(accessorInfo(getter, MBeanOperationInfo.INFO, "getter"));
        }
      }
      if (setter != null) {
        descriptor.setField("setMethod", setter.getName());
        if (accessors.add(setter)) {
          operationInfos.add(accessorInfo(setter, MBeanOperationInfo.ACTION, "setter"));
        }
      }
      // A null policy leaves the field off the descriptor entirely.
      if (attribute.applyPolicy != null) {
        descriptor.setField("applyPolicy", attribute.applyPolicy);
      }
      if (attribute.persistPolicy != null) {
        // A JMX descriptor takes only the JMX persist policies: the framework's "Explicit"
        // (saved only when asked) is JMX's "Never" (never saved on its own).
        descriptor.setField("persistPolicy",
                            "Explicit".equals(attribute.persistPolicy) ? "Never" : attribute.persistPolicy);
      }
      // isIs is true only when the getter found is spelled is..., so a boolean read through getX
      // is reported as a get-style attribute.
      boolean isIs = getter != null && getter.getName().startsWith("is");
      // Readable when a getter exists, and also when neither accessor was found; writable only
      // with a setter, so a setter alone makes the attribute write-only. The type name comes from
      // the declaration, not the accessor.
      attributeInfos.add(new ModelMBeanAttributeInfo(attribute.name, attribute.type.getName(),
                                                     text(attribute.description, attribute.name),
                                                     getter != null || setter == null, setter != null,
                                                     isIs, descriptor));
    }
    for (Operation operation : operations) {
      // parameterNames and parameterTypes are filled together by addParameter, so index i matches
      // in both; the name doubles as the parameter's description.
      MBeanParameterInfo[] params = new MBeanParameterInfo[operation.parameterNames.size()];
      for (int i = 0; i < params.length; i++) {
        params[i] = new MBeanParameterInfo(operation.parameterNames.get(i),
                                           operation.parameterTypes.get(i).getName(),
                                           operation.parameterNames.get(i));
      }
      // Declared operations get role "operation", unlike the "getter" and "setter" roles given to
      // accessor operations.
      Descriptor descriptor = new DescriptorSupport();
      descriptor.setField("name", operation.name);
      descriptor.setField("descriptorType", "operation");
      descriptor.setField("role", "operation");
      descriptor.setField("class", beanClass.getName());
      operationInfos.add(new ModelMBeanOperationInfo(operation.name, text(operation.description, operation.name),
                                                     params, operation.returnType.getName(),
                                                     operation.impact, descriptor));
    }
    // No constructors or notifications are declared.
    return new ModelMBeanInfoSupport(beanClass.getName(), text(description, beanClass.getName()),
                                     attributeInfos.toArray(new ModelMBeanAttributeInfo[0]),
                                     new ModelMBeanConstructorInfo[0],
                                     operationInfos.toArray(new ModelMBeanOperationInfo[0]),
                                     new ModelMBeanNotificationInfo[0]);
  }

  private ModelMBeanOperationInfo accessorInfo(Method method, int impact, String role) {
    Descriptor descriptor = new DescriptorSupport();
    descriptor.setField("name", method.getName());
    descriptor.setField("descriptorType", "operation");
    descriptor.setField("role", role);
    descriptor.setField("class", beanClass.getName());
    // Parameter names are positional, p0, p1 and so on, built from the types alone; a setter gets
    // just p0.
    Class<?>[] types = method.getParameterTypes();
    MBeanParameterInfo[] params = new MBeanParameterInfo[types.length];
    for (int i = 0; i < types.length; i++) {
      params[i] = new MBeanParameterInfo("p" + i, types[i].getName(), "p" + i);
    }
    // The method name serves as operation name and description, matching the descriptor's name
    // field.
    return new ModelMBeanOperationInfo(method.getName(), method.getName(), params,
                                       method.getReturnType().getName(), impact, descriptor);
  }

  /**
   * Looks for a no-argument method, trying get then is with the name as written, then both
   * capitalised. For "count" the order is getcount, iscount, getCount, isCount, and the first that
   * exists wins.
   */
  private Method findGetter(String name) {
    String cap = capitalize(name);
    return findMethod(new String[] { "get" + name, "is" + name, "get" + cap, "is" + cap });
  }

  private static String[] setterNames(String name) {
    return new String[] { "set" + name, "set" + capitalize(name) };
  }

  /**
   * Class.getMethod sees public methods only, inherited ones included, and needs the exact
   * parameter types; with none given only no-argument methods match. Returns null when no spelling
   * exists.
   */
  private Method findMethod(String[] names, Class<?>... params) {
    for (String n : names) {
      try {
        return beanClass.getMethod(n, params);
      } catch (NoSuchMethodException e) {
        // try the next spelling
      }
    }
    return null;
  }

  /**
   * Uppercases the first character only ("maxSize" becomes "MaxSize"); an empty name is returned
   * unchanged, which keeps charAt from failing.
   */
  private static String capitalize(String name) {
    return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  private static String text(String description, String fallback) {
    return description != null ? description : fallback;
  }

  /** An attribute being declared: its description and persistence policies. */
  public static class Attribute {
    private final String name;
    private final Class<?> type;
    private String description;
    /**
     * Left null unless set, in which case getBeanInfo omits the field.
     */
    private String applyPolicy;
    private String persistPolicy;

    Attribute(String name, Class<?> type) {
      this.name = name;
      this.type = type;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setApplyPolicy(String applyPolicy) {
      this.applyPolicy = applyPolicy;
    }

    public void setPersistPolicy(String persistPolicy) {
      this.persistPolicy = persistPolicy;
    }
  }

  /** An operation being declared: its description, impact and parameters. */
  public static class Operation {
    private final String name;
    private final Class<?> returnType;
    private String description;
    /**
     * Stays UNKNOWN unless setImpact is called.
     */
    private int impact = MBeanOperationInfo.UNKNOWN;
    private final List<String> parameterNames = new ArrayList<String>();
    private final List<Class<?>> parameterTypes = new ArrayList<Class<?>>();

    Operation(String name, Class<?> returnType) {
      this.name = name;
      this.returnType = returnType;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setImpact(int impact) {
      this.impact = impact;
    }

    /**
     * Appends to both lists at once so they stay the same length, which getBeanInfo relies on when
     * it indexes them together.
     */
    public void addParameter(String name, Class<?> type) {
      parameterNames.add(name);
      parameterTypes.add(type);
    }
  }
}
