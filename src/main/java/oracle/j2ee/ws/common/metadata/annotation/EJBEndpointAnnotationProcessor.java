package oracle.j2ee.ws.common.metadata.annotation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.jws.HandlerChain;
import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.mapping.EndpointMapping;
import oracle.j2ee.ws.common.mapping.MethodOperationMapping;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.common.mapping.SoapBodyStyle;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.processor.config.RmiModelInfo;
import oracle.j2ee.ws.common.tools.api.Port;
import oracle.j2ee.ws.common.tools.api.PortType;
import oracle.j2ee.ws.common.tools.api.SoapPort;
import oracle.j2ee.ws.common.tools.api.ValidationException;

/**
 * Models annotated EJB endpoints for the JAX-RPC runtime. For each port type of the model info it
 * reads the JSR-181 annotations ({@code @WebService}, {@code @SOAPBinding}, {@code @WebMethod},
 * {@code @Oneway}, {@code @HandlerChain}) of the bean and its endpoint interface, applies the
 * JAX-WS naming defaults, and adds the resulting interface mapping to the model's Java-to-WSDL
 * mapping. The user's WSDL location and handler chain file of the last bean are kept.
 */
public class EJBEndpointAnnotationProcessor {

  private final String defaultNamespace;
  private final String defaultContextRoot;
  private final ClassLoader classLoader;
  private String userSpecifiedWsdl;
  private String handlerChainPath;

  /**
   * @param defaultNamespace target namespace for classes in the default package; null gives
   *        "http://default/"
   * @param defaultContextRoot context root recorded in the model info when set
   * @param classLoader loader of the bean classes
   */
  public EJBEndpointAnnotationProcessor(String defaultNamespace, String defaultContextRoot,
                                        ClassLoader classLoader) {
    this.defaultNamespace = defaultNamespace;
    this.defaultContextRoot = defaultContextRoot;
    this.classLoader = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
  }

  /**
   * Models every port type of the info.
   *
   * @throws ValidationException when a bean or interface class cannot be loaded
   */
  public void process(RmiModelInfo info) throws ValidationException {
    if (defaultContextRoot != null) {
      info.setDefaultContextRoot(defaultContextRoot);
    }
    for (PortType portType : info.getPortTypes()) {
      try {
        info.getJavaWsdlMappingMetadata().addServiceEndpointInterfaceMapping(model(portType));
      } catch (ClassNotFoundException e) {
        throw new ValidationException("Cannot load class of endpoint " + portType.getImpl() + ": " + e.getMessage(), e);
      }
    }
  }

  /** The wsdlLocation of the last bean's {@code @WebService}, or null. */
  public String getUserSpecifiedWsdl() {
    return userSpecifiedWsdl;
  }

  /** The file of the last bean's {@code @HandlerChain} (or its interface's), or null. */
  public String getHandlerChainPath() {
    return handlerChainPath;
  }

  private ServiceEndpointInterfaceMapping model(PortType portType) throws ClassNotFoundException {
    Class<?> impl = Class.forName(portType.getImpl(), false, classLoader);
    WebService ws = impl.getAnnotation(WebService.class);
    String seiName = portType.getSei();
    if (AnnotationHelper.empty(seiName) && ws != null && !AnnotationHelper.empty(ws.endpointInterface())) {
      seiName = ws.endpointInterface();
    }
    Class<?> sei = AnnotationHelper.empty(seiName) ? null : Class.forName(seiName, false, classLoader);
    WebService seiWs = sei != null ? sei.getAnnotation(WebService.class) : null;

    String implSimple = AnnotationHelper.getSimpleClassName(impl.getName());
    String tns = ws != null && !AnnotationHelper.empty(ws.targetNamespace()) ? ws.targetNamespace()
      : seiWs != null && !AnnotationHelper.empty(seiWs.targetNamespace()) ? seiWs.targetNamespace()
      : namespaceOf(sei != null ? sei : impl);
    String portTypeName = seiWs != null && !AnnotationHelper.empty(seiWs.name()) ? seiWs.name()
      : ws != null && !AnnotationHelper.empty(ws.name()) ? ws.name()
      : AnnotationHelper.getSimpleClassName(sei != null ? sei.getName() : impl.getName());
    String serviceName = ws != null && !AnnotationHelper.empty(ws.serviceName()) ? ws.serviceName()
      : implSimple + "Service";
    String portName = ws != null && !AnnotationHelper.empty(ws.portName()) ? ws.portName()
      : (ws != null && !AnnotationHelper.empty(ws.name()) ? ws.name() : implSimple) + "Port";

    userSpecifiedWsdl = ws != null && !AnnotationHelper.empty(ws.wsdlLocation()) ? ws.wsdlLocation() : null;
    HandlerChain hc = impl.getAnnotation(HandlerChain.class);
    if (hc == null && sei != null) {
      hc = sei.getAnnotation(HandlerChain.class);
    }
    handlerChainPath = hc != null ? hc.file() : null;

    ServiceEndpointInterfaceMapping mapping = new ServiceEndpointInterfaceMapping();
    QName serviceQName = new QName(tns, serviceName);
    mapping.setWsdlServiceName(serviceQName);
    mapping.setWsdlPortType(new QName(tns, portTypeName));
    mapping.setWsdlBinding(new QName(tns, portName + "Binding"));
    mapping.setServiceImplBean(impl.getName());
    mapping.setSeiNeedsGeneration(sei == null);
    mapping.setServiceEndpointInterface(sei != null ? sei.getName() : packagePrefix(impl) + portTypeName);
    mapping.setPortComponentName(EndpointMapping.generatePortComponentName(serviceQName, portName));
    mapping.setWsdlLocation(userSpecifiedWsdl);

    Port port = portType.getPort();
    if (port == null) {
      port = new SoapPort();
      portType.setPort(port);
    }
    if (port.getName() == null) {
      port.setName(new QName(tns, portName));
    }
    mapping.setPort(port);
    boolean soap12 = port instanceof SoapPort && "1.2".equals(((SoapPort) port).getSoapVersion());
    mapping.setProtocolBindingURI(soap12 ? javax.xml.ws.soap.SOAPBinding.SOAP12HTTP_BINDING
                                  : javax.xml.ws.soap.SOAPBinding.SOAP11HTTP_BINDING);

    SOAPBinding binding = impl.getAnnotation(SOAPBinding.class);
    if (binding == null && sei != null) {
      binding = sei.getAnnotation(SOAPBinding.class);
    }
    SoapBodyStyle style = bodyStyle(binding);
    for (Method m : operations(sei != null ? sei : impl, sei == null)) {
      WebMethod wm = m.getAnnotation(WebMethod.class);
      String operation = wm != null && !AnnotationHelper.empty(wm.operationName()) ? wm.operationName() : m.getName();
      MethodOperationMapping op = new MethodOperationMapping();
      op.setJavaMethodName(m.getName());
      op.setWsdlOperation(operation);
      op.setInputMessage(new QName(tns, operation));
      op.setOutputMessage(m.isAnnotationPresent(Oneway.class) ? null : new QName(tns, operation + "Response"));
      op.setInputElementName(new QName(tns, operation));
      op.setInputSoapBodyStyle(style);
      mapping.addMethodOperationMapping(op);
    }
    return mapping;
  }

  /**
   * The methods exposed as operations: all public methods of an interface; for a bean, its
   * public non-static methods (only those with {@code @WebMethod} when any has it), excluding
   * {@code @WebMethod(exclude=true)} and the methods of Object.
   */
  private static List<Method> operations(Class<?> cls, boolean bean) {
    List<Method> all = new ArrayList<Method>();
    boolean anyWebMethod = false;
    for (Method m : cls.getMethods()) {
      if (m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())) {
        continue;
      }
      WebMethod wm = m.getAnnotation(WebMethod.class);
      if (wm != null && wm.exclude()) {
        continue;
      }
      anyWebMethod |= wm != null;
      all.add(m);
    }
    if (bean && anyWebMethod) {
      all.removeIf(m -> !m.isAnnotationPresent(WebMethod.class));
    }
    return all;
  }

  private static SoapBodyStyle bodyStyle(SOAPBinding binding) {
    if (binding == null) {
      return SoapBodyStyle.DOCUMENT_LITERAL_WRAPPED;
    }
    if (binding.style() == SOAPBinding.Style.RPC) {
      return binding.use() == SOAPBinding.Use.ENCODED ? SoapBodyStyle.RPC_ENCODED : SoapBodyStyle.RPC_LITERAL;
    }
    return binding.parameterStyle() == SOAPBinding.ParameterStyle.BARE ? SoapBodyStyle.DOCUMENT_LITERAL
      : SoapBodyStyle.DOCUMENT_LITERAL_WRAPPED;
  }

  /** The JAX-WS default namespace of a class: its package reversed, as http://c.b.a/. */
  private String namespaceOf(Class<?> cls) {
    Package pkg = cls.getPackage();
    String name = pkg != null ? pkg.getName() : "";
    if (name.length() == 0) {
      return defaultNamespace != null ? defaultNamespace : "http://default/";
    }
    String[] parts = name.split("\\.");
    StringBuilder sb = new StringBuilder("http://");
    for (int i = parts.length - 1; i >= 0; i--) {
      sb.append(parts[i]);
      if (i > 0) {
        sb.append('.');
      }
    }
    return sb.append('/').toString();
  }

  private static String packagePrefix(Class<?> cls) {
    int dot = cls.getName().lastIndexOf('.');
    return dot < 0 ? "" : cls.getName().substring(0, dot + 1);
  }
}
