package oracle.webservices.portability;

import com.oracle.webservices.impl.oc4j.server.Invocation;

import java.io.File;
import java.net.URL;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionListener;
import javax.wsdl.WSDLException;

import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.jaxws.WebServiceAnnotationParser;
import oracle.webservices.WebServicesDescriptorInfo;

import org.xml.sax.EntityResolver;

/**
 * What the web-service runtime needs from the host platform about deployed modules: names,
 * descriptors, deployment files, annotation parsing and the current invocation.
 */
public interface DeploymentAdapter {

  /** Returns the name of the application the web module belongs to. */
  String getApplicationName(ServletContext context);

  /** Returns the context root of the web module. */
  String getContextRoot(ServletContext servletContext);

  /** Returns the name of the web module. */
  String getModuleName(ServletContext context);

  /** Returns the URI of the web module within its application, such as orders.war. */
  String getModuleUri(ServletContext context);

  /**
   * Reads the web services descriptors (webservices.xml and oracle-webservices.xml) of the web
   * module.
   */
  WebServicesDescriptorInfo getDescriptor(ServletContext servletContext) throws Exception;

  /** Returns the URL of the module's oracle-webservices.xml, or null. */
  URL getOracleWebservicesDescriptorURL(ServletContext context);

  /** Returns the servlets and mappings of the module's web.xml. */
  WarModule getWebXML(ServletConfig config);

  /** Returns the web module being deployed. */
  WarModuleRuntime getWarModuleRuntime(ServletConfig config);

  /** Returns the directory the module is deployed in. */
  File getDeploymentDirectory(ServletContext servletContext) throws Exception;

  /** Returns a file or directory of the deployed module, or null. */
  File getDeploymentFile(ServletContext servletContext, String dirOrFileName);

  /**
   * Parses the annotations of a JAX-WS endpoint class into a web services descriptor, or returns
   * null.
   */
  WebServicesDescriptor parseEndpointAnnotations(String servletName, String jaxwsEndpointBeanName,
      ServletConfig servletConfig) throws ClassNotFoundException, ValidationException,
      WSDLException, InstantiationException;

  /** Lets the platform update its runtime descriptors of the module. */
  void updateRuntimeDescriptors(ServletContext servletContext, String moduleName);

  /** Registers a listener for the HTTP sessions of the module. */
  void addSessionListener(ServletContext servletContext, HttpSessionListener httpListener,
      Logger logger);

  /** Returns the web services descriptor of the module as the platform keeps it. */
  ContainerWebServicesDescriptor createContainerWebServicesDescriptor(WarModuleRuntime warModule);

  /** Wraps the platform's own web-module object. */
  WarModuleRuntime createWarModuleAdapter(Object containerWarModuleRuntime);

  /** Wraps the platform's own web services descriptor object. */
  ContainerWebServicesDescriptor createContainerWebServicesDescriptorAdapter(
      Object containerWebServicesDescriptor);

  /**
   * Returns the file behind a naming context (or a subdirectory of it), or null; force creates it.
   */
  File getFile(Context context, String subDir, boolean force);

  /**
   * Returns the file behind a naming context (or a subdirectory of it), or null; force creates it.
   */
  File getFile(Context context, boolean force);

  /** Reads the named descriptor from a naming context; ignore allows it to be missing (null). */
  byte[] readFromContext(Context context, String descriptor, boolean ignore)
      throws InstantiationException;

  /** Returns whether the naming context is backed by the file system. */
  boolean isFileContext(Context context);

  /** Returns the entity resolver for descriptors and WSDLs. */
  EntityResolver getConfiguredEntityResolver();

  /** Returns the web-service invocation of the current thread. */
  Invocation getInvocation();

  /** Sets the web-service invocation of the current thread. */
  void setInvocation(Invocation i);

  /** Returns the ejb-link name under which the bean's port component is unique. */
  String getUniqueEjbLinkName(String ejbName, String portComponentName);

  /** Creates the parser of JAX-WS annotations for this platform. */
  WebServiceAnnotationParser createWebServiceAnnotationParser();

  /** Loads the platform's extension to the interceptor framework. */
  void loadInterceptorExtension();
}
