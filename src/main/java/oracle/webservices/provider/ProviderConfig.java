package oracle.webservices.provider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.management.DatabindingStatisticsCollector;
import oracle.webservices.ConnectionConfig;
import oracle.webservices.ServiceInvocationInfo;
import oracle.webservices.WsdlBindingProperties;
import oracle.webservices.mdds.MddsErrorHandler;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.model.Model;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;

/**
 * Configuration of a provider endpoint as its Provider sees it: its name and properties, its WSDL
 * per path, its dynamic endpoints and their processing settings.
 */
public interface ProviderConfig {

  /** Returns the name of the provider. */
  String getProviderName();

  QName getWSDLService();

  QName getWSDLPort();

  /** Returns the host object the provider runs in (the servlet context). */
  Object getContainerContext();

  /** Adds a dynamic endpoint at the path for the port of the WSDL. */
  void addService(String pathInfo, URL wsdlURL, QName wsdlPort, QName serviceName, Object policy)
      throws ProviderException;

  /** Adds a dynamic endpoint at the path for the port of the WSDL. */
  void addService(String pathInfo, Definition definition, QName wsdlPort, QName serviceQName,
      Object policy) throws ProviderException;

  /** Returns the paths of the dynamic endpoints. */
  Iterator getProviderEndpointPaths();

  /** Returns the named configuration property, or null. */
  String getProperty(String name);

  /** Sets the named configuration property. */
  void setProperty(String name, String value);

  /** Returns whether request attachments of the endpoint at the path are streamed. */
  boolean isStreamRequestAttachments(String pathInfo);

  /** Returns whether response attachments of the endpoint at the path are streamed. */
  boolean isStreamResponseAttachments(String pathInfo);

  /** Returns whether MTOM is on for the endpoint at the path. */
  boolean isMtomSupport(String pathInfo);

  QName getWSDLPort(String pathInfo);

  QName getWSDLService(String pathInfo);

  /** Returns the URL of the WSDL of the endpoint at the path, or null. */
  URL getWSDLURL(String pathInfo);

  /** Returns the model of the WSDL of the endpoint at the path. */
  Model getModel(String pathInfo) throws IOException, MddsException, WSDLException;

  /** Returns the model of the WSDL of the endpoint at the path; problems go to the handler. */
  Model getModel(String pathInfo, MddsErrorHandler errHandler)
      throws IOException, MddsException, WSDLException;

  /**
   * Returns the model of the WSDL of the endpoint at the path for the request, reporting problems
   * to the handler.
   */
  Model getModel(String pathInfo, MddsErrorHandler errHandler, HttpServletRequest request)
      throws IOException, MddsException, WSDLException;

  /** Returns the WSDL of the endpoint at the path, or null. */
  Definition getWSDL(String pathInfo);

  /** Returns the interceptor pipeline of the endpoint at the path, or null. */
  ProviderInterceptorPipeline getProviderInterceptorPipeline(String pathInfo);

  /** Returns the collector of data-binding statistics. */
  DatabindingStatisticsCollector getStatsCollector();

  /** Returns the management names of the port of the endpoint at the path. */
  DynamicEndpointNameHelper getDynamicEndpointNameHelper(String pathInfo, String portName);

  /** Returns the per-path settings the provider supplied, or null. */
  ServiceInvocationInfo getServiceInvocationInfo();

  /** Returns the location of the provider's WSDL, or null. */
  String getWSDLLocation();

  /** Adds a dynamic endpoint at the path for a port of the WSDL. */
  void addService(String pathInfo, URL wsdlURL, QName portType, QName wsdlPort, QName serviceName,
      Object policy) throws ProviderException;

  /** Adds a dynamic endpoint at the path for a port of the WSDL read from the stream. */
  void addService(String pathInfo, InputStream wsdlStream, String wsdlBaseURI, QName wsdlPort,
      QName serviceName, Object policy) throws ProviderException;

  /** Adds a dynamic endpoint at the path for a port of the WSDL read from the stream. */
  void addService(String pathInfo, InputStream wsdlStream, String wsdlBaseURI, QName portType,
      QName wsdlPort, QName serviceName, Object policy) throws ProviderException;

  /** Adds a dynamic endpoint at the path for a port of the WSDL. */
  void addService(String pathInfo, Definition definition, QName portType, QName wsdlPort,
      QName serviceQName, Object policy) throws ProviderException;

  /**
   * Adds a dynamic endpoint at the path for a port of the WSDL, with the given binding type (a
   * SOAP or HTTP binding id).
   */
  void addService(String pathInfo, Definition definition, QName portType, QName wsdlPort,
      QName serviceQName, Object policy, String bindingType) throws ProviderException;

  /**
   * Adds a dynamic endpoint at the path for a port of the WSDL, with the given binding type and
   * the settings of a generated HTTP binding.
   */
  void addService(String pathInfo, Definition definition, QName portType, QName wsdlPort,
      QName serviceQName, Object policy, String bindingType, WsdlBindingProperties httpProperties)
      throws ProviderException;

  /** Removes the dynamic endpoint at the path. */
  void removeService(String pathInfo);

  /** Returns whether the named configuration property is set. */
  boolean containsProperty(String name);

  /** Returns the names of the configuration properties. */
  Iterator getPropertyNames();

  /** Removes the named configuration property. */
  void removeProperty(String name);

  /** Sets the per-path settings of the provider's dynamic endpoints. */
  void setServiceInvocationInfo(ServiceInvocationInfo svcInvocationInfo);

  /** Returns how WSDL documents are fetched, or null. */
  ConnectionConfig getConnectionConfig();

  /** Sets how WSDL documents are fetched. */
  void setConnectionConfig(ConnectionConfig connectionConfig);
}
