package oracle.j2ee.ws.server.deployment;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The standard web services descriptor (webservices.xml): the list of webservice-description
 * entries, each read into a WebService. It can also be built up in memory and written back as
 * XML.
 */
public class WebServicesXML extends DescriptorElement {
  private final List<WebService> m_webServices = new ArrayList<>();
  private WebServicesDescriptor m_descriptor;

  /** An empty descriptor for the given J2EE mode. */
  public WebServicesXML(J2EEMODE mode) {
    setJ2EEMODE(mode);
  }

  /** An empty descriptor owned by the given runtime descriptor. */
  public WebServicesXML(WebServicesDescriptor descriptor) {
    m_descriptor = descriptor;
  }

  /**
   * Reads a parsed webservices.xml document.
   */
  public WebServicesXML(Document document) throws Exception {
    Element root = document.getDocumentElement();
    if (root == null || !"webservices".equals(localName(root))) {
      throw new IllegalArgumentException("The web services descriptor must have a \"webservices\" root element.");
    }
    mode = NS_JAVAEE.equals(root.getNamespaceURI()) || root.getAttribute("version").startsWith("1.2")
        || root.getAttribute("version").startsWith("1.3") ? J2EEMODE.JAVAEE5 : J2EEMODE.J2EE14;
    for (Element desc : getChildElements(root, WebService.ELEMENT_WSDESC)) {
      m_webServices.add(new WebService(this, desc));
    }
  }

  public void setWebServicesDescriptor(WebServicesDescriptor descriptor) {
    m_descriptor = descriptor;
  }

  public WebServicesDescriptor getWebServicesDescriptor() {
    return m_descriptor;
  }

  /** The live list of web services, in descriptor order. */
  public List<WebService> getWebServices() {
    return m_webServices;
  }

  /** Adds a web service and makes this descriptor its parent. */
  public void addWebService(WebService ws) {
    ws.setParent(this);
    m_webServices.add(ws);
  }

  /**
   * Adds a new webservice-description with the given name, WSDL file and mapping file and
   * returns it. A description of the same name must not exist yet.
   */
  public WebService addWebServiceDescription(QName name, String wsdlFile, String mappingFile) {
    for (WebService ws : m_webServices) {
      if (name != null && name.equals(ws.getName())) {
        throw new IllegalArgumentException("There already exists a web service description named \"" + name + "\".");
      }
    }
    WebService ws = new WebService(name, wsdlFile, mappingFile);
    ws.setJ2EEMODE(mode);
    addWebService(ws);
    return ws;
  }

  /**
   * The web services having a port component for the given WSDL service and port.
   */
  public List<WebService> findWebServices(QName wsdlService, QName wsdlPort) {
    List<WebService> result = new ArrayList<>();
    for (WebService ws : m_webServices) {
      if (!ws.getPortComponents(wsdlService, wsdlPort).isEmpty()) {
        result.add(ws);
      }
    }
    return result;
  }

  /** The name of the port component linked to the servlet, or null. */
  public String getPortComponentNameByServletLink(String servletLink) {
    for (WebService ws : m_webServices) {
      String name = ws.getPortComponentNameByServletLink(servletLink);
      if (name != null) {
        return name;
      }
    }
    return null;
  }

  /**
   * Writes the descriptor as webservices.xml text.
   */
  public String toXML() {
    boolean ee5 = mode == J2EEMODE.JAVAEE5;
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<webservices xmlns=\"").append(getModeNamespace())
        .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"")
        .append(ee5 ? "1.2" : "1.1").append("\">\n");
    for (WebService ws : m_webServices) {
      sb.append("  <").append(WebService.ELEMENT_WSDESC).append(">\n");
      QName name = ws.getName();
      sb.append("    ").append(getXMLElement(WebService.ELEMENT_DESCNAME, name == null ? null : name.toString())).append('\n');
      if (ws.getWSDLFileURI() != null) {
        sb.append("    ").append(getXMLElement(WebService.ELEMENT_WSDLFILE, ws.getWSDLFileURI())).append('\n');
      }
      if (ws.getMappingFileURI() != null) {
        sb.append("    ").append(getXMLElement(WebService.ELEMENT_MAPPING, ws.getMappingFileURI())).append('\n');
      }
      for (PortComponent pc : ws.getPortComponents()) {
        sb.append(pc.toXML("    "));
      }
      sb.append("  </").append(WebService.ELEMENT_WSDESC).append(">\n");
    }
    sb.append("</webservices>\n");
    return sb.toString();
  }
}
