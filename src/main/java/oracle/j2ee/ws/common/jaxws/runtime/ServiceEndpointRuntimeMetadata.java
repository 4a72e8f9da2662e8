package oracle.j2ee.ws.common.jaxws.runtime;

import com.oracle.webservices.api.databinding.DatabindingModeFeature;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.databinding.DatabindingConfig;
import com.sun.xml.ws.api.databinding.DatabindingFactory;
import com.sun.xml.ws.api.databinding.MappingInfo;
import com.sun.xml.ws.binding.BindingImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.MTOMFeature;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.j2ee.ws.common.sdo.SchemaLocation;

/**
 * Runtime model of a JAX-WS endpoint: its operation mappings, WSDL names, enveloping style,
 * MTOM and addressing settings, and (for SEI/bean endpoints) the JAX-WS RI data binding that
 * reads requests and writes responses.
 */
public class ServiceEndpointRuntimeMetadata {

  protected ServiceEndpointInfo endpointInfo;

  private final List<OperationMapping> operations = new ArrayList<>();
  private MessageEnvelopingStyle envelopingStyle;
  private boolean mtomEnabled;
  private AddressingFeature addressing;
  private String targetNamespace;
  private QName serviceName;
  private QName portName;
  private QName portTypeName;
  private Definition wsdlDefinition;
  private Object databinding;
  private boolean databindingCreated;

  public ServiceEndpointRuntimeMetadata(ServiceEndpointInfo endpointInfo) {
    this.endpointInfo = endpointInfo;
    this.envelopingStyle = endpointInfo.getEnvelopingStyle();
    if (endpointInfo.getMtomEnabled() != null) {
      this.mtomEnabled = endpointInfo.getMtomEnabled().booleanValue();
    }
  }

  protected void addOperationMapping(OperationMapping operation) {
    operations.add(operation);
  }

  protected void clearOperationMapping() {
    operations.clear();
  }

  public List<OperationMapping> getOperationMappings() {
    return Collections.unmodifiableList(operations);
  }

  public MessageEnvelopingStyle getEnvelopingStyle() {
    return envelopingStyle;
  }

  public void setEnvelopingStyle(MessageEnvelopingStyle envelopingStyle) {
    this.envelopingStyle = envelopingStyle;
  }

  public void setMTOMEnabled(boolean mtomEnabled) {
    this.mtomEnabled = mtomEnabled;
  }

  /** The addressing setting of the endpoint, or null when addressing is not configured. */
  public AddressingFeature getAddressing() {
    return addressing;
  }

  public void setAddressing(AddressingFeature addressing) {
    this.addressing = addressing;
  }

  public boolean isActionDispatch() {
    return endpointInfo.isActionDispatch();
  }

  public String getTargetNamespace() {
    return targetNamespace;
  }

  public void setTargetNamespace(String targetNamespace) {
    this.targetNamespace = targetNamespace;
  }

  public QName getServiceName() {
    return serviceName;
  }

  public void setServiceName(QName serviceName) {
    this.serviceName = serviceName;
  }

  public QName getPortName() {
    return portName;
  }

  public void setPortName(QName portName) {
    this.portName = portName;
  }

  public QName getPortTypeName() {
    return portTypeName;
  }

  public void setPortTypeName(QName portTypeName) {
    this.portTypeName = portTypeName;
  }

  /**
   * Records the WSDL the endpoint is published with and takes its service and port names, so
   * that the data binding maps to that port.
   */
  public void setupWSDLPort(Definition definition, QName service, String port) {
    this.wsdlDefinition = definition;
    if (service != null) {
      this.serviceName = service;
      if (port != null) {
        this.portName = new QName(service.getNamespaceURI(), port);
      }
    }
  }

  /** The schema location of an SDO data-bound endpoint ({@code @SchemaLocation}), or null. */
  public String getSDODatabinding() {
    for (Class<?> c : new Class<?>[] {endpointInfo.getEndpointBeanClass(), endpointInfo.getContractClass()}) {
      SchemaLocation location = c == null ? null : c.getAnnotation(SchemaLocation.class);
      if (location != null) {
        return location.value();
      }
    }
    return null;
  }

  /** Whether requests are bound with the JAX-WS RI data binding (not for SDO endpoints). */
  protected boolean riDatabinding() {
    return endpointInfo.getEndpointBeanClass() != null && getSDODatabinding() == null;
  }

  /**
   * Returns the JAX-WS RI {@code com.sun.xml.ws.api.databinding.Databinding} of the endpoint,
   * created on first use; null when the RI data binding does not apply or cannot be created.
   */
  public synchronized Object getDatabinding() {
    if (!databindingCreated) {
      databindingCreated = true;
      if (riDatabinding()) {
        databinding = createDatabinding();
      }
    }
    return databinding;
  }

  private Object createDatabinding() {
    DatabindingModeFeature mode = endpointInfo.getDatabindingFeature();
    try {
      return createDatabinding(mode);
    } catch (RuntimeException | LinkageError e) {
      if (mode == null || DatabindingModeFeature.GLASSFISH_JAXB.equals(mode.getMode())) {
        JAXWSLoggingUtil.log(Level.FINE, "JAX-WS RI databinding not available for "
                             + endpointInfo.getEndpointBeanClass().getName(), e);
        return null;
      }
    }
    // the requested databinding mode is not installed: fall back to the RI's own JAXB binding
    try {
      return createDatabinding(null);
    } catch (RuntimeException | LinkageError e) {
      JAXWSLoggingUtil.log(Level.FINE, "JAX-WS RI databinding not available for "
                           + endpointInfo.getEndpointBeanClass().getName(), e);
      return null;
    }
  }

  private Object createDatabinding(DatabindingModeFeature mode) {
    List<WebServiceFeature> features = new ArrayList<>();
    if (mode != null) {
      features.add(mode);
    }
    if (mtomEnabled) {
      features.add(new MTOMFeature(true));
    }
    // The addressing setting stays out of the data binding: the binding has no WSDL port, so
    // its action-based dispatch knows no action and refuses every request carrying wsa:Action.
    // The runtime resolves the operation itself and processes the addressing headers.
    WebServiceFeature[] featureArray = features.toArray(new WebServiceFeature[0]);
    BindingID bindingId = envelopingStyle == MessageEnvelopingStyle.SOAP12 ? BindingID.SOAP12_HTTP : BindingID.SOAP11_HTTP;

    DatabindingConfig config = new DatabindingConfig();
    config.setEndpointClass(endpointInfo.getEndpointBeanClass());
    Class<?> contract = endpointInfo.getEndpointInterfaceClass();
    config.setContractClass(contract != null ? contract : endpointInfo.getEndpointBeanClass());
    config.setClassLoader(endpointInfo.getClassLoader());
    config.setFeatures(featureArray);
    config.setWSBinding(BindingImpl.create(bindingId, featureArray));
    MappingInfo mappingInfo = new MappingInfo();
    mappingInfo.setBindingID(bindingId);
    mappingInfo.setServiceName(serviceName);
    mappingInfo.setPortName(portName);
    config.setMappingInfo(mappingInfo);
    return DatabindingFactory.newInstance().createRuntime(config);
  }
}
