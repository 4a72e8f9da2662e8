/*
 * Builds a ServiceEndpointInterfaceMapping for one endpoint and the WSDLGeneratorContext its WSDL
 * is generated from. Endpoint info is either passed in ready-made or built lazily from the
 * ClassInfo names of the SEI, bean and contract. buildModel fills the endpoint-level mapping, runs
 * ServiceEndpointRuntimeModeler, and copies each OperationMapping into a MethodOperationMapping
 * whose message names lie in the runtime's target namespace. The result is cached in mapping,
 * which getWSDLGeneratorContext reads, building it first when absent.
 */
package oracle.j2ee.ws.common.jaxws.wsdl;

import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.jaxws.EndpointModeler;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointConfig;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.runtime.OperationMapping;
import oracle.j2ee.ws.common.jaxws.runtime.ServiceEndpointRuntimeMetadata;
import oracle.j2ee.ws.common.jaxws.runtime.ServiceEndpointRuntimeModeler;
import oracle.j2ee.ws.common.mapping.MethodOperationMapping;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.common.tools.api.ValidationException;

/**
 * Builds the deployment mapping of an SEI-based (or bean-only) JAX-WS endpoint, including one
 * method-operation mapping per web method, and the context from which its WSDL is generated.
 */
public class WSDLGenerationModeler extends EndpointModeler {

  private ServiceEndpointInfo endpointInfo;
  private ClassInfo seiInfo;
  private ClassInfo implInfo;
  private ClassInfo contractInfo;
  /**
   * Copied into the mapping by buildModel and, on the ClassInfo path, into the endpoint info that
   * is built.
   */
  private String databindingMode;
  private ServiceEndpointInterfaceMapping mapping;

  public WSDLGenerationModeler(ServiceEndpointInfo endpointInfo, ClassLoader classLoader) {
    // This constructor gives the superclass no ClassInfo; the ready-made endpoint info is used
    // instead.
    super(null, classLoader, false);
    this.endpointInfo = endpointInfo;
    this.databindingMode = endpointInfo.getDatabindingMode();
  }

  public WSDLGenerationModeler(ClassInfo seiInfo, ClassInfo implInfo, ClassInfo contractInfo, ClassLoader classLoader,
                               String databindingMode, boolean parsePolicyAnnotations) {
    super(implInfo, classLoader, parsePolicyAnnotations);
    this.seiInfo = seiInfo;
    this.implInfo = implInfo;
    this.contractInfo = contractInfo;
    this.databindingMode = databindingMode;
  }

  @Override
  public ServiceEndpointInterfaceMapping buildModel() throws ValidationException {
    ServiceEndpointInfo info = endpointInfo();
    Class<?> bean = info.getEndpointBeanClass();
    Class<?> contract = info.getContractClass();
    if (bean == null && contract == null) {
      throw new ValidationException("No endpoint class to model");
    }
    // A contract-only endpoint is modeled as its own bean, and the info is updated so that the
    // runtime modeler below sees a bean class.
    if (bean == null) {
      bean = contract;
      info.setEndpointBeanClass(bean);
    }
    ServiceEndpointInterfaceMapping result = new ServiceEndpointInterfaceMapping();
    fillEndpoint(result, bean, contract);
    Class<?> sei = info.getEndpointInterfaceClass();
    result.setServiceEndpointInterface(sei != null ? sei.getName() : null);
    // Without an SEI the mapping is flagged so that one gets generated.
    result.setSeiNeedsGeneration(sei == null);
    result.setDatabindingMode(databindingMode);

    ServiceEndpointRuntimeMetadata runtime = new ServiceEndpointRuntimeModeler(info, classLoader).buildRuntimeModel();
    String tns = runtime.getTargetNamespace();
    for (OperationMapping op : runtime.getOperationMappings()) {
      MethodOperationMapping m = new MethodOperationMapping();
      m.setJavaMethodName(op.getMethod().getName());
      m.setWsdlOperation(op.getOperationName());
      // Messages are named after the operation: for getQuote in namespace T, the input is
      // T:getQuote and, unless one-way, the output is T:getQuoteResponse.
      m.setInputMessage(new QName(tns, op.getOperationName()));
      if (!op.isOneWay()) {
        m.setOutputMessage(new QName(tns, op.getOperationName() + "Response"));
      }
      m.setInputElementName(op.firstBodyElement());
      m.setInputSoapBodyStyle(op.getInputSoapBodyStyle());
      result.addMethodOperationMapping(m);
    }
    mapping = result;
    return result;
  }

  /** The mapping built by {@link #buildModel()}, or null before. */
  public ServiceEndpointInterfaceMapping getMappingModel() {
    return mapping;
  }

  /** The context to generate the endpoint's WSDL from; the model must have been built. */
  public WSDLGeneratorContext getWSDLGeneratorContext() throws ValidationException {
    if (mapping == null) {
      // Building fills mapping as a side effect, so later calls reuse it.
      buildModel();
    }
    List<ServiceEndpointInterfaceMapping> interfaces = new ArrayList<>();
    interfaces.add(mapping);
    // The endpoint's mapping sits first in a fresh, growable list; async WSDL processing treats
    // index 0 as the request interface and appends callback interfaces after it.
    return new WSDLGeneratorContext(interfaces, endpointInfo(), classLoader);
  }

  /**
   * Created once and cached; ClassInfo entries that are absent become null class names.
   */
  private ServiceEndpointInfo endpointInfo() throws ValidationException {
    if (endpointInfo == null) {
      ServiceEndpointConfig config = new ServiceEndpointConfig();
      config.setEndpointBeanClass(implInfo == null ? null : implInfo.getName());
      config.setEndpointInterfaceClass(seiInfo == null ? null : seiInfo.getName());
      config.setContractClass(contractInfo == null ? null : contractInfo.getName());
      config.setDatabindingMode(databindingMode);
      endpointInfo = new ServiceEndpointInfo(config, classLoader);
    }
    return endpointInfo;
  }
}
