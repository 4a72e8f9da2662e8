package oracle.j2ee.ws.common.deployment;

import java.io.File;
import java.io.IOException;

import javax.naming.Context;

import oracle.j2ee.ws.common.jndi.FileContext;
import oracle.webservices.portability.ContainerWebServicesDescriptor;
import oracle.webservices.portability.Servlet;
import oracle.webservices.portability.WarModuleRuntime;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * The web module being deployed, as read from its WEB-INF/web.xml: its servlets (to which
 * generated endpoint servlets are added), its files as a naming context, and the web services
 * descriptor built for it.
 */
public class WebXMLRuntime extends WebXML implements WarModuleRuntime {

  private final File moduleDir;
  private ContainerWebServicesDescriptor webServicesDescriptor;

  /**
   * @param webXml the module's WEB-INF/web.xml
   * @param validate whether the parser validates the descriptor
   * @param resolver resolves the DTDs and schemas the descriptor names
   */
  public WebXMLRuntime(File webXml, boolean validate, EntityResolver resolver) throws SAXException, IOException {
    super(webXml, validate, resolver);
    File webInf = webXml.getAbsoluteFile().getParentFile();
    moduleDir = webInf != null && webInf.getParentFile() != null ? webInf.getParentFile() : webInf;
  }

  /** The module's files. */
  public Context getSourceContext() {
    return new FileContext(moduleDir);
  }

  /** Where deployment artifacts are written: the module's own directory. */
  public Context getDeploymentContext() {
    return new FileContext(moduleDir);
  }

  /**
   * Adds a servlet declaration; a saved {@link ServletImpl} also joins the web.xml document.
   */
  public void addServlet(Servlet servlet) {
    servlets.add(servlet);
    if (servlet instanceof ServletImpl && ((ServletImpl) servlet).getElement() != null) {
      Element root = getDocument().getDocumentElement();
      Node imported = getDocument().importNode(((ServletImpl) servlet).getElement(), true);
      root.appendChild(imported);
    }
  }

  public ContainerWebServicesDescriptor getWebServicesDescriptor() {
    return webServicesDescriptor;
  }

  public void setWebServicesDescriptor(ContainerWebServicesDescriptor webServicesDescriptor) {
    this.webServicesDescriptor = webServicesDescriptor;
  }
}
