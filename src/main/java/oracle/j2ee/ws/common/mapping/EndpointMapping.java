package oracle.j2ee.ws.common.mapping;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.policy.PolicyReferences;
import oracle.j2ee.ws.common.tools.api.Port;
import oracle.j2ee.ws.common.transaction.WSATConfig;
import oracle.wsm.metadata.feature.AbstractPolicyFeature;

/**
 * What the modelers learn about one endpoint from its annotations and WSDL: its WSDL names,
 * port, implementation classes, operations and the features configured on it. Provider endpoints
 * use this class itself; interface-based endpoints use {@link ServiceEndpointInterfaceMapping}.
 */
public class EndpointMapping {

  private QName wsdlServiceName;
  private QName wsdlPortType;
  private QName wsdlBinding;
  private String wsdlLocation;
  private Port port;
  private String portComponentName;
  private String serviceEndpointInterface;
  private String serviceImplBean;
  private boolean seiNeedsGeneration;
  private String protocolBindingUri;
  private Boolean enableMTOM;
  private int mtomThreshold;
  private AsyncService asyncService;
  private JMSTransportServiceFeature jmsTransportServiceFeature;
  private WSATConfig wsatConfig;
  private PolicyReferences policyReferences;
  private AbstractPolicyFeature[] wsmAssemblyPolicyReferences;
  private AbstractPolicyFeature[] wsmAssemblyCallbackPolicyReferences;
  private String databindingMode;
  private final List<MethodOperationMapping> methodOperationMappings = new ArrayList<MethodOperationMapping>();

  /**
   * The port component name used when none is configured: the service's local name and the port
   * name joined by an underscore, or the port name alone when there is no service.
   */
  public static String generatePortComponentName(QName serviceName, String portName) {
    if (serviceName == null || serviceName.getLocalPart().length() == 0) {
      return portName;
    }
    return serviceName.getLocalPart() + "_" + portName;
  }

  /** The WSDL service of the endpoint. */
  public QName getWsdlServiceName() {
    return wsdlServiceName;
  }

  public void setWsdlServiceName(QName wsdlServiceName) {
    this.wsdlServiceName = wsdlServiceName;
  }

  /** The WSDL port type the endpoint implements. */
  public QName getWsdlPortType() {
    return wsdlPortType;
  }

  public void setWsdlPortType(QName wsdlPortType) {
    this.wsdlPortType = wsdlPortType;
  }

  /** The WSDL binding of the endpoint port. */
  public QName getWsdlBinding() {
    return wsdlBinding;
  }

  public void setWsdlBinding(QName wsdlBinding) {
    this.wsdlBinding = wsdlBinding;
  }

  /** Location of the WSDL, when one is supplied or generated. */
  public String getWsdlLocation() {
    return wsdlLocation;
  }

  public void setWsdlLocation(String wsdlLocation) {
    this.wsdlLocation = wsdlLocation;
  }

  /** The port through which the endpoint is exposed. */
  public Port getPort() {
    return port;
  }

  public void setPort(Port port) {
    this.port = port;
  }

  /** Name of the port component in webservices.xml. */
  public String getPortComponentName() {
    return portComponentName;
  }

  public void setPortComponentName(String portComponentName) {
    this.portComponentName = portComponentName;
  }

  /** Class name of the service endpoint interface. */
  public String getServiceEndpointInterface() {
    return serviceEndpointInterface;
  }

  public void setServiceEndpointInterface(String serviceEndpointInterface) {
    this.serviceEndpointInterface = serviceEndpointInterface;
  }

  /** Class name of the implementation bean. */
  public String getServiceImplBean() {
    return serviceImplBean;
  }

  public void setServiceImplBean(String serviceImplBean) {
    this.serviceImplBean = serviceImplBean;
  }

  /** True when no interface exists and one must be generated. */
  public boolean isSeiNeedsGeneration() {
    return seiNeedsGeneration;
  }

  public void setSeiNeedsGeneration(boolean seiNeedsGeneration) {
    this.seiNeedsGeneration = seiNeedsGeneration;
  }

  /** The protocol binding (SOAP 1.1/1.2 over HTTP) URI. */
  public String getProtocolBindingUri() {
    return protocolBindingUri;
  }

  public void setProtocolBindingURI(String protocolBindingUri) {
    this.protocolBindingUri = protocolBindingUri;
  }

  /** Whether MTOM is on; null when not specified. */
  public Boolean isEnableMTOM() {
    return enableMTOM;
  }

  public void setEnableMTOM(Boolean enableMTOM) {
    this.enableMTOM = enableMTOM;
  }

  /** Smallest binary size sent as an MTOM attachment. */
  public int getMtomThreshold() {
    return mtomThreshold;
  }

  public void setMtomThreshold(int mtomThreshold) {
    this.mtomThreshold = mtomThreshold;
  }

  /** The asynchronous service settings, or null. */
  public AsyncService getAsyncService() {
    return asyncService;
  }

  public void setAsyncService(AsyncService asyncService) {
    this.asyncService = asyncService;
  }

  /** SOAP over JMS settings, or null. */
  public JMSTransportServiceFeature getJMSTransportServiceFeature() {
    return jmsTransportServiceFeature;
  }

  public void setJMSTransportServiceFeature(JMSTransportServiceFeature jmsTransportServiceFeature) {
    this.jmsTransportServiceFeature = jmsTransportServiceFeature;
  }

  /** WS-AtomicTransaction settings, or null. */
  public WSATConfig getWSATConfig() {
    return wsatConfig;
  }

  public void setWSATConfig(WSATConfig wsatConfig) {
    this.wsatConfig = wsatConfig;
  }

  /** Policy references from annotations. */
  public PolicyReferences getPolicyReferences() {
    return policyReferences;
  }

  /** Policies attached to the port for the policy framework. */
  public AbstractPolicyFeature[] getWsmAssemblyPolicyReferences() {
    return wsmAssemblyPolicyReferences;
  }

  public void setWsmAssemblyPolicyReferences(AbstractPolicyFeature[] wsmAssemblyPolicyReferences) {
    this.wsmAssemblyPolicyReferences = wsmAssemblyPolicyReferences;
  }

  /** Policies attached to the callback port. */
  public AbstractPolicyFeature[] getWsmAssemblyCallbackPolicyReferences() {
    return wsmAssemblyCallbackPolicyReferences;
  }

  /** The databinding mode, such as toplink.jaxb or glassfish.jaxb. */
  public String getDatabindingMode() {
    return databindingMode;
  }

  public void setDatabindingMode(String databindingMode) {
    this.databindingMode = databindingMode;
  }

  /** The method-to-operation mappings, in the order of the interface's methods. */
  public List<MethodOperationMapping> getMethodOperationMapping() {
    return methodOperationMappings;
  }

  public void addMethodOperationMapping(MethodOperationMapping mapping) {
    methodOperationMappings.add(mapping);
  }
}
