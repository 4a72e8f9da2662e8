package oracle.j2ee.ws.common.jaxws.runtime;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.WebServiceAttributes;

/**
 * Builds the {@link ServiceEndpointRuntimeMetadata} of a JAX-WS endpoint from its classes: the
 * WSDL names from {@code @WebService}/{@code @WebServiceProvider}, then one operation mapping
 * per web method (the SEI's methods, the bean's public methods, or a provider's invoke method).
 * Subclasses add runtime-specific settings in {@link #processAnnotation()} and
 * {@link #postModeling()}.
 */
public class ServiceEndpointRuntimeModeler {

  protected final ServiceEndpointInfo endpointInfo;
  protected final ClassLoader classLoader;
  protected ServiceEndpointRuntimeMetadata runtimeMetadata;
  /** Annotation values of the endpoint bean (or contract) class. */
  protected WebServiceAttributes wsAttribs;

  public ServiceEndpointRuntimeModeler(ServiceEndpointInfo endpointInfo, ClassLoader classLoader) {
    this.endpointInfo = endpointInfo;
    this.classLoader = classLoader;
  }

  /** Builds and returns the runtime model. */
  public ServiceEndpointRuntimeMetadata buildRuntimeModel() {
    runtimeMetadata = createModel();
    Class<?> bean = endpointInfo.getEndpointBeanClass() != null ? endpointInfo.getEndpointBeanClass()
                                                                 : endpointInfo.getContractClass();
    wsAttribs = new WebServiceAttributes(bean);
    processAnnotation();
    runtimeMetadata.clearOperationMapping();
    OperationMappingModeler operationModeler = createOperationModeler();
    for (Method m : webMethods()) {
      runtimeMetadata.addOperationMapping(operationModeler.model(m));
    }
    postModeling();
    return runtimeMetadata;
  }

  protected ServiceEndpointRuntimeMetadata createModel() {
    return new ServiceEndpointRuntimeMetadata(endpointInfo);
  }

  protected OperationMappingModeler createOperationModeler() {
    return new OperationMappingModeler(this);
  }

  /** Sets the target namespace and the service, port and port type names of the model. */
  protected void processAnnotation() {
    Class<?> contract = endpointInfo.getContractClass();
    Class<?> bean = endpointInfo.getEndpointBeanClass() != null ? endpointInfo.getEndpointBeanClass() : contract;
    String contractNs = namespaceOf(contract);
    String beanNs = wsAttribs.getTargetNamespace() != null ? wsAttribs.getTargetNamespace() : namespaceOf(bean);
    runtimeMetadata.setTargetNamespace(contractNs);
    WebServiceAttributes contractAttribs = new WebServiceAttributes(contract);
    runtimeMetadata.setPortTypeName(new QName(contractNs, contractAttribs.getPortTypeName(contract.getSimpleName())));
    if (runtimeMetadata.getServiceName() == null) {
      runtimeMetadata.setServiceName(new QName(beanNs, wsAttribs.getServiceName(null)));
    }
    if (runtimeMetadata.getPortName() == null) {
      runtimeMetadata.setPortName(new QName(beanNs, wsAttribs.getPortName(bean.getSimpleName())));
    }
  }

  /** Called once all operations are modeled. */
  protected void postModeling() {
  }

  /** Returns the annotation on the contract class, or else on the bean class; null when absent. */
  protected <A extends Annotation> A getAnnotation(Class<A> annotationType) {
    Class<?> contract = endpointInfo.getContractClass();
    A a = contract == null ? null : contract.getAnnotation(annotationType);
    if (a == null && endpointInfo.getEndpointBeanClass() != null) {
      a = endpointInfo.getEndpointBeanClass().getAnnotation(annotationType);
    }
    return a;
  }

  /** The target namespace of the contract (port type). */
  public String getTargetNamespace() {
    return runtimeMetadata.getTargetNamespace();
  }

  String getPortTypeLocalName() {
    return runtimeMetadata.getPortTypeName().getLocalPart();
  }

  private List<Method> webMethods() {
    List<Method> methods = new ArrayList<>();
    if (wsAttribs.isProviderTypeImplementation()) {
      for (Method m : endpointInfo.getEndpointBeanClass().getMethods()) {
        if ("invoke".equals(m.getName()) && !m.isBridge() && !m.isSynthetic() && m.getParameterCount() == 1) {
          methods.add(m);
        }
      }
      return methods;
    }
    Class<?> sei = endpointInfo.getEndpointInterfaceClass();
    Class<?> source = sei != null ? sei : endpointInfo.getEndpointBeanClass();
    for (Method m : source.getMethods()) {
      if (m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers()) || m.isBridge()
          || m.isSynthetic()) {
        continue;
      }
      if (sei == null && !m.getDeclaringClass().isAnnotationPresent(WebService.class)) {
        continue;
      }
      WebMethod wm = m.getAnnotation(WebMethod.class);
      if (wm != null && wm.exclude()) {
        continue;
      }
      methods.add(m);
    }
    return methods;
  }

  /** The namespace JAX-WS uses for a class: its {@code @WebService} targetNamespace or one from its package. */
  public static String namespaceOf(Class<?> cls) {
    WebService ws = cls.getAnnotation(WebService.class);
    if (ws != null && ws.targetNamespace().length() > 0) {
      return ws.targetNamespace();
    }
    javax.xml.ws.WebServiceProvider provider = cls.getAnnotation(javax.xml.ws.WebServiceProvider.class);
    if (provider != null && provider.targetNamespace().length() > 0) {
      return provider.targetNamespace();
    }
    String pkg = cls.getPackage() == null ? "" : cls.getPackage().getName();
    if (pkg.length() == 0) {
      return "";
    }
    String[] tokens = pkg.split("\\.");
    StringBuilder sb = new StringBuilder("http://");
    for (int i = tokens.length - 1; i >= 0; i--) {
      sb.append(tokens[i]);
      if (i > 0) {
        sb.append('.');
      }
    }
    return sb.append('/').toString();
  }
}
