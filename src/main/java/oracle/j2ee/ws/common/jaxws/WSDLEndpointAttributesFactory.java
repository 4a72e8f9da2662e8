package oracle.j2ee.ws.common.jaxws;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.jaxws.runtime.ServiceEndpointRuntimeModeler;
import oracle.j2ee.ws.common.metadata.WSDLEndpointAttributes;

/**
 * Derives the WSDL service name, port name and WSDL location of an endpoint class from its
 * {@code @WebService} or {@code @WebServiceProvider} annotation, with the JAX-WS defaults.
 */
public final class WSDLEndpointAttributesFactory {

  private WSDLEndpointAttributesFactory() {
  }

  /** Returns the attributes of the endpoint's bean class, or null when it is no web service. */
  public static WSDLEndpointAttributes createEndpointAttributes(ServiceEndpointInfo info) {
    Class<?> bean = info.getEndpointBeanClass();
    if (bean == null) {
      return null;
    }
    WebServiceAttributes attributes = new WebServiceAttributes(bean);
    if (!attributes.isAnnotationPresent()) {
      return null;
    }
    String ns = attributes.getTargetNamespace() != null ? attributes.getTargetNamespace()
                                                        : ServiceEndpointRuntimeModeler.namespaceOf(bean);
    QName serviceName = new QName(ns, attributes.getServiceName(null));
    String portName = attributes.getPortName(bean.getSimpleName());
    String wsdlLocation = attributes.getWsdlLocation();
    if (wsdlLocation == null && info.getEndpointInterfaceClass() != null) {
      wsdlLocation = new WebServiceAttributes(info.getEndpointInterfaceClass()).getWsdlLocation();
    }
    final String location = wsdlLocation;
    return new WSDLEndpointAttributes() {
      @Override
      public QName getServiceName() {
        return serviceName;
      }

      @Override
      public String getPortName() {
        return portName;
      }

      @Override
      public String getWsdlLocation() {
        return location;
      }
    };
  }
}
