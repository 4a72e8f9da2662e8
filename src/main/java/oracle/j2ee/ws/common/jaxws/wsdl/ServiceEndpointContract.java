package oracle.j2ee.ws.common.jaxws.wsdl;

import javax.wsdl.Definition;

/**
 * The WSDL contract generated for a service endpoint.
 */
public class ServiceEndpointContract {

  private final Definition serviceWSDL;

  public ServiceEndpointContract(Definition serviceWSDL) {
    this.serviceWSDL = serviceWSDL;
  }

  /** The service WSDL (port types, bindings, service), with its schemas inlined. */
  public Definition getServiceWSDL() {
    return serviceWSDL;
  }
}
