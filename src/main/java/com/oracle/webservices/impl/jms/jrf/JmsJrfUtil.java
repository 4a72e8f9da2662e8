package com.oracle.webservices.impl.jms.jrf;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the SOAP over JMS transport feature from the oracle-webservices.xml
 * soapjms-service-endpoint-address element or from the SOAP/JMS elements of a WSDL binding, and
 * writes it back as that descriptor element.
 */
public final class JmsJrfUtil {

  /** Namespace of the W3C SOAP/JMS binding elements. */
  public static final String SOAPJMS_NS = "http://www.w3.org/2010/soapjms/";

  private JmsJrfUtil() {
  }

  /**
   * Reads the children of a soapjms-service-endpoint-address element, each named after a feature
   * setting (destination-name, jndi-connection-factory-name, time-to-live, ...).
   */
  public static JMSTransportServiceFeature createJMSTransportServiceFeature(Element element) {
    JMSTransportServiceFeature.Builder b = JMSTransportServiceFeature.builder();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        set(b, name, n.getTextContent().trim());
      }
    }
    return b.build();
  }

  /**
   * Reads the SOAP/JMS elements of a WSDL binding (soapjms:jndiConnectionFactoryName,
   * soapjms:timeToLive, ...). Returns null when there are none.
   */
  public static JMSTransportServiceFeature createJMSTransportServiceFeature(
      Collection<ExtensibilityElement> soapJmsExts) {
    if (soapJmsExts == null || soapJmsExts.isEmpty()) {
      return null;
    }
    JMSTransportServiceFeature.Builder b = JMSTransportServiceFeature.builder();
    for (ExtensibilityElement ext : soapJmsExts) {
      String value = ext instanceof UnknownExtensibilityElement
          ? ((UnknownExtensibilityElement) ext).getElement().getTextContent().trim() : null;
      if (value != null) {
        set(b, toDescriptorName(ext.getElementType().getLocalPart()), value);
      }
    }
    return b.build();
  }

  /** Returns a builder holding every setting of the feature. */
  public static JMSTransportServiceFeature.Builder cloneToBuilder(JMSTransportServiceFeature f) {
    return JMSTransportServiceFeature.builder()
        .enabled(f.isEnabled())
        .destinationName(f.getDestinationName())
        .destinationType(f.getDestinationType())
        .jndiConnectionFactoryName(f.getJndiConnectionFactoryName())
        .jndiInitialContextFactory(f.getJndiInitialContextFactory())
        .jndiURL(f.getJndiURL())
        .targetService(f.getTargetService())
        .replyToName(f.getReplyToName())
        .deliveryMode(f.getDeliveryMode())
        .timeToLive(f.getTimeToLive())
        .priority(f.getPriority())
        .messageType(f.getMessageType())
        .runAsPrincipal(f.getRunAsPrincipal())
        .activationConfig(f.getActivationConfig())
        .enableHttpWsdlAccess(f.isEnableHttpWsdlAccess());
  }

  /**
   * Writes the feature as a soapjms-service-endpoint-address element, one child per set value,
   * each line starting with the indentation. Returns the empty string for a null feature.
   */
  public static String getSOAPJMSEndpointAddressXML(JMSTransportServiceFeature f,
      String indentation) {
    if (f == null) {
      return "";
    }
    String in = indentation == null ? "" : indentation;
    StringBuilder sb = new StringBuilder();
    sb.append(in).append("<soapjms-service-endpoint-address>\n");
    for (Map.Entry<String, Object> e : toMap(f).entrySet()) {
      if (e.getValue() != null) {
        sb.append(in).append("  <").append(e.getKey()).append('>')
            .append(escape(String.valueOf(e.getValue())))
            .append("</").append(e.getKey()).append(">\n");
      }
    }
    sb.append(in).append("</soapjms-service-endpoint-address>\n");
    return sb.toString();
  }

  /** Returns the settings of the feature by descriptor element name, in a fixed order. */
  static Map<String, Object> toMap(JMSTransportServiceFeature f) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    m.put("destination-name", f.getDestinationName());
    m.put("destination-type", f.getDestinationType());
    m.put("jndi-connection-factory-name", f.getJndiConnectionFactoryName());
    m.put("jndi-initial-context-factory", f.getJndiInitialContextFactory());
    m.put("jndi-url", f.getJndiURL());
    m.put("target-service", f.getTargetService());
    m.put("reply-to-name", f.getReplyToName());
    m.put("delivery-mode", f.getDeliveryMode());
    m.put("time-to-live", f.getTimeToLive());
    m.put("priority", f.getPriority());
    m.put("message-type", f.getMessageType());
    m.put("run-as-principal", f.getRunAsPrincipal());
    m.put("activation-config", f.getActivationConfig());
    m.put("enable-http-wsdl-access", f.isEnableHttpWsdlAccess());
    return m;
  }

  /** Turns a SOAP/JMS name such as jndiConnectionFactoryName into jndi-connection-factory-name. */
  static String toDescriptorName(String camel) {
    StringBuilder sb = new StringBuilder();
    for (char c : camel.toCharArray()) {
      if (Character.isUpperCase(c)) {
        sb.append('-').append(Character.toLowerCase(c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString().replace("jndi-u-r-l", "jndi-url");
  }

  /** Turns a descriptor name such as jndi-url into its SOAP/JMS name, such as jndiURL. */
  static String toSoapJmsName(String descriptorName) {
    if ("jndi-url".equals(descriptorName)) {
      return "jndiURL";
    }
    StringBuilder sb = new StringBuilder();
    boolean upper = false;
    for (char c : descriptorName.toCharArray()) {
      if (c == '-') {
        upper = true;
      } else {
        sb.append(upper ? Character.toUpperCase(c) : c);
        upper = false;
      }
    }
    return sb.toString();
  }

  private static void set(JMSTransportServiceFeature.Builder b, String name, String v) {
    switch (name) {
      case "destination-name": b.destinationName(v); break;
      case "destination-type": b.destinationType(v); break;
      case "jndi-connection-factory-name": b.jndiConnectionFactoryName(v); break;
      case "jndi-initial-context-factory": b.jndiInitialContextFactory(v); break;
      case "jndi-url": b.jndiURL(v); break;
      case "target-service": b.targetService(v); break;
      case "reply-to-name": b.replyToName(v); break;
      case "delivery-mode": b.deliveryMode(v); break;
      case "time-to-live": b.timeToLive(Long.parseLong(v)); break;
      case "priority": b.priority(Integer.parseInt(v)); break;
      case "message-type": b.messageType(v); break;
      case "run-as-principal": b.runAsPrincipal(v); break;
      case "activation-config": b.activationConfig(v); break;
      case "enable-http-wsdl-access": b.enableHttpWsdlAccess(Boolean.parseBoolean(v)); break;
      default: break;
    }
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
