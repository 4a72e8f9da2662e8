package oracle.j2ee.ws.common.jaxws;

import java.net.URL;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;

/**
 * A client-side web service (such as the callback service of an asynchronous endpoint) built by
 * the JAX-WS RI from its WSDL, from which dispatches to its ports are created.
 */
public class ServiceDelegateImpl {

  private final Service service;

  public ServiceDelegateImpl(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
    this.service = Service.create(wsdlLocation, serviceName, features);
  }

  /** The port names the service's WSDL declares. */
  public Iterator<QName> getPortsNoInitPortsFromWSDL() {
    return service.getPorts();
  }

  /**
   * Creates a dispatch to a port: of JAXB objects when a context is given, otherwise of SOAP
   * messages (MESSAGE mode) or payloads.
   */
  public Dispatch<?> createDispatch(QName portName, JAXBContext context, Service.Mode mode,
                                    WebServiceFeature... features) {
    if (context != null) {
      return service.createDispatch(portName, context, mode, features);
    }
    if (mode == Service.Mode.PAYLOAD) {
      return service.createDispatch(portName, javax.xml.transform.Source.class, mode, features);
    }
    return service.createDispatch(portName, SOAPMessage.class, mode, features);
  }
}
