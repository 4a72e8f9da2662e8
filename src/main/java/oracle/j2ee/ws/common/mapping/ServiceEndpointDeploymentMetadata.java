/*
 * Holds the deployment settings of one endpoint together with the EndpointMapping it was built
 * around. Its own fields (provider flag, servlet link, sub-context URI, port component name
 * override, identifier and UDDI publication) are stored here directly. The WSDL, binding, MTOM,
 * async, transport, transaction, policy and databinding accessors read and write through the
 * endpoint mapping instead. Because those accessors act on a shared object, a change made through
 * this class is seen by any other holder of the same mapping, and the reverse also holds.
 */
package oracle.j2ee.ws.common.mapping;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.policy.PolicyReferences;
import oracle.j2ee.ws.common.tools.api.Port;
import oracle.j2ee.ws.common.transaction.WSATConfig;
import oracle.wsm.metadata.feature.AbstractPolicyFeature;

/**
 * Everything needed to deploy one endpoint: the endpoint mapping built from its annotations (to
 * which the mapping accessors here delegate) plus deployment settings such as the servlet link,
 * the address sub-context and the UDDI publication.
 */
public class ServiceEndpointDeploymentMetadata {

  /**
   * Every delegating accessor below acts on this field, as does the fallback in
   * getPortComponentName. It must be non-null before any of them is called, because each one
   * dereferences it directly.
   */
  private EndpointMapping endpointMapping;
  private boolean providerTypeImplementation;
  private String servletLinkName;
  private String endpointAddressSubContextUri;
  /**
   * Override for the port component name. Null means the endpoint mapping's value is used instead.
   */
  private String portComponentName;
  private String endpointIdentifier;
  private UDDIPublicationMapping uddiPublicationMapping;

  /** Starts with an empty endpoint mapping. */
  public ServiceEndpointDeploymentMetadata() {
    // Delegating to the other constructor gives the accessors a mapping to act on from the start.
    this(new EndpointMapping());
  }

  /**
   * Only the reference is stored, so later changes made to this mapping elsewhere show through
   * this object.
   */
  public ServiceEndpointDeploymentMetadata(EndpointMapping endpointMapping) {
    this.endpointMapping = endpointMapping;
  }

  public EndpointMapping getEndpointMapping() {
    return endpointMapping;
  }

  /**
   * Replacing the mapping drops every value set through the delegating setters on the old one.
   * This class's own fields are kept, including any port component name override.
   */
  public void setEndpointMapping(EndpointMapping endpointMapping) {
    this.endpointMapping = endpointMapping;
  }

  /** True for javax.xml.ws.Provider implementations. */
  public boolean isProviderTypeImplementation() {
    return providerTypeImplementation;
  }

  public void setProviderTypeImplementation(boolean providerTypeImplementation) {
    this.providerTypeImplementation = providerTypeImplementation;
  }

  /** The servlet the endpoint is linked to; null for EJB endpoints. */
  public String getServletLinkName() {
    return servletLinkName;
  }

  public void setServletLinkName(String servletLinkName) {
    this.servletLinkName = servletLinkName;
  }

  /** Address of an EJB endpoint relative to its context root. */
  public String getEndpointAddressSubContextUri() {
    return endpointAddressSubContextUri;
  }

  public void setEndpointAddressSubContextUri(String endpointAddressSubContextUri) {
    this.endpointAddressSubContextUri = endpointAddressSubContextUri;
  }

  /** The configured port component name, else the one of the endpoint mapping. */
  public String getPortComponentName() {
    // With no override and a mapping whose name is "OrderPort", this returns "OrderPort". After
    // setPortComponentName("Orders") it returns "Orders", and setting null again restores the
    // fallback.
    return portComponentName != null ? portComponentName : endpointMapping.getPortComponentName();
  }

  public void setPortComponentName(String portComponentName) {
    this.portComponentName = portComponentName;
  }

  public String getEndpointIdentifier() {
    return endpointIdentifier;
  }

  public void setEndpointIdentifier(String endpointIdentifier) {
    this.endpointIdentifier = endpointIdentifier;
  }

  public UDDIPublicationMapping getUddiPublicationMapping() {
    return uddiPublicationMapping;
  }

  public void setUddiPublicationMapping(UDDIPublicationMapping uddiPublicationMapping) {
    this.uddiPublicationMapping = uddiPublicationMapping;
  }

  /** True when the endpoint is the request side of an asynchronous service. */
  public boolean isAsyncResponse() {
    // Derived on each call rather than stored, so it follows setAsyncService. A non-null service
    // gives true, and setting null gives false.
    return endpointMapping.getAsyncService() != null;
  }

  public List<MethodOperationMapping> getMethodOperationMapping() {
    return endpointMapping.getMethodOperationMapping();
  }

  public QName getWsdlServiceName() {
    return endpointMapping.getWsdlServiceName();
  }

  public void setWsdlServiceName(QName wsdlServiceName) {
    // Writes into the mapping, not a field of this class, so the value is lost if
    // setEndpointMapping later installs a different mapping.
    endpointMapping.setWsdlServiceName(wsdlServiceName);
  }

  public QName getWsdlPortType() {
    return endpointMapping.getWsdlPortType();
  }

  public void setWsdlPortType(QName wsdlPortType) {
    endpointMapping.setWsdlPortType(wsdlPortType);
  }

  public QName getWsdlBinding() {
    return endpointMapping.getWsdlBinding();
  }

  public void setWsdlBinding(QName wsdlBinding) {
    endpointMapping.setWsdlBinding(wsdlBinding);
  }

  public String getWsdlLocation() {
    return endpointMapping.getWsdlLocation();
  }

  public void setWsdlLocation(String wsdlLocation) {
    endpointMapping.setWsdlLocation(wsdlLocation);
  }

  public Port getPort() {
    return endpointMapping.getPort();
  }

  public void setPort(Port port) {
    endpointMapping.setPort(port);
  }

  public String getServiceEndpointInterface() {
    return endpointMapping.getServiceEndpointInterface();
  }

  public void setServiceEndpointInterface(String serviceEndpointInterface) {
    endpointMapping.setServiceEndpointInterface(serviceEndpointInterface);
  }

  public String getServiceImplBean() {
    return endpointMapping.getServiceImplBean();
  }

  public void setServiceImplBean(String serviceImplBean) {
    endpointMapping.setServiceImplBean(serviceImplBean);
  }

  public boolean isSeiNeedsGeneration() {
    return endpointMapping.isSeiNeedsGeneration();
  }

  public void setSeiNeedsGeneration(boolean seiNeedsGeneration) {
    endpointMapping.setSeiNeedsGeneration(seiNeedsGeneration);
  }

  public String getProtocolBindingUri() {
    return endpointMapping.getProtocolBindingUri();
  }

  public void setProtocolBindingURI(String protocolBindingUri) {
    endpointMapping.setProtocolBindingURI(protocolBindingUri);
  }

  public Boolean isEnableMTOM() {
    return endpointMapping.isEnableMTOM();
  }

  public void setEnableMTOM(Boolean enableMTOM) {
    endpointMapping.setEnableMTOM(enableMTOM);
  }

  /**
   * Passed through to the mapping as is; no range check is made here.
   */
  public int getMtomThreshold() {
    return endpointMapping.getMtomThreshold();
  }

  public void setMtomThreshold(int mtomThreshold) {
    endpointMapping.setMtomThreshold(mtomThreshold);
  }

  public AsyncService getAsyncService() {
    return endpointMapping.getAsyncService();
  }

  public void setAsyncService(AsyncService asyncService) {
    endpointMapping.setAsyncService(asyncService);
  }

  public JMSTransportServiceFeature getJMSTransportServiceFeature() {
    return endpointMapping.getJMSTransportServiceFeature();
  }

  public void setJMSTransportServiceFeature(JMSTransportServiceFeature jmsTransportServiceFeature) {
    endpointMapping.setJMSTransportServiceFeature(jmsTransportServiceFeature);
  }

  public WSATConfig getWSATConfig() {
    return endpointMapping.getWSATConfig();
  }

  public void setWSATConfig(WSATConfig wsatConfig) {
    endpointMapping.setWSATConfig(wsatConfig);
  }

  /**
   * No setter is offered here, so policy references can only be changed on the endpoint mapping
   * itself.
   */
  public PolicyReferences getPolicyReferences() {
    return endpointMapping.getPolicyReferences();
  }

  public AbstractPolicyFeature[] getWsmAssemblyPolicyReferences() {
    return endpointMapping.getWsmAssemblyPolicyReferences();
  }

  public void setWsmAssemblyPolicyReferences(AbstractPolicyFeature[] wsmAssemblyPolicyReferences) {
    endpointMapping.setWsmAssemblyPolicyReferences(wsmAssemblyPolicyReferences);
  }

  /**
   * Like the policy references, the callback policies have no setter in this class. Only the
   * non-callback assembly policies can be replaced from here.
   */
  public AbstractPolicyFeature[] getWsmAssemblyCallbackPolicyReferences() {
    return endpointMapping.getWsmAssemblyCallbackPolicyReferences();
  }

  public String getDatabindingMode() {
    return endpointMapping.getDatabindingMode();
  }

  public void setDatabindingMode(String databindingMode) {
    endpointMapping.setDatabindingMode(databindingMode);
  }
}
