package oracle.j2ee.ws.common.jaxws;

import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingType;
import javax.xml.ws.soap.MTOM;

import oracle.j2ee.ws.common.jaxws.runtime.ServiceEndpointRuntimeModeler;
import oracle.j2ee.ws.common.mapping.EndpointMapping;
import oracle.j2ee.ws.common.tools.api.SoapPort;
import oracle.j2ee.ws.common.tools.api.ValidationException;

/**
 * Builds the deployment mapping of a JAX-WS endpoint class (used as is for provider endpoints):
 * WSDL service, port, port type and binding names, the default port component name, WSDL
 * location, implementation class, protocol binding and MTOM, from the class's annotations with the JAX-WS defaults.
 */
public class EndpointModeler {

  protected final ClassLoader classLoader;
  /** Whether policy annotations are to be read for the WSM assembly of the endpoint. */
  protected final boolean parsePolicyAnnotations;
  private final ClassInfo implClassInfo;
  private String wsdlLocation;

  public EndpointModeler(ClassInfo implClassInfo, ClassLoader classLoader, boolean parsePolicyAnnotations) {
    this.implClassInfo = implClassInfo;
    this.classLoader = classLoader;
    this.parsePolicyAnnotations = parsePolicyAnnotations;
  }

  public EndpointMapping buildModel() throws ValidationException {
    Class<?> bean = load(implClassInfo);
    if (bean == null) {
      throw new ValidationException("No endpoint implementation class");
    }
    EndpointMapping mapping = new EndpointMapping();
    fillEndpoint(mapping, bean, bean);
    return mapping;
  }

  /** The wsdlLocation of the endpoint's annotations, known once the model is built; else null. */
  public String getWsdlLocation() {
    return wsdlLocation;
  }

  /**
   * Sets the names, location and binding settings of the mapping; the port type is named after
   * the contract class and the service and port after the bean class.
   */
  protected void fillEndpoint(EndpointMapping mapping, Class<?> bean, Class<?> contract) {
    WebServiceAttributes beanAttributes = new WebServiceAttributes(bean);
    WebServiceAttributes contractAttributes = new WebServiceAttributes(contract);
    String beanNs = beanAttributes.getTargetNamespace() != null ? beanAttributes.getTargetNamespace()
                                                                : ServiceEndpointRuntimeModeler.namespaceOf(bean);
    String contractNs = ServiceEndpointRuntimeModeler.namespaceOf(contract);
    String portTypeName = contractAttributes.getPortTypeName(contract.getSimpleName());
    String portName = beanAttributes.getPortName(bean.getSimpleName());

    mapping.setWsdlServiceName(new QName(beanNs, beanAttributes.getServiceName(null)));
    mapping.setWsdlPortType(new QName(contractNs, portTypeName));
    mapping.setWsdlBinding(new QName(beanNs, portName + "Binding"));
    SoapPort port = new SoapPort();
    port.setName(new QName(beanNs, portName));
    mapping.setPort(port);
    mapping.setPortComponentName(EndpointMapping.generatePortComponentName(
        mapping.getWsdlServiceName(), portName));
    mapping.setServiceImplBean(bean.getName());

    wsdlLocation = beanAttributes.getWsdlLocation();
    if (wsdlLocation == null && contract != bean) {
      wsdlLocation = contractAttributes.getWsdlLocation();
    }
    mapping.setWsdlLocation(wsdlLocation);

    BindingType bindingType = bean.getAnnotation(BindingType.class);
    if (bindingType != null && bindingType.value().length() > 0) {
      mapping.setProtocolBindingURI(bindingType.value());
    }
    MTOM mtom = bean.getAnnotation(MTOM.class);
    if (mtom != null) {
      mapping.setEnableMTOM(Boolean.valueOf(mtom.enabled()));
      mapping.setMtomThreshold(mtom.threshold());
    }
  }

  /** Loads the described class; null for no class info. */
  protected Class<?> load(ClassInfo info) throws ValidationException {
    if (info == null) {
      return null;
    }
    try {
      return Class.forName(info.getName(), false,
                           classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader());
    } catch (ClassNotFoundException | LinkageError e) {
      throw new ValidationException("Cannot load class " + info.getName(), e);
    }
  }
}
