package oracle.j2ee.ws.server.jaxws;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.databinding.common.spi.DatabindingException;
import oracle.j2ee.ws.common.jaxws.runtime.FaultMapping;
import oracle.j2ee.ws.common.mapping.SoapBodyStyle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the parameters of a web method from a SOAP request body and writes its result or fault
 * into the response, with JAXB, for endpoints that do not use the RI databinding. In the
 * wrapped and rpc styles the body holds one wrapper element (the document-literal wrapper or the
 * rpc operation element) whose child elements are the parameters in method order, and the
 * response wrapper is the operation name plus "Response" holding the result element; in the
 * document-literal (bare) style the parameters and the result are the body's children.
 */
public class SoapEndpointSerializer {

  private final SoapBodyStyle style;
  private final SoapEndpointSerializerManager manager;

  SoapEndpointSerializer(SoapBodyStyle style, SoapEndpointSerializerManager manager) {
    this.style = style;
    this.manager = manager;
  }

  SoapBodyStyle getStyle() {
    return style;
  }

  /**
   * The arguments of the method, read from the children of the request's wrapper element; a
   * missing child gives null (or the zero value of a primitive type).
   */
  public Object[] deserializeRequest(SOAPMessage request, TieOperation operation, Method method)
      throws SOAPException, JAXBException {
    Class<?>[] types = method.getParameterTypes();
    Object[] params = new Object[types.length];
    Node container = isBare() ? request.getSOAPBody() : firstChildElement(request.getSOAPBody());
    List<Element> parts = new ArrayList<Element>();
    if (container != null) {
      for (Node n = container.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          parts.add((Element) n);
        }
      }
    }
    for (int i = 0; i < types.length; i++) {
      if (i < parts.size()) {
        params[i] = manager.getContext(types[i]).createUnmarshaller()
            .unmarshal(parts.get(i), boxed(types[i])).getValue();
      } else {
        params[i] = zeroValue(types[i]);
      }
    }
    return params;
  }

  /**
   * Writes the return value of the method: inside the response wrapper (left empty for void), or
   * for the bare style as the body's child.
   */
  public void populateResponse(SOAPMessage response, TieOperation operation, Method method,
                               Object returnValue, Object[] params) throws SOAPException, JAXBException {
    String ns = getTargetNamespace(method);
    Class<?> returnType = method.getReturnType();
    WebResult result = method.getAnnotation(WebResult.class);
    String resultNs = result != null ? result.targetNamespace() : "";
    if (isBare()) {
      if (returnType == void.class) {
        return;
      }
      String name = result != null && result.name().length() > 0 ? result.name() : getOperationName(method) + "Response";
      SOAPElement body = response.getSOAPBody();
      marshal(body, new QName(resultNs.length() > 0 ? resultNs : ns, name, "ns0"), returnType, returnValue);
      return;
    }
    SOAPElement wrapper = response.getSOAPBody().addChildElement(
        new QName(ns, getOperationName(method) + "Response", "ns0"));
    if (returnType == void.class) {
      return;
    }
    String name = result != null && result.name().length() > 0 ? result.name() : "return";
    marshal(wrapper, new QName(resultNs, name), returnType, returnValue);
  }

  /** The document-literal style without wrapper element. */
  private boolean isBare() {
    return style == SoapBodyStyle.DOCUMENT_LITERAL;
  }

  /**
   * Writes a Server (Receiver) fault for the exception; its detail holds an element named after
   * the exception class with the fault bean (the getFaultInfo() value) or the message.
   */
  public void populateFault(SOAPMessage faultMessage, Throwable exception, FaultMapping faultMapping)
      throws SOAPException, DatabindingException {
    SOAPBody body = faultMessage.getSOAPBody();
    boolean soap12 = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(
        faultMessage.getSOAPPart().getEnvelope().getNamespaceURI());
    QName code = soap12 ? SOAPConstants.SOAP_RECEIVER_FAULT
        : new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server");
    String text = exception.getMessage() == null || exception.getMessage().length() == 0
        ? exception.toString() : exception.getMessage();
    SOAPFault fault = body.addFault(code, text);
    Detail detail = fault.addDetail();
    Class<?> exClass = exception.getClass();
    String ns = getTargetNamespace(exClass);
    QName detailName = new QName(ns, exClass.getSimpleName(), "ns0");
    Object faultInfo = null;
    try {
      Method getFaultInfo = exClass.getMethod("getFaultInfo");
      faultInfo = getFaultInfo.invoke(exception);
    } catch (NoSuchMethodException e) {
      // a plain exception: only its message is written
    } catch (Exception e) {
      throw new DatabindingException(e.getMessage(), e);
    }
    if (faultInfo == null) {
      detail.addChildElement(detailName).addChildElement("message").addTextNode(text);
      return;
    }
    try {
      marshal(detail, detailName, faultInfo.getClass(), faultInfo);
    } catch (JAXBException e) {
      throw new DatabindingException(e.getMessage(), e);
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private void marshal(SOAPElement parent, QName name, Class<?> type, Object value) throws JAXBException {
    Marshaller marshaller = manager.getContext(type).createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
    marshaller.marshal(new JAXBElement(name, boxed(type), value), parent);
  }

  static String getOperationName(Method method) {
    WebMethod wm = method.getAnnotation(WebMethod.class);
    return wm != null && wm.operationName().length() > 0 ? wm.operationName() : method.getName();
  }

  /**
   * The target namespace of the web service declaring the method, or the one JAX-WS derives
   * from the package name.
   */
  static String getTargetNamespace(Method method) {
    return getTargetNamespace(method.getDeclaringClass());
  }

  private static String getTargetNamespace(Class<?> cls) {
    WebService ws = cls.getAnnotation(WebService.class);
    if (ws != null && ws.targetNamespace().length() > 0) {
      return ws.targetNamespace();
    }
    Package pkg = cls.getPackage();
    if (pkg == null || pkg.getName().length() == 0) {
      return "";
    }
    String[] tokens = pkg.getName().split("\\.");
    StringBuilder sb = new StringBuilder("http://");
    for (int i = tokens.length - 1; i >= 0; i--) {
      sb.append(tokens[i]);
      if (i > 0) {
        sb.append('.');
      }
    }
    return sb.append('/').toString();
  }

  private static Element firstChildElement(Node parent) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        return (Element) n;
      }
    }
    return null;
  }

  private static Class<?> boxed(Class<?> type) {
    if (!type.isPrimitive()) {
      return type;
    }
    if (type == int.class) return Integer.class;
    if (type == long.class) return Long.class;
    if (type == boolean.class) return Boolean.class;
    if (type == double.class) return Double.class;
    if (type == float.class) return Float.class;
    if (type == short.class) return Short.class;
    if (type == byte.class) return Byte.class;
    if (type == char.class) return Character.class;
    return type;
  }

  private static Object zeroValue(Class<?> type) {
    if (!type.isPrimitive()) return null;
    if (type == boolean.class) return Boolean.FALSE;
    if (type == char.class) return Character.valueOf((char) 0);
    if (type == long.class) return Long.valueOf(0);
    if (type == double.class) return Double.valueOf(0);
    if (type == float.class) return Float.valueOf(0);
    if (type == short.class) return Short.valueOf((short) 0);
    if (type == byte.class) return Byte.valueOf((byte) 0);
    return Integer.valueOf(0);
  }
}
