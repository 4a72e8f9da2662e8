package oracle.j2ee.ws.common.processor.config;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.common.mapping.JavaWsdlMappingMetadata;
import oracle.j2ee.ws.common.tools.api.PortType;

/**
 * Input and result of modelling a JAX-RPC service from Java classes: the port types to model,
 * the modelling options, and the Java-to-WSDL mapping the annotation processor fills in.
 */
public class RmiModelInfo {

  private final List<PortType> portTypes = new ArrayList<PortType>();
  private final JavaWsdlMappingMetadata javaWsdlMappingMetadata = new JavaWsdlMappingMetadata();
  private boolean genericTypeModelingEnabled;
  private boolean wsdlLocationSpecified;
  private String defaultContextRoot;

  public void add(PortType portType) {
    portTypes.add(portType);
  }

  public List<PortType> getPortTypes() {
    return portTypes;
  }

  /** The mapping built by the annotation processor, one interface mapping per port type. */
  public JavaWsdlMappingMetadata getJavaWsdlMappingMetadata() {
    return javaWsdlMappingMetadata;
  }

  public void setGenericTypeModelingEnabled(boolean genericTypeModelingEnabled) {
    this.genericTypeModelingEnabled = genericTypeModelingEnabled;
  }

  public void setWsdlLocationSpecified(boolean wsdlLocationSpecified) {
    this.wsdlLocationSpecified = wsdlLocationSpecified;
  }

  /** The context root the annotations ask for, or null. */
  public String getDefaultContextRoot() {
    return defaultContextRoot;
  }

  public void setDefaultContextRoot(String defaultContextRoot) {
    this.defaultContextRoot = defaultContextRoot;
  }
}
