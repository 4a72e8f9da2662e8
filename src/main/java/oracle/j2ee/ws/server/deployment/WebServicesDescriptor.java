package oracle.j2ee.ws.server.deployment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.fabric.util.XMLUtil;
import oracle.webservices.WebServicesDescriptorInfo;

import org.w3c.dom.Document;

/**
 * The runtime model of a module's web services: the standard descriptor (webservices.xml) and
 * the proprietary one (oracle-webservices.xml) read together, giving the web services, their
 * endpoints and module-wide settings such as the context root. It also writes the descriptors
 * (and the descriptors of the message-driven beans the endpoints need) back out.
 */
public class WebServicesDescriptor implements WebServicesDescriptorInfo {
  private final WebServicesXML m_standard;
  private final OracleWebServicesXML m_proprietary;
  private boolean m_ejbWebService;
  private boolean m_jaxwsRuntime;
  private String m_deploymentSubname;
  private final Map<String, Object> m_attributes = new HashMap<>();
  private String m_asyncMDBFileName;
  private String m_soapJmsMDBFileName;

  /**
   * Reads webservices.xml and, when given, oracle-webservices.xml from the streams (which are
   * not closed). The standard descriptor is required.
   */
  public WebServicesDescriptor(InputStream webservicesXML, InputStream oracleWebservicesXML) throws Exception {
    if (webservicesXML == null) {
      throw new IllegalArgumentException("The web services deployment descriptor (webservices.xml) is missing");
    }
    Document standard = XMLUtil.parseDocument(webservicesXML, WebServicesDeploymentUtil.getEntityResolver());
    m_standard = new WebServicesXML(standard);
    if (oracleWebservicesXML != null) {
      Document proprietary = XMLUtil.parseDocument(oracleWebservicesXML, WebServicesDeploymentUtil.getEntityResolver());
      m_proprietary = new OracleWebServicesXML(m_standard, proprietary.getDocumentElement(), m_standard.getJ2EEMode(), false);
    } else {
      m_proprietary = new OracleWebServicesXML(m_standard, m_standard.getJ2EEMode());
    }
    m_standard.setWebServicesDescriptor(this);
  }

  public WebServicesDescriptor(OracleWebServicesXML proprietary, WebServicesXML standard) {
    m_standard = standard != null ? standard : new WebServicesXML(DescriptorElement.J2EEMODE.J2EE14);
    m_proprietary = proprietary != null ? proprietary : new OracleWebServicesXML(m_standard, m_standard.getJ2EEMode());
    m_standard.setWebServicesDescriptor(this);
  }

  public OracleWebServicesXML getProprietaryDescriptor() {
    return m_proprietary;
  }

  /** The live list of web services, in descriptor order. */
  public List<WebService> getWebServices() {
    return m_standard.getWebServices();
  }

  public void addWebService(WebService ws) {
    m_standard.addWebService(ws);
  }

  /** The web service with the given name, or null. */
  public WebService getWebService(QName name) {
    for (WebService ws : getWebServices()) {
      if (name != null && name.equals(ws.getName())) {
        return ws;
      }
    }
    return null;
  }

  /**
   * The web service with a port component linked to the given servlet or EJB name, or null.
   */
  public WebService findWebService(String linkName) {
    if (linkName == null) {
      return null;
    }
    for (WebService ws : getWebServices()) {
      if (ws.getPortComponentByLinkName(linkName) != null) {
        return ws;
      }
    }
    return null;
  }

  /**
   * The endpoint implemented by the servlet of that name (or, failing that, by the EJB of that
   * name); with a null name, the only endpoint of a descriptor that has exactly one. Returns
   * null when none matches.
   */
  public WebServiceEndpoint getWebServiceEndpoint(String servletName) {
    WebServiceEndpoint only = null;
    WebServiceEndpoint byEjb = null;
    int count = 0;
    for (WebService ws : getWebServices()) {
      for (WebServiceEndpoint ep : ws.getEndpoints()) {
        count++;
        only = ep;
        if (servletName == null) {
          continue;
        }
        if (ep.implementedByEjbComponent()) {
          if (byEjb == null && servletName.equals(ep.getEjbLink())) {
            byEjb = ep;
          }
        } else if (servletName.equals(ep.getLinkName())) {
          return ep;
        }
      }
    }
    if (servletName == null) {
      return count == 1 ? only : null;
    }
    return byEjb;
  }

  public String getContextRoot() {
    return m_proprietary.getContextRoot();
  }

  public void setContextRoot(String contextRoot) {
    m_proprietary.setContextRoot(contextRoot);
  }

  public boolean isEJBWebService() {
    return m_ejbWebService;
  }

  public void setEJBWebService(boolean ejbWebService) {
    m_ejbWebService = ejbWebService;
  }

  public boolean isJaxwsRuntime() {
    return m_jaxwsRuntime;
  }

  public void setJaxwsRuntime(boolean jaxwsRuntime) {
    m_jaxwsRuntime = jaxwsRuntime;
  }

  public void setDeploymentSubname(String deploymentSubname) {
    m_deploymentSubname = deploymentSubname;
  }

  /** Free-form module attributes handed to the management interceptors (a live map). */
  public Map<String, Object> getAttributes() {
    return m_attributes;
  }

  /**
   * Applies oracle-webservices.xml again, so web services added since it was read get their
   * proprietary settings.
   */
  public void reparseProprietaryDescriptor() {
    m_proprietary.apply();
  }

  /**
   * Checks the model: every web service has a name and at least one port component, every port
   * component a name and a link to its implementation, and port component names are unique
   * within a web service.
   */
  public void validate() {
    for (WebService ws : getWebServices()) {
      if (ws.getName() == null) {
        throw new IllegalStateException("A web service description has no name");
      }
      if (ws.getPortComponents().isEmpty()) {
        throw new IllegalStateException("The web service " + ws.getName() + " has no port component");
      }
      List<String> names = new ArrayList<>();
      for (PortComponent pc : ws.getPortComponents()) {
        if (pc.getName() == null || pc.getName().length() == 0) {
          throw new IllegalStateException("A port component of the web service " + ws.getName() + " has no name");
        }
        if (names.contains(pc.getName())) {
          throw new IllegalStateException("The web service " + ws.getName() + " has two port components named " + pc.getName());
        }
        names.add(pc.getName());
        if (pc.getLink() == null || pc.getLink().getValue() == null || pc.getLink().getValue().length() == 0) {
          throw new IllegalStateException("The port component " + pc.getName() + " is linked to no servlet or EJB");
        }
      }
    }
  }

  /** webservices.xml text of the current model. */
  public String getStandardDescriptorContents() {
    return m_standard.toXML();
  }

  /** oracle-webservices.xml text of the current model, with the operations sections. */
  public String getProprietaryDescriptorContents(boolean printDeploymentInfo) {
    return getProprietaryDescriptorContents(printDeploymentInfo, true);
  }

  public String getProprietaryDescriptorContents(boolean printDeploymentInfo, boolean printOperations) {
    return m_proprietary.toXML(printDeploymentInfo, printOperations);
  }

  private List<WebServiceEndpoint> getAsyncEndpoints() {
    List<WebServiceEndpoint> result = new ArrayList<>();
    for (WebService ws : getWebServices()) {
      for (WebServiceEndpoint ep : ws.getEndpoints()) {
        if (ep.getAsyncService() != null) {
          result.add(ep);
        }
      }
    }
    return result;
  }

  private List<WebServiceEndpoint> getSoapJmsEndpoints() {
    List<WebServiceEndpoint> result = new ArrayList<>();
    for (WebService ws : getWebServices()) {
      for (WebServiceEndpoint ep : ws.getEndpoints()) {
        if (ep.getJMSTransportServiceFeature() != null) {
          result.add(ep);
        }
      }
    }
    return result;
  }

  /** ejb-jar.xml of the asynchronous-processing beans, or null when no endpoint is asynchronous. */
  public String getStdAsyncMDBDescriptor() {
    List<EjbJarXmlForAsyncMDB> entries = new ArrayList<>();
    for (WebServiceEndpoint ep : getAsyncEndpoints()) {
      entries.add(new EjbJarXmlForAsyncMDB(ep));
    }
    return entries.isEmpty() ? null : EjbJarXmlForAsyncMDB.getMergedDDString(entries);
  }

  /** weblogic-ejb-jar.xml of the asynchronous-processing beans, or null. */
  public String getProprietaryAsyncMDBDescriptor() {
    List<PDDEjbJarXmlForMDB> entries = new ArrayList<>();
    for (WebServiceEndpoint ep : getAsyncEndpoints()) {
      entries.add(new WLEjbJarXmlForAsyncMDB(ep));
    }
    if (entries.isEmpty()) {
      return null;
    }
    entries.get(0).setFileName(this);
    return entries.get(0).getMergedDDString(entries);
  }

  public String getProprietaryAsyncMDBDescriptorFileName() {
    return m_asyncMDBFileName;
  }

  public void setProprietaryAsyncMDBDescriptorFileName(String fileName) {
    m_asyncMDBFileName = fileName;
  }

  /** ejb-jar.xml of the SOAP over JMS beans, or null when no endpoint uses SOAP over JMS. */
  public String getStdSoapJmsMDBDescriptor() {
    List<EjbJarXmlForSoapJmsMDB> entries = new ArrayList<>();
    for (WebServiceEndpoint ep : getSoapJmsEndpoints()) {
      entries.add(new EjbJarXmlForSoapJmsMDB(ep));
    }
    return entries.isEmpty() ? null : EjbJarXmlForSoapJmsMDB.getMergedDDString(entries);
  }

  /** weblogic-ejb-jar.xml of the SOAP over JMS beans, or null. */
  public String getProprietarySoapJmsMDBDescriptor() {
    List<PDDEjbJarXmlForMDB> entries = new ArrayList<>();
    for (WebServiceEndpoint ep : getSoapJmsEndpoints()) {
      entries.add(new WLEjbJarXmlForSoapJmsMDB(ep));
    }
    if (entries.isEmpty()) {
      return null;
    }
    entries.get(0).setFileName(this);
    return entries.get(0).getMergedDDString(entries);
  }

  public String getProprietarySoapJmsMDBDescriptorFileName() {
    return m_soapJmsMDBFileName;
  }

  public void setProprietarySoapJmsMDBDescriptorFileName(String fileName) {
    m_soapJmsMDBFileName = fileName;
  }
}
