package oracle.j2ee.ws.mgmt.model.ws1_2;

import oracle.j2ee.ws.mgmt.model.Dom;

import org.w3c.dom.Element;

/**
 * A port-component of webservices.xml: its name, WSDL service and port, endpoint interface and
 * implementation bean.
 */
public class PortComponentType {

  private final Element element;

  PortComponentType(Element element) {
    this.element = element;
  }

  public StringValue getPortComponentName() {
    return StringValue.of(element, "port-component-name");
  }

  /** The wsdl-service element; its value is a QName. */
  public QNameValue getWsdlService() {
    return QNameValue.of(element, "wsdl-service");
  }

  /** The wsdl-port element; its value is a QName. */
  public QNameValue getWsdlPort() {
    return QNameValue.of(element, "wsdl-port");
  }

  public StringValue getServiceEndpointInterface() {
    return StringValue.of(element, "service-endpoint-interface");
  }

  public ServiceImplBean getServiceImplBean() {
    java.util.List<Element> list = Dom.children(element, "service-impl-bean");
    return list.isEmpty() ? null : new ServiceImplBean(list.get(0));
  }

  /** The service-impl-bean of a port component: the servlet or EJB implementing it. */
  public static class ServiceImplBean {
    private final Element element;

    ServiceImplBean(Element element) {
      this.element = element;
    }

    public StringValue getServletLink() {
      return StringValue.of(element, "servlet-link");
    }

    public StringValue getEjbLink() {
      return StringValue.of(element, "ejb-link");
    }
  }
}
