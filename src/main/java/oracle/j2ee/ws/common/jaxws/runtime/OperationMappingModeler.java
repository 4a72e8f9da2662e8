/*
 * Turns one reflected web method into an OperationMapping by reading its annotations. For the
 * target namespace, the port type name and class-level annotations it falls back on the owning
 * modeler (parent). model calls processMethod, which fills in the name, one-way flag, body style,
 * parameters, first body element, input action, transaction support and faults in that order, and
 * then adds a default output action when none was set. The fields method, operation and
 * operationName hold the state of the method being modeled, and each processMethod call replaces
 * them, so one instance models methods one after another. The parent's runtime metadata must
 * already carry a target namespace and a port type name.
 */
package oracle.j2ee.ws.common.jaxws.runtime;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;
import javax.xml.ws.Action;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.WebFault;

import oracle.j2ee.ws.common.mapping.SoapBodyStyle;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModelHelper;

/**
 * Builds the {@link OperationMapping} of one web method from its JSR-181/JAX-WS annotations
 * ({@code @WebMethod}, {@code @Oneway}, {@code @SOAPBinding}, {@code @WebParam},
 * {@code @RequestWrapper}, {@code @Action}, {@code @WebFault}) with the JAX-WS defaults.
 */
public class OperationMappingModeler {

  /**
   * Owning endpoint modeler: it supplies the target namespace, the port type name, the endpoint
   * info, the provider flag and the contract-then-bean annotation lookup.
   */
  protected final ServiceEndpointRuntimeModeler parent;
  /** The method being modeled. */
  protected Method method;
  /** The mapping being built for {@link #method}. */
  protected OperationMapping operation;
  /** The WSDL operation name of {@link #method}. */
  protected String operationName;

  protected OperationMappingModeler(ServiceEndpointRuntimeModeler parent) {
    this.parent = parent;
  }

  /**
   * Hook for subclasses that need a richer mapping type; processMethod calls it once per modeled
   * method.
   */
  protected OperationMapping createOperationMapping(Method m) {
    return new OperationMapping(m);
  }

  /**
   * Models one method and returns its mapping. A request-response operation left without an
   * output action (none declared or derived by a subclass) gets the WS-Addressing default one, its
   * output name being the operation name plus "Response"; a provider's invoke method names no
   * WSDL operation and gets none.
   */
  OperationMapping model(Method m) {
    processMethod(m);
    if (operation.getOutputAction() == null && !operation.isOneWay() && !parent.wsAttribs.isProviderTypeImplementation()) {
      operation.setOutputAction(WebServiceOperationModelHelper.defaultAction(parent.getTargetNamespace(),
          parent.getPortTypeLocalName(), operationName + "Response"));
    }
    return operation;
  }

  protected void processMethod(Method m) {
    method = m;
    operation = createOperationMapping(m);
    WebMethod webMethod = m.getAnnotation(WebMethod.class);
    // An empty @WebMethod operationName counts as absent, so a method getQuote() without the
    // attribute becomes operation getQuote.
    operationName = webMethod != null && webMethod.operationName().length() > 0 ? webMethod.operationName() : m.getName();
    operation.setOperationName(operationName);
    operation.setOneWay(m.isAnnotationPresent(Oneway.class));

    String tns = parent.getTargetNamespace();
    // Input and output share one body style.
    SoapBodyStyle style = bodyStyle(m);
    operation.setInputSoapBodyStyle(style);
    operation.setOutputSoapBodyStyle(style);

    // Only document/literal bare counts as bare; wrapped and RPC styles name unannotated
    // parameters argN.
    boolean bare = style == SoapBodyStyle.DOCUMENT_LITERAL;
    QName firstBare = null;
    Class<?>[] types = m.getParameterTypes();
    Annotation[][] annotations = m.getParameterAnnotations();
    for (int i = 0; i < types.length; i++) {
      WebParam wp = find(annotations[i], WebParam.class);
      boolean header = wp != null && wp.header();
      // Without @WebParam, a Holder parameter defaults to INOUT and any other type to IN.
      WebParam.Mode mode = wp != null ? wp.mode() : (Holder.class.isAssignableFrom(types[i]) ? WebParam.Mode.INOUT : WebParam.Mode.IN);
      // Unnamed parameters take the operation name when bare and argN otherwise; for example, the
      // third parameter of a wrapped method is named arg2.
      String name = wp != null && wp.name().length() > 0 ? wp.name() : (bare ? operationName : "arg" + i);
      String ns;
      if (wp != null && wp.targetNamespace().length() > 0) {
        ns = wp.targetNamespace();
      } else {
        // Bare and header parameters are qualified by the target namespace; wrapped or RPC
        // parameters without an explicit namespace get the empty namespace.
        ns = bare || header ? tns : "";
      }
      QName element = new QName(ns, name);
      operation.addParameter(new ParameterMapping(i, types[i], element, mode, header));
      // The first bare parameter that travels in the request body (not a header and not OUT)
      // becomes the first body element below.
      if (bare && !header && mode != WebParam.Mode.OUT && firstBare == null) {
        firstBare = element;
      }
    }

    // The first body element identifies the request. RPC uses the operation name in tns; wrapped
    // uses the @RequestWrapper element, defaulting to the operation name and tns; bare uses the
    // first in-body parameter, or an empty QName when there is none.
    if (style.isRpc()) {
      operation.setFirstBodyElement(new QName(tns, operationName));
    } else if (!bare) {
      RequestWrapper wrapper = m.getAnnotation(RequestWrapper.class);
      String local = wrapper != null && wrapper.localName().length() > 0 ? wrapper.localName() : operationName;
      String ns = wrapper != null && wrapper.targetNamespace().length() > 0 ? wrapper.targetNamespace() : tns;
      operation.setFirstBodyElement(new QName(ns, local));
    } else {
      operation.setFirstBodyElement(firstBare != null ? firstBare : new QName(""));
    }

    Action action = m.getAnnotation(Action.class);
    String input;
    if (action != null && action.input().length() > 0) {
      input = action.input();
    } else if (webMethod != null && webMethod.action().length() > 0) {
      input = webMethod.action();
    } else {
      input = defaultAction(tns, operation.isOneWay() ? operationName : operationName + "Request");
    }
    operation.setInputAction(input);
    // Setting the explicit output action here keeps model from replacing it with the default.
    if (action != null && action.output().length() > 0) {
      operation.setOutputAction(action.output());
    }

    operation.setSupportsGlobalTransaction(supportsGlobalTransaction(m));

    for (Class<?> ex : m.getExceptionTypes()) {
      // Runtime and remote exceptions are not mapped to WSDL faults.
      if (RuntimeException.class.isAssignableFrom(ex) || RemoteException.class.isAssignableFrom(ex)) {
        continue;
      }
      WebFault webFault = ex.getAnnotation(WebFault.class);
      // Fault element defaults to the exception's simple name in the target namespace.
      String name = webFault != null && webFault.name().length() > 0 ? webFault.name() : ex.getSimpleName();
      String ns = webFault != null && webFault.targetNamespace().length() > 0 ? webFault.targetNamespace() : tns;
      Class<?> faultBean = null;
      try {
        // The return type of a public getFaultInfo() is taken as the fault bean; otherwise
        // faultBean stays null.
        faultBean = ex.getMethod("getFaultInfo").getReturnType();
      } catch (NoSuchMethodException e) {
        // an exception without a fault bean is mapped from its message
      }
      operation.addFault(new FaultMapping(ex, new QName(ns, name), faultBean));
    }
  }

  /**
   * An implementation method supports a global transaction when its (or its class's)
   * {@code @TransactionAttribute} is REQUIRED, MANDATORY or SUPPORTS; an EJB without the
   * annotation runs REQUIRED.
   */
  private boolean supportsGlobalTransaction(Method m) {
    // The bean class's public method with the same name and parameter types is checked, so that an
    // annotation on the implementation counts even when the interface method has none.
    Class<?> bean = parent.endpointInfo.getEndpointBeanClass();
    Method impl = m;
    if (bean != null) {
      try {
        impl = bean.getMethod(m.getName(), m.getParameterTypes());
      } catch (NoSuchMethodException e) {
        impl = m;
      }
    }
    TransactionAttribute attribute = impl.getAnnotation(TransactionAttribute.class);
    if (attribute == null && bean != null) {
      attribute = bean.getAnnotation(TransactionAttribute.class);
    }
    if (attribute == null) {
      // With no annotation on the method or the bean class, only an EJB servant is treated as
      // supporting a global transaction.
      return parent.endpointInfo.isEjbServant();
    }
    TransactionAttributeType type = attribute.value();
    return type == TransactionAttributeType.REQUIRED || type == TransactionAttributeType.MANDATORY
      || type == TransactionAttributeType.SUPPORTS;
  }

  /** WS-Addressing default action: namespace / port type / message name. */
  private String defaultAction(String tns, String messageName) {
    String base = tns == null ? "" : tns;
    if (!base.endsWith("/")) {
      base += "/";
    }
    return base + parent.getPortTypeLocalName() + "/" + messageName;
  }

  /**
   * Resolution order is the method, then its declaring class, then the parent's contract-then-bean
   * lookup. For document style the use attribute is ignored and only parameterStyle chooses bare
   * or wrapped.
   */
  private SoapBodyStyle bodyStyle(Method m) {
    SOAPBinding binding = m.getAnnotation(SOAPBinding.class);
    if (binding == null) {
      binding = m.getDeclaringClass().getAnnotation(SOAPBinding.class);
    }
    if (binding == null) {
      binding = parent.getAnnotation(SOAPBinding.class);
    }
    if (binding == null) {
      return SoapBodyStyle.DOCUMENT_LITERAL_WRAPPED;
    }
    if (binding.style() == SOAPBinding.Style.RPC) {
      return binding.use() == SOAPBinding.Use.ENCODED ? SoapBodyStyle.RPC_ENCODED : SoapBodyStyle.RPC_LITERAL;
    }
    return binding.parameterStyle() == SOAPBinding.ParameterStyle.BARE ? SoapBodyStyle.DOCUMENT_LITERAL
                                                                       : SoapBodyStyle.DOCUMENT_LITERAL_WRAPPED;
  }

  /**
   * Scans the annotations of one parameter and returns the first of the requested type, or null.
   */
  private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
    for (Annotation a : annotations) {
      if (type.isInstance(a)) {
        return type.cast(a);
      }
    }
    return null;
  }
}
