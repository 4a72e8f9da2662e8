package oracle.j2ee.ws.common.jaxws;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationInfo;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import javax.jws.WebService;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceProvider;

/**
 * The values of the {@code @WebService} or {@code @WebServiceProvider} (and {@code @ServiceMode})
 * annotations of an endpoint class, with the JAX-WS defaults applied where an element is empty.
 */
public class WebServiceAttributes {

  private final WebService webService;
  private final WebServiceProvider provider;
  private final ServiceMode serviceMode;
  private final String simpleClassName;

  public WebServiceAttributes(Class<?> cls) {
    this(cls.getAnnotation(WebService.class), cls.getAnnotation(WebServiceProvider.class),
         cls.getAnnotation(ServiceMode.class), cls.getSimpleName());
  }

  public WebServiceAttributes(ClassInfo classInfo) {
    this((WebService) annotation(classInfo, WebService.class.getName()),
         (WebServiceProvider) annotation(classInfo, WebServiceProvider.class.getName()),
         (ServiceMode) annotation(classInfo, ServiceMode.class.getName()), simpleName(classInfo.getName()));
  }

  public WebServiceAttributes(WebService webService, WebServiceProvider provider, ServiceMode serviceMode) {
    this(webService, provider, serviceMode, null);
  }

  private WebServiceAttributes(WebService webService, WebServiceProvider provider, ServiceMode serviceMode,
                               String simpleClassName) {
    this.webService = webService;
    this.provider = provider;
    this.serviceMode = serviceMode;
    this.simpleClassName = simpleClassName;
  }

  /** True when the class carries {@code @WebService} or {@code @WebServiceProvider}. */
  public boolean isAnnotationPresent() {
    return webService != null || provider != null;
  }

  public boolean isProviderTypeImplementation() {
    return provider != null;
  }

  /** The service mode of a provider (PAYLOAD unless {@code @ServiceMode} says otherwise); null for others. */
  public Service.Mode getProviderMessagingMode() {
    if (provider == null) {
      return null;
    }
    return serviceMode == null ? Service.Mode.PAYLOAD : serviceMode.value();
  }

  /** The endpointInterface element, or null. */
  public String getEndpointInterface() {
    return webService == null ? null : emptyToNull(webService.endpointInterface());
  }

  /** The name element of {@code @WebService}, or null. */
  public String getName() {
    return webService == null ? null : emptyToNull(webService.name());
  }

  /** The wsdlLocation element, or null. */
  public String getWsdlLocation() {
    if (webService != null) {
      return emptyToNull(webService.wsdlLocation());
    }
    return provider == null ? null : emptyToNull(provider.wsdlLocation());
  }

  /** The targetNamespace element, or null. */
  public String getTargetNamespace() {
    if (webService != null) {
      return emptyToNull(webService.targetNamespace());
    }
    return provider == null ? null : emptyToNull(provider.targetNamespace());
  }

  /** The serviceName element, or the default (class simple name + "Service"). */
  public String getServiceName(String defaultName) {
    String name = webService != null ? webService.serviceName() : provider != null ? provider.serviceName() : null;
    if (name != null && name.length() > 0) {
      return name;
    }
    if (defaultName != null) {
      return defaultName;
    }
    return simpleClassName == null ? null : simpleClassName + "Service";
  }

  /** The port type name: the name element, or the given default. */
  public String getPortTypeName(String defaultName) {
    String name = getName();
    return name != null ? name : defaultName;
  }

  /**
   * The portName element; otherwise the port type name (name element, or the given default, or
   * the class's simple name) followed by "Port".
   */
  public String getPortName(String defaultPortTypeName) {
    String port = webService != null ? webService.portName() : provider != null ? provider.portName() : null;
    if (port != null && port.length() > 0) {
      return port;
    }
    String base = getPortTypeName(defaultPortTypeName != null ? defaultPortTypeName : simpleClassName);
    return base == null ? null : base + "Port";
  }

  private static Object annotation(ClassInfo classInfo, String type) {
    if (classInfo == null) {
      return null;
    }
    AnnotationInfo info = classInfo.getAnnotation(type);
    return info == null ? null : info.getAnnotation();
  }

  private static String simpleName(String className) {
    if (className == null) {
      return null;
    }
    String simple = className.substring(className.lastIndexOf('.') + 1);
    return simple.substring(simple.lastIndexOf('$') + 1);
  }

  private static String emptyToNull(String s) {
    return s == null || s.length() == 0 ? null : s;
  }
}
