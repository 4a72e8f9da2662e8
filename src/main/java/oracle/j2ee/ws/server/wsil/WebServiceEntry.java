package oracle.j2ee.ws.server.wsil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One entry of a WS-Inspection (WSIL) listing: either a service (an endpoint whose context is its
 * address, published with its WSDL location) or a link to a nested inspection document for an
 * application (the context is then the server address, or for an external link the full
 * location of the other document).
 */
public class WebServiceEntry {
  /** Namespace of WS-Inspection 1.0 documents. */
  public static final String WSIL_NS = "http://schemas.xmlsoap.org/ws/2001/10/inspection/";
  /** Namespace of WSDL, the referenced namespace of service descriptions. */
  public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

  private final String applicationName;
  private final String moduleName;
  private final String serviceName;
  private final String portName;
  private String context;
  private final boolean link;
  private final boolean externalLink;
  private final boolean directBinding;
  private final String annotation;
  private final boolean genDefaultComposites;

  /**
   * @param externalLink true when context is the full location of another inspection document
   */
  public WebServiceEntry(String applicationName, String moduleName, String serviceName, String portName,
                         String context, boolean link, boolean externalLink) {
    this(applicationName, moduleName, serviceName, portName, context, link, externalLink, false, false, null);
  }

  /** An entry with a free-text annotation (e.g. "Alternate: true") shown with the service. */
  public WebServiceEntry(String applicationName, String moduleName, String serviceName, String portName,
                         String context, boolean link, boolean externalLink, String annotation) {
    this(applicationName, moduleName, serviceName, portName, context, link, externalLink, false, false, annotation);
  }

  /** An entry of an SCA composite reached through the direct binding when directBinding. */
  public WebServiceEntry(String applicationName, String moduleName, String serviceName, String portName,
                         String context, boolean link, boolean externalLink, boolean directBinding) {
    this(applicationName, moduleName, serviceName, portName, context, link, externalLink, directBinding, false, null);
  }

  /** As above, also saying whether "[Default]" composite nodes are listed below the link. */
  public WebServiceEntry(String applicationName, String moduleName, String serviceName, String portName,
                         String context, boolean link, boolean externalLink, boolean directBinding,
                         boolean genDefaultComposites) {
    this(applicationName, moduleName, serviceName, portName, context, link, externalLink, directBinding,
         genDefaultComposites, null);
  }

  private WebServiceEntry(String applicationName, String moduleName, String serviceName, String portName,
                          String context, boolean link, boolean externalLink, boolean directBinding,
                          boolean genDefaultComposites, String annotation) {
    this.applicationName = applicationName;
    this.moduleName = moduleName;
    this.serviceName = serviceName;
    this.portName = portName;
    this.context = context;
    this.link = link;
    this.externalLink = externalLink;
    this.directBinding = directBinding;
    this.genDefaultComposites = genDefaultComposites;
    this.annotation = annotation;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getServiceName() {
    return serviceName;
  }

  public String getPortName() {
    return portName;
  }

  public String getContext() {
    return context;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public boolean isLink() {
    return link;
  }

  public boolean isDirectBinding() {
    return directBinding;
  }

  public boolean getGenDefaultComposites() {
    return genDefaultComposites;
  }

  /** Identifies the target of a link, so the same link is listed once per document. */
  public String getLinkKey() {
    return externalLink ? context : applicationName;
  }

  protected static String encodeSegment(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  /**
   * The location of the nested inspection document of a link entry: the context itself for an
   * external link, otherwise {context}/inspection.wsil/{application}[/directBinding].
   */
  public String getLinkLocation() {
    if (externalLink) {
      return context;
    }
    StringBuilder sb = new StringBuilder(context == null ? "" : context).append("/inspection.wsil/")
        .append(encodeSegment(applicationName));
    if (directBinding) {
      sb.append("/directBinding");
    }
    return sb.toString();
  }

  /** The WSDL location of a service entry: the endpoint address with "?wsdl". */
  public String getWsdlLocation() {
    return context + "?wsdl";
  }

  /** The name of a service entry as listed: "service/port" or the parts present. */
  public String getDisplayName() {
    if (serviceName != null && portName != null) {
      return serviceName + "/" + portName;
    }
    return serviceName != null ? serviceName : (portName != null ? portName : applicationName);
  }

  private static Document newDocument() {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The WSIL link element of a link entry:
   * {@code <link referencedNamespace="...inspection/" location="..."/>}.
   */
  public Element createLink() {
    Element e = newDocument().createElementNS(WSIL_NS, "link");
    e.setAttribute("referencedNamespace", WSIL_NS);
    e.setAttribute("location", getLinkLocation());
    Element abstr = e.getOwnerDocument().createElementNS(WSIL_NS, "abstract");
    abstr.setTextContent(applicationName);
    e.appendChild(abstr);
    return e;
  }

  /**
   * The WSIL service element of a service entry, with its name, an abstract naming the
   * application and module, and the WSDL description.
   */
  public Element createService() {
    Document doc = newDocument();
    Element service = doc.createElementNS(WSIL_NS, "service");
    Element abstr = doc.createElementNS(WSIL_NS, "abstract");
    StringBuilder text = new StringBuilder();
    if (applicationName != null) {
      text.append("Application: ").append(applicationName);
    }
    if (moduleName != null) {
      text.append(text.length() > 0 ? ", " : "").append("Module: ").append(moduleName);
    }
    if (annotation != null) {
      text.append(text.length() > 0 ? ", " : "").append(annotation);
    }
    abstr.setTextContent(text.toString());
    service.appendChild(abstr);
    Element name = doc.createElementNS(WSIL_NS, "name");
    name.setTextContent(getDisplayName());
    service.appendChild(name);
    Element description = doc.createElementNS(WSIL_NS, "description");
    description.setAttribute("referencedNamespace", WSDL_NS);
    description.setAttribute("location", getWsdlLocation());
    service.appendChild(description);
    return service;
  }

  static String escapeHtml(String s) {
    if (s == null) {
      return "";
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * One HTML line for the entry: a link to the nested document, or the service name linked to its
   * WSDL.
   */
  public String toHtml() {
    if (link) {
      return "<a href=\"" + escapeHtml(getLinkLocation()) + "\">" + escapeHtml(getDisplayName()) + "</a><br>\n";
    }
    return escapeHtml(getDisplayName()) + (annotation != null ? " (" + escapeHtml(annotation) + ")" : "")
        + ": <a href=\"" + escapeHtml(getWsdlLocation()) + "\">" + escapeHtml(getWsdlLocation()) + "</a><br>\n";
  }
}
