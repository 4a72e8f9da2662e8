/*
 * Holds the oracle-webservices.xml settings of a deployment and ties them to the standard
 * descriptor model. On reading, the constructor takes the root element, records the schema
 * version, context root and databinding mode, and pushes each webservice-description element into
 * the matching WebService. On writing, toXML rebuilds the whole document from the WebService and
 * WebServiceEndpoint objects rather than from the stored DOM. The one exception is each port's
 * runtime element, which is copied from the endpoint's own descriptor element.
 */
package oracle.j2ee.ws.server.deployment;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * The proprietary web services descriptor (oracle-webservices.xml): the context root and the
 * per web service and per port component settings that are applied to the WebService and
 * WebServiceEndpoint objects of the standard descriptor. It is written back as XML from those
 * objects.
 */
public class OracleWebServicesXML extends DescriptorElement {
  public static final String ELEMENT_ROOT = "oracle-webservices";
  public static final String ELEMENT_CONTEXT_ROOT = "context-root";
  public static final String ATTR_MAJOR_VERSION = "schema-major-version";
  public static final String ATTR_MINOR_VERSION = "schema-minor-version";
  public static final String ATTR_DATABINDING = "databinding";

  /**
   * These defaults serve both a root element without version attributes and a descriptor with no
   * version read, so reading and writing agree on 10.0.
   */
  private static final String DEFAULT_MAJOR_VERSION = "10";
  private static final String DEFAULT_MINOR_VERSION = "0";

  private final WebServicesXML m_webServicesXML;
  /**
   * Kept so that apply() can walk the description elements; it is null for a descriptor built
   * empty.
   */
  private Element m_root;
  private String m_contextRoot;
  /**
   * Null unless the root read was an oracle-webservices element; toXML then writes the default
   * version.
   */
  private String m_schemaVersion;
  private String m_databindingMode;

  /** An empty proprietary descriptor for the standard descriptor. */
  public OracleWebServicesXML(WebServicesXML webServicesXML, J2EEMODE mode) {
    m_webServicesXML = webServicesXML;
    // setJ2EEMODE ignores null, so a null mode leaves the inherited J2EE14 default in place.
    setJ2EEMODE(mode);
  }

  /**
   * Reads the oracle-webservices root element and applies its settings to the web services of
   * the standard descriptor.
   */
  public OracleWebServicesXML(WebServicesXML webServicesXML, Element root, J2EEMODE mode, boolean ejb) {
    m_webServicesXML = webServicesXML;
    setJ2EEMODE(mode);
    m_root = root;
    if (root != null) {
      m_schemaVersion = extractVersionInfo(root);
      m_contextRoot = getChildText(root, ELEMENT_CONTEXT_ROOT);
      // getAttribute returns an empty string for a missing attribute, so this check keeps the mode
      // null instead of empty, and toXML then writes no databinding attribute.
      if (root.hasAttribute(ATTR_DATABINDING)) {
        m_databindingMode = root.getAttribute(ATTR_DATABINDING);
      }
      // This must run after the databinding mode is read, because apply passes that mode to every
      // web service it updates.
      apply();
    }
  }

  /**
   * Returns the schema version ("major.minor") of an oracle-webservices root element, or null
   * for any other element (such as a webservices root). Missing version attributes read as
   * 10.0.
   */
  public static String extractVersionInfo(Element root) {
    if (root == null || !ELEMENT_ROOT.equals(localName(root))) {
      return null;
    }
    // DOM getAttribute returns an empty string for an absent attribute, hence the length checks:
    // schema-major-version="11" alone gives "11.0".
    String major = root.getAttribute(ATTR_MAJOR_VERSION);
    String minor = root.getAttribute(ATTR_MINOR_VERSION);
    return (major.length() > 0 ? major : DEFAULT_MAJOR_VERSION) + "."
        + (minor.length() > 0 ? minor : DEFAULT_MINOR_VERSION);
  }

  /**
   * Applies each webservice-description element to the web service of the same name (compared
   * by local name when either side has no namespace); descriptions naming no known web service
   * are skipped.
   */
  void apply() {
    // There is nothing to apply for a descriptor built without a root or without a standard
    // descriptor.
    if (m_root == null || m_webServicesXML == null) {
      return;
    }
    for (Element desc : getChildElements(m_root, WebService.ELEMENT_WSDESC)) {
      // A missing name attribute reads as an empty string, which findWebService resolves only
      // through its single-service fallback.
      WebService ws = findWebService(desc.getAttribute("name"));
      if (ws != null) {
        ws.processOracleWebService(desc, m_databindingMode);
      }
    }
  }

  private WebService findWebService(String nameAttr) {
    // A name in "{ns}local" form keeps its namespace; a plain name gets the empty namespace, which
    // matches any namespace below.
    QName name = nameAttr.startsWith("{") ? QName.valueOf(nameAttr) : new QName("", nameAttr);
    List<WebService> services = m_webServicesXML.getWebServices();
    for (WebService ws : services) {
      QName n = ws.getName();
      if (n == null || !n.getLocalPart().equals(name.getLocalPart())) {
        continue;
      }
      // An empty namespace on either side acts as a wildcard: "Hello" matches a service named
      // {urn:x}Hello, but {urn:y}Hello does not match it. The first match in list order wins.
      if (n.getNamespaceURI().isEmpty() || name.getNamespaceURI().isEmpty()
          || n.getNamespaceURI().equals(name.getNamespaceURI())) {
        return ws;
      }
    }
    // An unnamed description applies only when there is exactly one web service; with two or more
    // services it is skipped.
    return services.size() == 1 && nameAttr.length() == 0 ? services.get(0) : null;
  }

  public String getSchemaVersion() {
    return m_schemaVersion;
  }

  public String getContextRoot() {
    return m_contextRoot;
  }

  public void setContextRoot(String contextRoot) {
    m_contextRoot = contextRoot;
  }

  /** The databinding mode ("jaxrpc" or "jaxws") the descriptor asks for, or null. */
  public String getDatabindingMode() {
    return m_databindingMode;
  }

  /**
   * Writes the descriptor as oracle-webservices.xml text from the current model. With
   * deploymentInfo, each port also carries its generated deployment data (tie class, service
   * QName, SOAP version); with operations, its operations section.
   */
  public String toXML(boolean deploymentInfo, boolean operations) {
    // The stored "major.minor" string is split at its first dot into the two attributes. "11.1"
    // gives 11 and 1; a version without a dot becomes the major version with minor 0.
    String version = m_schemaVersion != null ? m_schemaVersion : DEFAULT_MAJOR_VERSION + "." + DEFAULT_MINOR_VERSION;
    int dot = version.indexOf('.');
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<").append(ELEMENT_ROOT)
        .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
        .append(" ").append(ATTR_MAJOR_VERSION).append("=\"").append(encode(dot > 0 ? version.substring(0, dot) : version)).append('"')
        .append(" ").append(ATTR_MINOR_VERSION).append("=\"").append(encode(dot > 0 ? version.substring(dot + 1) : DEFAULT_MINOR_VERSION)).append('"');
    if (m_databindingMode != null) {
      sb.append(" ").append(ATTR_DATABINDING).append("=\"").append(encode(m_databindingMode)).append('"');
    }
    sb.append(">\n");
    if (m_contextRoot != null) {
      sb.append("  ").append(getXMLElement(ELEMENT_CONTEXT_ROOT, m_contextRoot)).append('\n');
    }
    if (m_webServicesXML != null) {
      for (WebService ws : m_webServicesXML.getWebServices()) {
        appendWebService(sb, ws, deploymentInfo, operations);
      }
    }
    sb.append("</").append(ELEMENT_ROOT).append(">\n");
    return sb.toString();
  }

  private void appendWebService(StringBuilder sb, WebService ws, boolean deploymentInfo, boolean operations) {
    // The name is written with QName.toString, so a namespaced name comes out as "{ns}local", the
    // form findWebService reads back.
    sb.append("  <").append(WebService.ELEMENT_WSDESC).append(" name=\"")
        .append(encode(ws.getName() == null ? "" : ws.getName().toString())).append("\">\n");
    sb.append("    ").append(getXMLElement("expose-wsdl", Boolean.toString(ws.isExposeWSDL()))).append('\n');
    sb.append("    ").append(getXMLElement("expose-testpage", Boolean.toString(ws.isExposeTestPage()))).append('\n');
    // MEX is written only when it is turned off, so an absent enable-mex element means enabled.
    if (!ws.isMexEnabled()) {
      sb.append("    ").append(getXMLElement("enable-mex", "false")).append('\n');
    }
    if (ws.getWSDLPublishURL() != null) {
      sb.append("    ").append(getXMLElement("wsdl-publish-location", ws.getWSDLPublishURL().toExternalForm())).append('\n');
    }
    // Ports follow the order of the port components. A component with no endpoint of the same name
    // is left out, and a null component name never matches.
    for (PortComponent pc : ws.getPortComponents()) {
      WebServiceEndpoint ep = null;
      for (WebServiceEndpoint e : ws.getEndpoints()) {
        if (pc.getName() != null && pc.getName().equals(e.getPortComponentName())) {
          ep = e;
          break;
        }
      }
      if (ep != null) {
        appendEndpoint(sb, ep, deploymentInfo, operations);
      }
    }
    sb.append("  </").append(WebService.ELEMENT_WSDESC).append(">\n");
  }

  /** The runtime element of the endpoint's descriptor entry as XML text, or null. */
  private static String getRuntimeXML(WebServiceEndpoint ep) {
    // Only the runtime child of the endpoint's original descriptor entry is copied; an endpoint
    // without one gets no runtime section.
    Element pc = ep.getDescriptorElement();
    Element runtime = pc != null ? getChildElement(pc, WebServiceEndpoint.ELEMENT_RUNTIME) : null;
    if (runtime == null) {
      return null;
    }
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // The XML declaration is left out so the text can be embedded inside the port-component
      // element.
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(runtime), new StreamResult(w));
      return w.toString();
    } catch (TransformerException e) {
      // A failed serialization drops only the runtime section, not the whole document.
      return null;
    }
  }

  private void appendEndpoint(StringBuilder sb, WebServiceEndpoint ep, boolean deploymentInfo, boolean operations) {
    String in = "      ";
    // Style, binding, enabled and schema validation are written only when they differ from the
    // unset or default value.
    sb.append("    <port-component name=\"").append(encode(ep.getPortComponentName())).append('"');
    if (ep.getStyle() != null && ep.getStyle().length() > 0) {
      sb.append(" style=\"").append(encode(ep.getStyle())).append('"');
    }
    if (ep.getBindingName() != null) {
      sb.append(" bindingQName=\"").append(encode(ep.getBindingName().toString())).append('"');
    }
    if (!ep.isEnabled()) {
      sb.append(" enabled=\"false\"");
    }
    if (ep.isSchemaValidateInput()) {
      sb.append(" schemaValidateInput=\"true\"");
    }
    sb.append(">\n");
    // The deployment block needs the deploymentInfo flag and at least one of its three values, so
    // an empty block is never written.
    if (deploymentInfo && (ep.getTieClassName() != null || ep.getServiceName() != null || ep.getSoapVersion() != null)) {
      sb.append(in).append("<").append(WebServiceEndpoint.ELEMENT_DEPLOYMENT).append(">\n");
      if (ep.getTieClassName() != null) {
        sb.append(in).append("  ").append(getXMLElement("tie-class-name", ep.getTieClassName())).append('\n');
      }
      if (ep.getServiceName() != null) {
        // The service QName is written as the namespaceURI and localpart attributes of an empty
        // element.
        sb.append(in).append("  ").append(getXMLElement("service-qname", new String[][] {
            {"namespaceURI", ep.getServiceName().getNamespaceURI()}, {"localpart", ep.getServiceName().getLocalPart()}}))
            .append('\n');
      }
      if (ep.getSoapVersion() != null) {
        sb.append(in).append("  ").append(getXMLElement("soap-version", ep.getSoapVersion())).append('\n');
      }
      sb.append(in).append("</").append(WebServiceEndpoint.ELEMENT_DEPLOYMENT).append(">\n");
    }
    // The endpoint URI is written only for EJB implementations, and only when it is set explicitly
    // rather than derived as a default.
    if (ep.implementedByEjbComponent() && ep.getEndpointAddressSubContextUriNoDefault() != null) {
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_ENDPOINT_URI, ep.getEndpointAddressSubContextUriNoDefault())).append('\n');
    }
    // The servlet implementation class is written only for endpoints that are not JSR-109
    // compliant.
    if (!ep.isJsr109Compliant() && ep.getServletImplClassName() != null) {
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_SEI_IMPL, ep.getServletImplClassName())).append('\n');
    }
    // The implementor type and its parameters are written only for web component endpoints, with
    // one param element per map entry in the map's iteration order.
    if (ep.getImplementorType() != null && ep.implementedByWebComponent()) {
      sb.append(in).append("<").append(WebServiceEndpoint.ELEMENT_IMPLEMENTOR).append(" type=\"")
          .append(encode(ep.getImplementorType())).append("\">\n");
      for (Map.Entry<String, String> p : ep.getImplementorParamMap().entrySet()) {
        sb.append(in).append("  <param name=\"").append(encode(p.getKey())).append("\">")
            .append(encode(p.getValue())).append("</param>\n");
      }
      sb.append(in).append("</").append(WebServiceEndpoint.ELEMENT_IMPLEMENTOR).append(">\n");
    }
    if (ep.isSingleThreaded()) {
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_SINGLE_THREADED, "true")).append('\n');
    }
    if (ep.getJndiDestinationName() != null || ep.getJndiConnectionFactoryName() != null) {
      // Written when either JNDI name is set; getXMLElement leaves out the attribute of whichever
      // name is null.
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_JMS_ADDRESS, new String[][] {
          {"jndiDestinationName", ep.getJndiDestinationName()},
          {"jndiConnectionFactoryName", ep.getJndiConnectionFactoryName()}})).append('\n');
    }
    for (Object c : ep.getWebServicesSecurityConstraints()) {
      sb.append(((WebServiceSecurityConstraint) c).toXML(in));
    }
    // A negative maximum request size is left out; zero and above are written.
    if (ep.getMaxRequestSize() >= 0) {
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_MAX_REQ_SIZE, Long.toString(ep.getMaxRequestSize()))).append('\n');
    }
    if (ep.getMtomSupported() != null) {
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_MTOM_SUPPORT, ep.getMtomSupported().toString())).append('\n');
    }
    if (ep.getLoggingLevel() != null) {
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_LOGGING_LEVEL, ep.getLoggingLevel().getName())).append('\n');
    }
    if (ep.getEndpointIdentifier() != null) {
      sb.append(in).append(getXMLElement(WebServiceEndpoint.ELEMENT_ENDPOINT_IDENTIFIER, ep.getEndpointIdentifier())).append('\n');
    }
    // The policy reference and WS-AT text is appended exactly as returned, so those methods supply
    // their own indentation and line ends. The UDDI part is added only when it has non-blank
    // content.
    sb.append(ep.getPolicyReferenceXML(in));
    sb.append(ep.getWSATConfigXML(in));
    sb.append(ep.getUddiPublicationXML(in).trim().isEmpty() ? "" : ep.getUddiPublicationXML(in));
    String jms = ep.getSOAPJMSEndpointAddressXML(in);
    if (jms != null) {
      sb.append(jms);
    }
    if (operations) {
      sb.append(ep.getOperationsXML(in));
    }
    // The runtime element comes last, trimmed and indented to the port's child level.
    String runtime = getRuntimeXML(ep);
    if (runtime != null) {
      sb.append(in).append(runtime.trim()).append('\n');
    }
    sb.append("    </port-component>\n");
  }
}
