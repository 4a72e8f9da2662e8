/*
 * Models one port component of webservices.xml. The DOM constructor reads the name, the WSDL
 * service and port QNames, MTOM, binding, interface, implementation link and handlers, and toXML
 * writes them back in that element order. The J2EE mode inherited from DescriptorElement is taken
 * from the element's namespace, and it decides whether handlers are nested in handler-chains and
 * whether enable-mtom and protocol-binding are written at all. Handlers keep the order they were
 * read in, and each one read from a Java EE 5 chain carries its chain's HandlerChainInfo, which
 * toXML uses to rebuild the chain groups.
 */
package oracle.j2ee.ws.server.deployment;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.handlers.HandlerChainInfo;
import oracle.j2ee.ws.common.transaction.WSATConfig;

import org.w3c.dom.Element;

/**
 * A port-component of webservices.xml: the name, WSDL service and port, service endpoint
 * interface, protocol binding, MTOM flag, link to the implementing servlet or EJB, and handlers
 * of one endpoint.
 */
public class PortComponent extends DescriptorElement {

  /**
   * The service-impl-bean of a port component: a servlet-link or an ejb-link and its value.
   */
  public static class Link {
    /**
     * Defaults to false, so a Link made with the no-argument constructor is a servlet link with a
     * null value.
     */
    private boolean ejb;
    private String value;

    public Link() {
    }

    private Link(boolean ejb, String value) {
      this.ejb = ejb;
      this.value = value;
    }

    public static Link createEJBLink(String value) {
      return new Link(true, value);
    }

    public static Link createServletLink(String value) {
      return new Link(false, value);
    }

    public void setEJBLink() {
      ejb = true;
    }

    public void setServletLink() {
      ejb = false;
    }

    public boolean isEJBLink() {
      return ejb;
    }

    public boolean isServletLink() {
      // Is the negation of isEJBLink, so every link is exactly one of the two kinds.
      return !ejb;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }

  private WebService m_webService;
  private String m_name;
  private QName m_wsdlService;
  private QName m_wsdlPort;
  private String m_sei;
  private String m_protocolBinding;
  private Boolean m_enableMTOM;
  /**
   * Starts as an empty servlet link, so getLink is not null after the no-argument constructor;
   * toXML writes no service-impl-bean while its value is null.
   */
  private Link m_link = new Link();
  private String m_ejbImplClassName;
  private WSATConfig m_wsatConfig;
  private final List<Handler> m_handlers = new ArrayList<>();
  /**
   * Set only by addHandlers and kept apart from m_handlers; toXML does not write it.
   */
  private oracle.j2ee.ws.common.processor.config.HandlerChainInfo m_configuredHandlerChain;

  public PortComponent() {
  }

  public PortComponent(WebService webService, String name, QName wsdlPort, String interfaceName) {
    super(webService);
    m_webService = webService;
    m_name = name;
    m_wsdlPort = wsdlPort;
    m_sei = interfaceName;
  }

  /**
   * Reads a port-component element of webservices.xml.
   */
  public PortComponent(WebService webService, Element portComponent) {
    super(webService);
    m_webService = webService;
    // An element in neither namespace leaves the mode as it was, and toXML only writes enable-mtom
    // and protocol-binding in Java EE 5 mode.
    if (NS_JAVAEE.equals(portComponent.getNamespaceURI())) {
      mode = J2EEMODE.JAVAEE5;
    } else if (NS_J2EE.equals(portComponent.getNamespaceURI())) {
      mode = J2EEMODE.J2EE14;
    }
    m_name = getChildText(portComponent, "port-component-name");
    // Empty text is rejected just as a missing element is.
    if (m_name == null || m_name.length() == 0) {
      throw new IllegalArgumentException("Missing required \"port-component-name\" child element of \"port-component\".");
    }
    Element service = getChildElement(portComponent, "wsdl-service");
    if (service != null) {
      // The text is resolved as a QName against the wsdl-service element itself.
      m_wsdlService = resolveQName(service, service.getTextContent());
    }
    Element port = getChildElement(portComponent, "wsdl-port");
    if (port != null) {
      m_wsdlPort = resolveQName(port, port.getTextContent());
    }
    String mtom = getChildText(portComponent, "enable-mtom");
    if (mtom != null) {
      // Only "true" or "yes" in any case give TRUE, so "1" gives FALSE; with no element the value
      // stays null and toXML omits it.
      m_enableMTOM = Boolean.valueOf("true".equalsIgnoreCase(mtom) || "yes".equalsIgnoreCase(mtom));
    }
    m_protocolBinding = getChildText(portComponent, "protocol-binding");
    m_sei = getChildText(portComponent, "service-endpoint-interface");
    Element impl = getChildElement(portComponent, "service-impl-bean");
    if (impl != null) {
      String ejbLink = getChildText(impl, "ejb-link");
      // When both links are present, ejb-link wins; with neither, a servlet link is still made
      // from whatever servlet-link text is found.
      if (ejbLink != null) {
        m_link = Link.createEJBLink(ejbLink);
      } else {
        m_link = Link.createServletLink(getChildText(impl, "servlet-link"));
      }
    }
    // J2EE 1.4 handlers are direct children; Java EE 5 handlers sit in handler-chains.
    for (Element h : getChildElements(portComponent, Handler.ELEMENT_HANDLER)) {
      // Handlers written directly under port-component get no chain info.
      m_handlers.add(new Handler(h));
    }
    Element chains = getChildElement(portComponent, Handler.ELEMENT_HANDLERCHAINS);
    if (chains != null) {
      for (Element chain : getChildElements(chains, Handler.ELEMENT_HANDLERCHAIN)) {
        // One info object is shared by all handlers of the chain, and toXML finds chain boundaries
        // by comparing these objects by identity.
        HandlerChainInfo info = createHandlerChainInfo(chain);
        for (Element h : getChildElements(chain, Handler.ELEMENT_HANDLER)) {
          m_handlers.add(new Handler(h, info));
        }
      }
    }
  }

  /** Reads the service/port name pattern and protocol bindings that select a handler chain. */
  private static HandlerChainInfo createHandlerChainInfo(Element chain) {
    HandlerChainInfo info = new HandlerChainInfo();
    Element service = getChildElement(chain, Handler.SERVICE_NAME_PATTERN);
    Element port = getChildElement(chain, Handler.PORT_NAME_PATTERN);
    String bindings = getChildText(chain, Handler.PROTOCOL_BINDINGS);
    // Priority is port, then service, then protocol bindings, then all; a chain naming both a port
    // and a service pattern keeps only the port pattern.
    if (port != null) {
      info.setSearchTarget(HandlerChainInfo.TARGET.PORT);
      info.setSearchPattern(resolveQName(port, port.getTextContent()));
    } else if (service != null) {
      info.setSearchTarget(HandlerChainInfo.TARGET.SERVICE);
      info.setSearchPattern(resolveQName(service, service.getTextContent()));
    } else if (bindings != null) {
      info.setSearchTarget(HandlerChainInfo.TARGET.PROTOCOL);
      // The bindings are kept as the raw element text.
      info.setBindingIDList(bindings);
    } else {
      info.setSearchTarget(HandlerChainInfo.TARGET.ALL);
    }
    return info;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  public WebService getWebService() {
    return m_webService;
  }

  public void setWebService(WebService webService) {
    m_webService = webService;
  }

  public QName getWsdlService() {
    return m_wsdlService;
  }

  public void setWsdlService(QName wsdlService) {
    m_wsdlService = wsdlService;
  }

  public QName getWsdlPort() {
    return m_wsdlPort;
  }

  public void setWsdlPort(QName wsdlPort) {
    m_wsdlPort = wsdlPort;
  }

  public String getSei() {
    return m_sei;
  }

  public void setSei(String sei) {
    m_sei = sei;
  }

  public String getProtocolBinding() {
    return m_protocolBinding;
  }

  public void setProtocolBinding(String protocolBinding) {
    m_protocolBinding = protocolBinding;
  }

  /** The enable-mtom setting, or null when the descriptor does not set it. */
  public Boolean isEnableMTOM() {
    return m_enableMTOM;
  }

  public void setEnableMTOM(Boolean enableMTOM) {
    m_enableMTOM = enableMTOM;
  }

  public Link getLink() {
    return m_link;
  }

  public void setLink(Link link) {
    m_link = link;
  }

  /**
   * The EJB name of an ejb-link (the part before '#' of "ejbName#portComponentName"), or null
   * when the component is implemented by a servlet.
   */
  public String getEJBLink() {
    // Returns null for a missing link, a servlet link or a link without a value.
    if (m_link == null || !m_link.isEJBLink() || m_link.getValue() == null) {
      return null;
    }
    String v = m_link.getValue();
    int hash = v.indexOf('#');
    // For example, "OrderBean#OrderPort" gives "OrderBean", and "OrderBean" with no '#' is
    // returned whole.
    return hash >= 0 ? v.substring(0, hash) : v;
  }

  public String getEJBImplClassName() {
    return m_ejbImplClassName;
  }

  public void setEJBImplClassName(String ejbImplClassName) {
    m_ejbImplClassName = ejbImplClassName;
  }

  public WSATConfig getWSATConfig() {
    return m_wsatConfig;
  }

  public void setWSATConfig(WSATConfig wsatConfig) {
    m_wsatConfig = wsatConfig;
  }

  public boolean isJavaEE5() {
    return mode == J2EEMODE.JAVAEE5;
  }

  /** The live list of handlers, in chain order. */
  public List<Handler> getHandlers() {
    // Changes to the returned list change what toXML writes.
    return m_handlers;
  }

  public void addHandler(Handler handler) {
    m_handlers.add(handler);
  }

  public void removeHandler(Handler handler) {
    m_handlers.remove(handler);
  }

  /**
   * Records a handler chain configured for this component from a tool model; null is ignored.
   */
  public void addHandlers(oracle.j2ee.ws.common.processor.config.HandlerChainInfo handlers) {
    if (handlers != null) {
      m_configuredHandlerChain = handlers;
    }
  }

  private static String qnameText(QName q, String prefix) {
    // A null or empty namespace gives the bare local part; otherwise the result is prefix:local,
    // e.g. "wsdlport:MyPort".
    return q.getNamespaceURI() == null || q.getNamespaceURI().isEmpty()
        ? q.getLocalPart() : prefix + ":" + q.getLocalPart();
  }

  /** Appends an element holding a QName, its namespace declared under the given prefix. */
  private static void appendQNameElement(StringBuilder sb, String indent, String name, QName q, String prefix) {
    sb.append(indent).append('<').append(name);
    // QName never holds a null namespace, so this check agrees with qnameText on when a prefix is
    // used.
    if (!q.getNamespaceURI().isEmpty()) {
      // Each element declares its own prefix, so reusing the same prefix in sibling elements
      // cannot clash.
      sb.append(" xmlns:").append(prefix).append("=\"").append(encode(q.getNamespaceURI())).append('"');
    }
    sb.append('>').append(encode(qnameText(q, prefix))).append("</").append(name).append(">\n");
  }

  /**
   * Writes this component as a webservices.xml port-component element.
   */
  public String toXML(String indent) {
    // Child elements sit two spaces deeper than the port-component tag.
    String in = indent + "  ";
    StringBuilder sb = new StringBuilder();
    sb.append(indent).append("<port-component>\n");
    sb.append(in).append(getXMLElement("port-component-name", m_name)).append('\n');
    if (m_wsdlService != null) {
      appendQNameElement(sb, in, "wsdl-service", m_wsdlService, "wsdlsvc");
    }
    if (m_wsdlPort != null) {
      appendQNameElement(sb, in, "wsdl-port", m_wsdlPort, "wsdlport");
    }
    // In J2EE 1.4 mode, enable-mtom and protocol-binding are dropped even when they are set.
    if (m_enableMTOM != null && isJavaEE5()) {
      sb.append(in).append(getXMLElement("enable-mtom", m_enableMTOM.toString())).append('\n');
    }
    if (m_protocolBinding != null && isJavaEE5()) {
      sb.append(in).append(getXMLElement("protocol-binding", m_protocolBinding)).append('\n');
    }
    if (m_sei != null) {
      sb.append(in).append(getXMLElement("service-endpoint-interface", m_sei)).append('\n');
    }
    if (m_link != null && m_link.getValue() != null) {
      sb.append(in).append("<service-impl-bean>\n");
      sb.append(in).append("  ").append(getXMLElement(m_link.isEJBLink() ? "ejb-link" : "servlet-link", m_link.getValue()))
          .append('\n');
      sb.append(in).append("</service-impl-bean>\n");
    }
    if (!m_handlers.isEmpty()) {
      // Handler indent: in J2EE 1.4 mode handlers sit at child level; in Java EE 5 mode they are
      // four spaces deeper, inside handler-chains and handler-chain.
      String hin = in;
      if (isJavaEE5()) {
        sb.append(in).append("<handler-chains>\n");
        hin = in + "    ";
      }
      HandlerChainInfo chain = null;
      boolean open = false;
      for (Handler h : m_handlers) {
        // Java EE 5: one handler-chain, led by its selector, per run of handlers read from one chain
        if (isJavaEE5() && (!open || h.getHandlerChainInfo() != chain)) {
          if (open) {
            sb.append(in).append("  </handler-chain>\n");
          }
          sb.append(in).append("  <handler-chain>\n");
          open = true;
          chain = h.getHandlerChainInfo();
          // Mirrors the priority of createHandlerChainInfo; a chain with target ALL or no info
          // gets no selector element.
          if (chain != null && chain.getSearchTarget() == HandlerChainInfo.TARGET.PROTOCOL && chain.getBindingIDList() != null) {
            sb.append(hin).append(getXMLElement(Handler.PROTOCOL_BINDINGS, chain.getBindingIDList())).append('\n');
          } else if (chain != null && chain.getSearchPattern() != null
              && (chain.getSearchTarget() == HandlerChainInfo.TARGET.SERVICE || chain.getSearchTarget() == HandlerChainInfo.TARGET.PORT)) {
            String name = chain.getSearchTarget() == HandlerChainInfo.TARGET.PORT ? Handler.PORT_NAME_PATTERN : Handler.SERVICE_NAME_PATTERN;
            appendQNameElement(sb, hin, name, chain.getSearchPattern(), "hcns");
          }
        }
        sb.append(hin).append("<handler>\n");
        sb.append(hin).append("  ").append(getXMLElement(Handler.ELEMENT_HANDLERNAME, h.getName())).append('\n');
        sb.append(hin).append("  ").append(getXMLElement(Handler.ELEMENT_HANDLERCLASS, h.getClassName())).append('\n');
        if (h.getInitParams() != null) {
          for (Object o : h.getInitParams().entrySet()) {
            // Keys and values go through String.valueOf, and a null value is passed on to
            // getXMLElement as null.
            java.util.Map.Entry<?, ?> e = (java.util.Map.Entry<?, ?>) o;
            sb.append(hin).append("  <init-param>")
                .append(getXMLElement(Handler.ELEMENT_PARAMNAME, String.valueOf(e.getKey())))
                .append(getXMLElement(Handler.ELEMENT_PARAMVALUE, e.getValue() == null ? null : String.valueOf(e.getValue())))
                .append("</init-param>\n");
          }
        }
        if (h.getSoapHeaders() != null) {
          for (QName header : h.getSoapHeaders()) {
            // Each header declares the prefix hdr for its own namespace, so headers from different
            // namespaces can sit in one handler.
            sb.append(hin).append("  <soap-header xmlns:hdr=\"").append(encode(header.getNamespaceURI())).append("\">hdr:")
                .append(encode(header.getLocalPart())).append("</soap-header>\n");
          }
        }
        if (h.getSoapRoles() != null) {
          for (String role : h.getSoapRoles()) {
            sb.append(hin).append("  ").append(getXMLElement(Handler.ELEMENT_SOAPROLE, role)).append('\n');
          }
        }
        sb.append(hin).append("</handler>\n");
      }
      // Because m_handlers is not empty here, at least one handler-chain was opened, so this close
      // always has a matching open tag.
      if (isJavaEE5()) {
        sb.append(in).append("  </handler-chain>\n").append(in).append("</handler-chains>\n");
      }
    }
    sb.append(indent).append("</port-component>\n");
    return sb.toString();
  }
}
