package oracle.j2ee.ws.common.metadata;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationInfo;
import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;
import com.oracle.webservices.impl.oc4j.deployment.ClassWrapperInfoImpl;

import java.lang.annotation.Annotation;

import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.http.HTTPBinding;
import javax.xml.ws.soap.SOAPBinding;

/**
 * Static helpers for reading the JAX-WS annotations of endpoint classes, whether given as loaded
 * classes or as deployment-time class descriptions.
 */
public final class AnnotationHelper {

  /** The JAX-WS RI's non-standard SOAP 1.2 binding id. */
  private static final String X_SOAP12HTTP_BINDING = "http://java.sun.com/xml/ns/jaxws/2003/05/soap/bindings/HTTP/";

  private AnnotationHelper() {
  }

  /**
   * Describes the named class for annotation lookups.
   *
   * @return null when the name is null or the class cannot be loaded
   */
  public static ClassInfo createClassInfo(String className, AnnotationManager manager, ClassLoader classLoader) {
    if (empty(className)) {
      return null;
    }
    try {
      return createClassInfo(Class.forName(className, false, classLoader), manager, classLoader);
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  public static ClassInfo createClassInfo(Class<?> cls, AnnotationManager manager, ClassLoader classLoader) {
    return cls == null ? null : ClassWrapperInfoImpl.getOrCreateWrapper(cls, manager);
  }

  /**
   * Loads the described class and returns its annotation of the given type.
   *
   * @return null when there is no class, it cannot be loaded, or it has no such annotation
   */
  public static Annotation getAnnotation(ClassInfo classInfo, Class<? extends Annotation> type,
                                         ClassLoader classLoader) {
    if (classInfo == null) {
      return null;
    }
    try {
      ClassLoader loader = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
      return Class.forName(classInfo.getName(), false, loader).getAnnotation(type);
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  public static AnnotationInfo getWebServiceAnnotation(ClassInfo classInfo) {
    return classInfo == null ? null : classInfo.getAnnotation(WebService.class.getName());
  }

  public static AnnotationInfo getWebServiceProviderAnnotation(ClassInfo classInfo) {
    return classInfo == null ? null : classInfo.getAnnotation(WebServiceProvider.class.getName());
  }

  public static WebServiceProvider getWebServiceProviderAnnotation(Class<?> cls) {
    return cls == null ? null : cls.getAnnotation(WebServiceProvider.class);
  }

  /** The class name without its package (and, for nested classes, without the outer class). */
  public static String getSimpleClassName(String className) {
    if (className == null) {
      return null;
    }
    String simple = className.substring(className.lastIndexOf('.') + 1);
    return simple.substring(simple.lastIndexOf('$') + 1);
  }

  /** The enveloping style of a {@code @BindingType}; UNSPECIFIED when there is none. */
  public static MessageEnvelopingStyle getEnvelopingStyle(BindingType bindingType) {
    return bindingType == null ? MessageEnvelopingStyle.UNSPECIFIED : getEnvelopingStyle(bindingType.value());
  }

  /**
   * The enveloping style of a binding id: SOAP 1.1 or 1.2 (with or without MTOM), or REST for the
   * XML/HTTP binding. Unknown or empty ids give UNSPECIFIED.
   */
  public static MessageEnvelopingStyle getEnvelopingStyle(String bindingId) {
    if (empty(bindingId)) {
      return MessageEnvelopingStyle.UNSPECIFIED;
    }
    String id = stripParameters(bindingId.trim());
    if (SOAPBinding.SOAP11HTTP_BINDING.equals(id) || SOAPBinding.SOAP11HTTP_MTOM_BINDING.equals(id)) {
      return MessageEnvelopingStyle.SOAP11;
    }
    if (SOAPBinding.SOAP12HTTP_BINDING.equals(id) || SOAPBinding.SOAP12HTTP_MTOM_BINDING.equals(id)
        || X_SOAP12HTTP_BINDING.equals(id)) {
      return MessageEnvelopingStyle.SOAP12;
    }
    if (HTTPBinding.HTTP_BINDING.equals(id)) {
      return MessageEnvelopingStyle.REST;
    }
    return MessageEnvelopingStyle.UNSPECIFIED;
  }

  /** True when the binding id asks for MTOM. */
  public static boolean isMTOMEnabled(BindingType bindingType) {
    if (bindingType == null || empty(bindingType.value())) {
      return false;
    }
    String id = bindingType.value().trim();
    return SOAPBinding.SOAP11HTTP_MTOM_BINDING.equals(id) || SOAPBinding.SOAP12HTTP_MTOM_BINDING.equals(id)
      || id.contains("mtom=true");
  }

  /** True for null or blank strings. */
  public static boolean empty(String s) {
    return s == null || s.trim().length() == 0;
  }

  private static String stripParameters(String id) {
    int q = id.indexOf('?');
    return q < 0 ? id : id.substring(0, q);
  }
}
