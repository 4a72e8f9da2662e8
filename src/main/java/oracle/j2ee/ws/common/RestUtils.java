package oracle.j2ee.ws.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.http.HTTPBinding;

import oracle.webservices.mdds.ComplexPrototype;
import oracle.webservices.mdds.HttpMessagePrototype;
import oracle.webservices.mdds.MessagePrototype;
import oracle.webservices.mdds.adt.ComplexNode;
import oracle.webservices.mdds.adt.MessageNode;

/**
 * Support of REST invocations of SOAP endpoints: turns the parameters of an HTTP GET or form
 * POST into the values of an operation's message, and tells whether a WSDL port has HTTP
 * binding siblings.
 */
public final class RestUtils {

  private RestUtils() {
  }

  /**
   * Returns the request parameters (query string and form fields) by name, each with its first
   * value, in request order.
   *
   * @param httpPrototype the HTTP message of the operation, or null for a SOAP port
   * @param operationName the operation invoked
   */
  public static Map<String, String> constructParamNameValues(HttpMessagePrototype httpPrototype,
                                                             HttpServletRequest request, String operationName) {
    Map<String, String> values = new LinkedHashMap<>();
    for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
      String[] v = e.getValue();
      if (v != null && v.length > 0) {
        values.put(e.getKey(), v[0]);
      }
    }
    return values;
  }

  /** Sets each field of the complex value that has a parameter of the same name. */
  public static void setParams(ComplexPrototype prototype, ComplexNode node, Map<String, String> values) {
    String[] fields = prototype == null ? null : prototype.getFieldNames();
    if (fields == null) {
      return;
    }
    for (String field : fields) {
      if (values.containsKey(field)) {
        node.setValue(field, values.get(field));
      }
    }
  }

  /** Sets each part of the message that has a parameter of the same name. */
  public static void setParams(MessagePrototype prototype, MessageNode node, Map<String, String> values) {
    for (int i = 0; ; i++) {
      String part;
      try {
        part = prototype.getPartName(i);
      } catch (IndexOutOfBoundsException e) {
        return;
      }
      if (part == null) {
        return;
      }
      if (values.containsKey(part)) {
        node.setPart(part, values.get(part));
      }
    }
  }

  /**
   * Returns whether another port of the service that holds the given port uses an HTTP binding
   * of the same port type, so that the port's operations can also be invoked in REST style.
   */
  public static boolean hasSibingHttpBindings(Definition definition, Port port) {
    if (definition == null || port == null || port.getBinding() == null) {
      return false;
    }
    javax.xml.namespace.QName portType = port.getBinding().getPortType() == null ? null
      : port.getBinding().getPortType().getQName();
    for (Iterator<?> services = definition.getAllServices().values().iterator(); services.hasNext(); ) {
      Service service = (Service) services.next();
      if (!service.getPorts().containsValue(port)) {
        continue;
      }
      for (Iterator<?> ports = service.getPorts().values().iterator(); ports.hasNext(); ) {
        Port sibling = (Port) ports.next();
        Binding binding = sibling.getBinding();
        if (sibling == port || binding == null) {
          continue;
        }
        boolean samePortType = portType == null || binding.getPortType() != null
          && portType.equals(binding.getPortType().getQName());
        if (samePortType) {
          for (Object ext : binding.getExtensibilityElements()) {
            if (ext instanceof HTTPBinding) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }
}
