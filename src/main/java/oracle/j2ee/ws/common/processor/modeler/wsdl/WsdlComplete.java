package oracle.j2ee.ws.common.processor.modeler.wsdl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Fault;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.webservices.WsdlBindingProperties;

/**
 * Completes an abstract WSDL, one that declares a port type but no usable service and port, with
 * a SOAP binding and a service port for that port type, so that it can be deployed. The binding is
 * document/literal (or rpc/literal) over HTTP for SOAP 1.1 or 1.2. The port address is a
 * placeholder that the WSDL presenter rewrites to the request's address.
 */
public final class WsdlComplete {

  /** Address written into the generated port; rewritten when the WSDL is published. */
  public static final String PLACEHOLDER_ADDRESS = "http://localhost/REPLACE_WITH_ACTUAL_URL";

  private static final String SOAP11_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
  private static final String SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";
  private static final String HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";

  private WsdlComplete() {
  }

  /** What to generate. */
  public static class Info {
    private final File wsdlFile;
    private final QName portType;
    private final QName serviceName;
    private final QName portName;
    private final boolean rpcStyle;
    private final boolean overwrite;
    private final SOAPVersion soapVersion;

    /**
     * @param wsdlFile file the completed WSDL is written to; null to keep it in memory only
     * @param portType the port type to bind; null for the WSDL's only port type
     * @param serviceName name of the service to use or create; null for one derived from the port type
     * @param portName name of the port to create; null for one derived from the port type
     * @param rpcStyle true for rpc/literal, false for document/literal
     * @param overwrite whether an existing wsdlFile is replaced
     * @param soapVersion the SOAP version of the binding; null for SOAP 1.1
     * @param bindingProperties transport settings of the binding; may be null
     */
    public Info(File wsdlFile, QName portType, QName serviceName, QName portName, boolean rpcStyle,
                boolean overwrite, SOAPVersion soapVersion, WsdlBindingProperties bindingProperties) {
      this.wsdlFile = wsdlFile;
      this.portType = portType;
      this.serviceName = serviceName;
      this.portName = portName;
      this.rpcStyle = rpcStyle;
      this.overwrite = overwrite;
      this.soapVersion = soapVersion != null ? soapVersion : SOAPVersion.SOAP_11;
    }
  }

  /**
   * True when the definition has a port type but no port to deploy: no service of the given
   * name (or none at all when no name is given), or no port of the given name in it.
   */
  public static boolean incomplete(Definition def, QName serviceName, String portName, QName portType) {
    if (def == null || def.getAllPortTypes().isEmpty()) {
      return false;
    }
    Map services = def.getAllServices();
    if (serviceName == null) {
      if (services.isEmpty()) {
        return true;
      }
      if (portName == null) {
        return false;
      }
      for (Object s : services.values()) {
        if (((Service) s).getPort(portName) != null) {
          return false;
        }
      }
      return true;
    }
    Service service = (Service) services.get(serviceName);
    return service == null || (portName != null && service.getPort(portName) == null);
  }

  /**
   * Adds the binding, service and port to the definition, writes it to the info's file when one
   * is given, and returns it.
   */
  public static Definition complete(Definition def, Info info) throws WSDLException {
    PortType portType = findPortType(def, info.portType);
    if (portType == null) {
      throw new WSDLException(WSDLException.INVALID_WSDL, "No port type " + info.portType + " to complete the WSDL with");
    }
    boolean soap12 = info.soapVersion == SOAPVersion.SOAP_12;
    String tns = def.getTargetNamespace() != null ? def.getTargetNamespace() : portType.getQName().getNamespaceURI();
    String base = portType.getQName().getLocalPart();
    ExtensionRegistry registry = def.getExtensionRegistry();
    if (registry == null) {
      registry = WSDLFactory.newInstance().newPopulatedExtensionRegistry();
      def.setExtensionRegistry(registry);
    }
    String soapNs = soap12 ? SOAP12_NS : SOAP11_NS;
    if (def.getPrefix(soapNs) == null) {
      def.addNamespace(soap12 ? "soap12" : "soap", soapNs);
    }
    String style = info.rpcStyle ? "rpc" : "document";

    Binding binding = def.createBinding();
    binding.setQName(uniqueBindingName(def, new QName(tns, base + (soap12 ? "Soap12Binding" : "SoapBinding"))));
    binding.setPortType(portType);
    binding.setUndefined(false);
    if (soap12) {
      SOAP12Binding sb = (SOAP12Binding) ext(registry, Binding.class, soapNs, "binding");
      sb.setStyle(style);
      sb.setTransportURI(HTTP_TRANSPORT);
      binding.addExtensibilityElement(sb);
    } else {
      SOAPBinding sb = (SOAPBinding) ext(registry, Binding.class, soapNs, "binding");
      sb.setStyle(style);
      sb.setTransportURI(HTTP_TRANSPORT);
      binding.addExtensibilityElement(sb);
    }
    for (Object o : portType.getOperations()) {
      Operation op = (Operation) o;
      BindingOperation bop = def.createBindingOperation();
      bop.setName(op.getName());
      bop.setOperation(op);
      String action = tns + (tns.endsWith("/") ? "" : "/") + op.getName();
      if (soap12) {
        SOAP12Operation so = (SOAP12Operation) ext(registry, BindingOperation.class, soapNs, "operation");
        so.setSoapActionURI(action);
        bop.addExtensibilityElement(so);
      } else {
        SOAPOperation so = (SOAPOperation) ext(registry, BindingOperation.class, soapNs, "operation");
        so.setSoapActionURI(action);
        bop.addExtensibilityElement(so);
      }
      if (op.getInput() != null) {
        BindingInput in = def.createBindingInput();
        in.setName(op.getInput().getName());
        in.addExtensibilityElement(body(registry, BindingInput.class, soap12, info.rpcStyle, tns));
        bop.setBindingInput(in);
      }
      if (op.getOutput() != null) {
        BindingOutput out = def.createBindingOutput();
        out.setName(op.getOutput().getName());
        out.addExtensibilityElement(body(registry, BindingOutput.class, soap12, info.rpcStyle, tns));
        bop.setBindingOutput(out);
      }
      for (Object f : op.getFaults().values()) {
        Fault fault = (Fault) f;
        BindingFault bf = def.createBindingFault();
        bf.setName(fault.getName());
        if (soap12) {
          SOAP12Fault sf = (SOAP12Fault) ext(registry, BindingFault.class, soapNs, "fault");
          sf.setName(fault.getName());
          sf.setUse("literal");
          bf.addExtensibilityElement(sf);
        } else {
          SOAPFault sf = (SOAPFault) ext(registry, BindingFault.class, soapNs, "fault");
          sf.setName(fault.getName());
          sf.setUse("literal");
          bf.addExtensibilityElement(sf);
        }
        bop.addBindingFault(bf);
      }
      binding.addBindingOperation(bop);
    }
    def.addBinding(binding);

    QName serviceName = info.serviceName != null ? info.serviceName : new QName(tns, base + "Service");
    Service service = def.getService(serviceName);
    if (service == null) {
      service = def.createService();
      service.setQName(serviceName);
      def.addService(service);
    }
    Port port = def.createPort();
    port.setName(info.portName != null ? info.portName.getLocalPart() : base + "Port");
    port.setBinding(binding);
    if (soap12) {
      SOAP12Address address = (SOAP12Address) ext(registry, Port.class, soapNs, "address");
      address.setLocationURI(PLACEHOLDER_ADDRESS);
      port.addExtensibilityElement(address);
    } else {
      SOAPAddress address = (SOAPAddress) ext(registry, Port.class, soapNs, "address");
      address.setLocationURI(PLACEHOLDER_ADDRESS);
      port.addExtensibilityElement(address);
    }
    service.addPort(port);

    if (info.wsdlFile != null && (info.overwrite || !info.wsdlFile.exists())) {
      File dir = info.wsdlFile.getParentFile();
      if (dir != null) {
        dir.mkdirs();
      }
      try (Writer w = new OutputStreamWriter(new FileOutputStream(info.wsdlFile), StandardCharsets.UTF_8)) {
        WSDLFactory.newInstance().newWSDLWriter().writeWSDL(def, w);
      } catch (java.io.IOException e) {
        throw new WSDLException(WSDLException.OTHER_ERROR, "Cannot write " + info.wsdlFile, e);
      }
    }
    return def;
  }

  private static PortType findPortType(Definition def, QName name) {
    Map portTypes = def.getAllPortTypes();
    if (name != null) {
      return (PortType) portTypes.get(name);
    }
    Iterator it = portTypes.values().iterator();
    return it.hasNext() ? (PortType) it.next() : null;
  }

  private static QName uniqueBindingName(Definition def, QName name) {
    QName candidate = name;
    for (int i = 1; def.getAllBindings().containsKey(candidate); i++) {
      candidate = new QName(name.getNamespaceURI(), name.getLocalPart() + i);
    }
    return candidate;
  }

  private static ExtensibilityElement body(ExtensionRegistry registry, Class<?> parent, boolean soap12,
                                           boolean rpc, String tns) throws WSDLException {
    if (soap12) {
      SOAP12Body body = (SOAP12Body) ext(registry, parent, SOAP12_NS, "body");
      body.setUse("literal");
      if (rpc) {
        body.setNamespaceURI(tns);
      }
      return body;
    }
    SOAPBody body = (SOAPBody) ext(registry, parent, SOAP11_NS, "body");
    body.setUse("literal");
    if (rpc) {
      body.setNamespaceURI(tns);
    }
    return body;
  }

  private static ExtensibilityElement ext(ExtensionRegistry registry, Class<?> parent, String ns, String local)
    throws WSDLException {
    return registry.createExtension(parent, new QName(ns, local));
  }
}
