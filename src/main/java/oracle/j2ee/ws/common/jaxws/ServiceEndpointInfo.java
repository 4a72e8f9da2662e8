package oracle.j2ee.ws.common.jaxws;

import com.oracle.webservices.api.databinding.DatabindingModeFeature;

import javax.jws.WebService;

import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.j2ee.ws.common.tools.api.ValidationException;

/**
 * The loaded classes and runtime options of a JAX-WS endpoint that its runtime model is built
 * from: bean class, service endpoint interface, contract class, EJB flag, action dispatch,
 * databinding, enveloping style, MTOM and protocol binding.
 */
public class ServiceEndpointInfo {

  private Class<?> endpointBeanClass;
  private Class<?> endpointInterfaceClass;
  private Class<?> contractClass;
  private boolean ejbServant;
  private boolean actionDispatch;
  private DatabindingModeFeature databindingFeature;
  private String databindingMode;
  private MessageEnvelopingStyle envelopingStyle;
  private Boolean mtomEnabled;
  private String protocolBinding;
  private ClassLoader classLoader;

  public ServiceEndpointInfo() {
  }

  /** Loads the classes named by a deployment configuration. */
  public ServiceEndpointInfo(ServiceEndpointConfig config, ClassLoader classLoader) throws ValidationException {
    this.classLoader = classLoader;
    this.endpointBeanClass = load(config.getEndpointBeanClass(), classLoader);
    this.endpointInterfaceClass = load(config.getEndpointInterfaceClass(), classLoader);
    this.contractClass = load(config.getContractClass(), classLoader);
    this.ejbServant = config.isEjbServant();
    this.databindingMode = config.getDatabindingMode();
    if (databindingMode != null && databindingMode.trim().length() > 0) {
      String mode = databindingMode.startsWith("jaxws-ri.") ? databindingMode.substring("jaxws-ri.".length())
                                                           : databindingMode;
      this.databindingFeature = new DatabindingModeFeature(mode);
    }
    if (contractClass == null) {
      contractClass = endpointInterfaceClass != null ? endpointInterfaceClass : endpointBeanClass;
    }
  }

  /**
   * Describes an endpoint bean class: its service endpoint interface is the one named by
   * {@code @WebService(endpointInterface)}, loaded when possible, and the contract class is the
   * interface or else the bean.
   */
  public ServiceEndpointInfo(Class<?> endpointBeanClass, ClassLoader classLoader) {
    this.classLoader = classLoader;
    this.endpointBeanClass = endpointBeanClass;
    WebService ws = endpointBeanClass.getAnnotation(WebService.class);
    if (ws != null && ws.endpointInterface().length() > 0) {
      try {
        endpointInterfaceClass = Class.forName(ws.endpointInterface(), false,
                                               classLoader != null ? classLoader : endpointBeanClass.getClassLoader());
      } catch (ClassNotFoundException e) {
        endpointInterfaceClass = null;
      }
    }
    contractClass = endpointInterfaceClass != null ? endpointInterfaceClass : endpointBeanClass;
  }

  private static Class<?> load(String name, ClassLoader classLoader) throws ValidationException {
    if (name == null || name.length() == 0) {
      return null;
    }
    try {
      return Class.forName(name, false, classLoader);
    } catch (ClassNotFoundException | LinkageError e) {
      throw new ValidationException("Cannot load class " + name, e);
    }
  }

  public Class<?> getEndpointBeanClass() {
    return endpointBeanClass;
  }

  public void setEndpointBeanClass(Class<?> endpointBeanClass) {
    this.endpointBeanClass = endpointBeanClass;
  }

  public Class<?> getEndpointInterfaceClass() {
    return endpointInterfaceClass;
  }

  public void setEndpointInterfaceClass(Class<?> endpointInterfaceClass) {
    this.endpointInterfaceClass = endpointInterfaceClass;
  }

  /** The class whose annotations define the WSDL contract: the SEI, or the bean when none is set. */
  public Class<?> getContractClass() {
    if (contractClass != null) {
      return contractClass;
    }
    return endpointInterfaceClass != null ? endpointInterfaceClass : endpointBeanClass;
  }

  public void setContractClass(Class<?> contractClass) {
    this.contractClass = contractClass;
  }

  public boolean isEjbServant() {
    return ejbServant;
  }

  public void setEjbServant(boolean ejbServant) {
    this.ejbServant = ejbServant;
  }

  /** Whether operations are dispatched by WS-Addressing action before the body element. */
  public boolean isActionDispatch() {
    return actionDispatch;
  }

  public void setActionDispatch(boolean actionDispatch) {
    this.actionDispatch = actionDispatch;
  }

  public DatabindingModeFeature getDatabindingFeature() {
    return databindingFeature;
  }

  public void setDatabindingFeature(DatabindingModeFeature databindingFeature) {
    this.databindingFeature = databindingFeature;
  }

  public String getDatabindingMode() {
    return databindingMode;
  }

  public void setDatabindingMode(String databindingMode) {
    this.databindingMode = databindingMode;
  }

  public MessageEnvelopingStyle getEnvelopingStyle() {
    return envelopingStyle;
  }

  public void setEnvelopingStyle(MessageEnvelopingStyle envelopingStyle) {
    this.envelopingStyle = envelopingStyle;
  }

  /** MTOM setting made by configuration, or null when annotations decide. */
  public Boolean getMtomEnabled() {
    return mtomEnabled;
  }

  /** Protocol binding id made by configuration, or null when annotations decide. */
  public String getProtocolBinding() {
    return protocolBinding;
  }

  public void setProtocolBinding(String protocolBinding) {
    this.protocolBinding = protocolBinding;
  }

  /** The loader of the endpoint classes: the one given, or the bean class's own. */
  public ClassLoader getClassLoader() {
    if (classLoader != null) {
      return classLoader;
    }
    return endpointBeanClass != null ? endpointBeanClass.getClassLoader() : Thread.currentThread().getContextClassLoader();
  }
}
