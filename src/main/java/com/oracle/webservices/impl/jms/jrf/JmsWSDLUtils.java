package com.oracle.webservices.impl.jms.jrf;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads and rewrites the SOAP/JMS elements of WSDL bindings.
 */
public final class JmsWSDLUtils {

  private JmsWSDLUtils() {
  }

  /** Returns the extensibility elements of the list that are in the given namespace. */
  public static Collection<ExtensibilityElement> getAllExtensibilityElementsByNameSpace(
      List<?> extElements, String namespace) {
    List<ExtensibilityElement> result = new ArrayList<ExtensibilityElement>();
    if (extElements == null) {
      return result;
    }
    for (Object o : extElements) {
      if (o instanceof ExtensibilityElement) {
        ExtensibilityElement e = (ExtensibilityElement) o;
        if (e.getElementType() != null
            && namespace.equals(e.getElementType().getNamespaceURI())) {
          result.add(e);
        }
      }
    }
    return result;
  }

  /**
   * Makes the named binding of the definition a SOAP/JMS binding that carries the feature: the
   * SOAP binding's transport becomes SOAP/JMS and the binding's SOAP/JMS elements are replaced by
   * one element per set value of the feature. Does nothing when the binding is not defined.
   */
  public static void resetWSDLBinding(Definition def, QName bindingName,
      JMSTransportServiceFeature feature) {
    Binding binding = def.getBinding(bindingName);
    if (binding == null || feature == null) {
      return;
    }
    List<?> exts = binding.getExtensibilityElements();
    for (ExtensibilityElement old
        : getAllExtensibilityElementsByNameSpace(exts, JmsJrfUtil.SOAPJMS_NS)) {
      exts.remove(old);
    }
    for (Object o : exts) {
      if (o instanceof SOAPBinding) {
        ((SOAPBinding) o).setTransportURI(JmsJrfUtil.SOAPJMS_NS);
      } else if (o instanceof SOAP12Binding) {
        ((SOAP12Binding) o).setTransportURI(JmsJrfUtil.SOAPJMS_NS);
      }
    }
    Document doc;
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      doc = dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    for (Map.Entry<String, Object> e : JmsJrfUtil.toMap(feature).entrySet()) {
      String name = JmsJrfUtil.toSoapJmsName(e.getKey());
      if (e.getValue() == null || "runAsPrincipal".equals(name)
          || "activationConfig".equals(name) || "enableHttpWsdlAccess".equals(name)
          || "destinationName".equals(name)) {
        continue;
      }
      Element el = doc.createElementNS(JmsJrfUtil.SOAPJMS_NS, "soapjms:" + name);
      el.setTextContent(String.valueOf(e.getValue()));
      UnknownExtensibilityElement ext = new UnknownExtensibilityElement();
      ext.setElementType(new QName(JmsJrfUtil.SOAPJMS_NS, name));
      ext.setElement(el);
      binding.addExtensibilityElement(ext);
    }
  }
}
