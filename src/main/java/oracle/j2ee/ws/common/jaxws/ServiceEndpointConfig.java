package oracle.j2ee.ws.common.jaxws;

/**
 * Class names and options of a JAX-WS endpoint as found at deployment, before its classes are
 * loaded: bean class, service endpoint interface, contract class (the SEI, or the bean when there
 * is none), whether the bean is an EJB and the databinding mode.
 */
public class ServiceEndpointConfig {

  private String endpointBeanClass;
  private String endpointInterfaceClass;
  private String contractClass;
  private boolean ejbServant;
  private String databindingMode;

  public String getEndpointBeanClass() {
    return endpointBeanClass;
  }

  public void setEndpointBeanClass(String endpointBeanClass) {
    this.endpointBeanClass = endpointBeanClass;
  }

  public String getEndpointInterfaceClass() {
    return endpointInterfaceClass;
  }

  public void setEndpointInterfaceClass(String endpointInterfaceClass) {
    this.endpointInterfaceClass = endpointInterfaceClass;
  }

  public String getContractClass() {
    return contractClass;
  }

  public void setContractClass(String contractClass) {
    this.contractClass = contractClass;
  }

  public boolean isEjbServant() {
    return ejbServant;
  }

  public void setEjbServant(boolean ejbServant) {
    this.ejbServant = ejbServant;
  }

  public String getDatabindingMode() {
    return databindingMode;
  }

  public void setDatabindingMode(String databindingMode) {
    this.databindingMode = databindingMode;
  }
}
