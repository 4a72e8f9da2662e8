package oracle.webservices.portability;

import com.oracle.webservices.api.lifecycle.SOAPLifeCycleListener;
import com.oracle.webservices.api.lifecycle.SOAPServiceInitialize;
import com.oracle.webservices.impl.oc4j.server.Invocation;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ReflectionException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;
import oracle.webservices.provider.DynamicEndpointNameHelper;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderProcessorInfo;

import org.w3c.dom.Element;

/**
 * What provider endpoints need from the host platform: application and module names, interceptor
 * pipelines, MBeans, clustering, security context and sessions.
 */
public interface ProviderPlatformAdapter {

  /** Returns the name of the application the provider endpoint belongs to. */
  String getApplicationName(ProviderConfig providerConfig);

  /** Returns the name of the module the provider endpoint belongs to. */
  String getModuleName(ProviderConfig providerConfig);

  /** Returns the path info under which the servlet serves the provider endpoint. */
  String getPathInfo(ProviderConfig providerConfig, String servletLink);

  /** Returns the adapter that records the endpoint statistics. */
  ProviderPlatformStatisticsAdapter getStatisticsAdapter();

  /** Creates the interceptor pipeline of a (dynamic) provider port. */
  ProviderInterceptorPipeline createProviderInterceptorPipeline(PortId portId, String pathInfo,
      URL wsdlURL, ProviderProcessorInfo processor, Definition wsdl, Element config,
      DynamicEndpointNameHelper helper) throws InstanceAlreadyExistsException;

  /** Registers the management MBean of the provider endpoint. */
  void registerProviderEndpointMBean(ProviderProcessorInfo processor)
      throws MBeanRegistrationException, NotCompliantMBeanException, InstanceAlreadyExistsException;

  /** Announces a dynamic endpoint to the other members of the cluster. */
  void addServiceToCluster(ProviderProcessorInfo processor, String providerName, String pathInfo,
      URL wsdlURL, QName wsdlPort, QName serviceQName, Object policy)
      throws MalformedObjectNameException, ReflectionException, InstanceNotFoundException,
      MBeanException, IOException, NamingException;

  /** Withdraws a dynamic endpoint from the other members of the cluster. */
  void removeServiceFromCluster(ProviderProcessorInfo processor, String providerName,
      String pathInfo) throws MalformedObjectNameException, IOException, ReflectionException,
      InstanceNotFoundException, MBeanException, NamingException;

  /**
   * Returns a proxy of the interface through which collocated callers reach the implementation.
   */
  <T> T makeCollocationProxy(Class<T> ifc, T impl);

  /** Sets up the execution context of the current thread for a request to the endpoint. */
  void setupExecutionContext(String appName, WebServiceEndpointInfo endpoint, String moduleName);

  /** Clears the execution context of the current thread. */
  void resetExecutionContext();

  /** Copies the caller's identity from the message context into the provider context. */
  void propagateIdentityContextToMessageContext(MessageContext providerContext,
      InterceptorInternalMessageContext messageContext);

  /** Makes the subject stored under the property the identity of the current thread. */
  void establishSubjectOnThreadContext(InterceptorInternalMessageContext messageContext,
      String propertyName);

  /** Makes the subject stored under the property the identity of the current thread. */
  void establishSubjectOnThreadContext(Map<String,Object> messageContext, String propertyName);

  /** Records the authenticated subject of the servlet request in the message context. */
  void establishSubjectInServlet(InterceptorInternalMessageContext messageContext,
      HttpServletRequest httpReq);

  /** Records the authenticated subject of the servlet request in the message context. */
  void establishSubjectInServlet(Map<String,Object> messageContext, HttpServletRequest httpReq);

  /** Removes the subject recorded for the servlet request. */
  void removeSubjectFromServlet(HttpServletRequest httpReq);

  /** Runs the action as the given identity. */
  <T> T runAs(Subject subject, PrivilegedExceptionAction<T> action) throws SecurityException;

  /** Runs the action as the given identity. */
  <T> T runAs(String username, PrivilegedExceptionAction<T> action, String contextID,
      String identityCtxID, String identityCtxKey) throws SecurityException;

  /** Runs the action as the given identity. */
  <T> T runAs(String username, PrivilegedExceptionAction<T> action, String contextID,
      String identityCtxID, String identityCtxKey, String tenantName) throws SecurityException;

  /** Runs the action as the given identity. */
  <T> T runAs(Subject subject, PrivilegedExceptionAction<T> action, String contextID,
      String identityCtxID, String identityCtxKey) throws SecurityException;

  /** Runs the action as the anonymous user. */
  <T> T runAsAnonymousUser(PrivilegedExceptionAction<T> action, String contextID,
      String identityCtxID, String identityCtxKey) throws SecurityException;

  /** Returns whether the caller may make the invocation. */
  boolean authorize(Invocation invocation);

  /** Returns whether XML validation is on. */
  boolean getXmlValidate();

  /** Creates the session manager of conversational endpoints of the servlet context. */
  SessionManager createSessionManager(ServletContext servletContext);

  /** Has the listener told about the given life-cycle states. */
  void setupApplicationListener(ServletConfig servletConfig,
      List<SOAPServiceInitialize> lifeCycleState, SOAPLifeCycleListener lifeCycleImpl);
}
