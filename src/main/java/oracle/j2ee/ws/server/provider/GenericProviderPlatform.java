/*
 * Supplies a platform adapter with container-neutral defaults for a web service provider.
 * Application and module names are looked up through the deployment adapter and cached as
 * properties on the ProviderConfig, and path info comes from parsing the deployment's
 * WEB-INF/web.xml. setupExecutionContext writes per-request naming fields into the current
 * thread's DMS ExecutionContext, and resetExecutionContext clears the same keys, so the two should
 * be paired on one thread. The runAs variants get a security executor inside a privileged block,
 * optionally setting the application ID and an identity attribute first, then run the caller's
 * action and rethrow any PrivilegedActionException as SecurityException. The cluster, MBean,
 * collocation and servlet-subject hooks have empty or null-returning bodies here.
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.api.lifecycle.SOAPLifeCycleListener;
import com.oracle.webservices.api.lifecycle.SOAPServiceInitialize;
import com.oracle.webservices.impl.oc4j.server.Invocation;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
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
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.dms.context.ExecutionContext;
import oracle.j2ee.ws.common.deployment.WSEntityResolver;
import oracle.j2ee.ws.common.deployment.WebXML;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.portability.adapters.GenericSessionManager;
import oracle.j2ee.ws.server.portability.adapters.PortabilityUtils;
import oracle.security.jps.JpsException;
import oracle.security.jps.callback.IdentityCallback;
import oracle.security.jps.callback.TenantCallback;
import oracle.security.jps.internal.api.runtime.AppSecurityContext;
import oracle.security.jps.internal.api.runtime.SubjectSecurity;
import oracle.security.jps.jaas.AssertionException;
import oracle.security.jps.runtime.ActionExecutor;
import oracle.security.jps.util.SubjectUtil;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.portability.ProviderPlatformStatisticsAdapter;
import oracle.webservices.portability.SessionManager;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;
import oracle.webservices.provider.DynamicEndpointNameHelper;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderProcessorInfo;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class GenericProviderPlatform implements ProviderPlatformAdapter {

  /**
   * Created once per platform instance and returned as is by getStatisticsAdapter; it is
   * protected, so a subclass can assign a different adapter.
   */
  protected ProviderPlatformStatisticsAdapter m_statsAdapter =
    new GenericProviderPlatformStatisticsAdapter();

  /**
   * A null config yields null. Otherwise a cached "ws.provider.app.name" property wins. On a miss,
   * the name is resolved through the deployment adapter, but only when the container context is a
   * ServletContext. A non-null result is stored back so later calls skip the lookup. A null result
   * is not stored, so the lookup repeats on every call.
   */
  public String getApplicationName(ProviderConfig providerConfig) {
    String name = null;
    if (providerConfig != null) {
      name = providerConfig.getProperty("ws.provider.app.name");
    }
    if (name == null && providerConfig != null) {
      Object containerContext = providerConfig.getContainerContext();
      if (containerContext instanceof ServletContext) {
        DeploymentAdapter adapter =
          PlatformAdapterManager.getInstance().getDeploymentAdapter();
        name = adapter.getApplicationName((ServletContext)containerContext);
        if (name != null)
          providerConfig.setProperty("ws.provider.app.name", name);
      }
    }

    return name;
  }

  /**
   * Uses the same cache-then-resolve scheme as getApplicationName, with two differences.
   * providerConfig is dereferenced with no null check, and the resolved name is stored back
   * whatever its value.
   */
  public String getModuleName(ProviderConfig providerConfig) {
    String name = null;
    name = providerConfig.getProperty("ws.provider.module.name");
    if (name == null) {
      Object containerContext = providerConfig.getContainerContext();
      if (containerContext instanceof ServletContext) {
        DeploymentAdapter adapter =
          PlatformAdapterManager.getInstance().getDeploymentAdapter();
        name = adapter.getModuleName((ServletContext)containerContext);
        providerConfig.setProperty("ws.provider.module.name", name);
      }
    }
    return name;
  }


  /**
   * Only a servlet container context can supply path info; any other context type, or none, gives
   * null.
   */
  public String getPathInfo(ProviderConfig providerConfig, String servletLink) {
    String pathInfo = null;
    Object containerContext = providerConfig.getContainerContext();
    if (containerContext instanceof ServletContext) {
      ServletContext sc = (ServletContext)containerContext;
      pathInfo = getPathInfo(sc, servletLink);
    }
    return pathInfo;
  }

  /**
   * Parses WEB-INF/web.xml under the deployment directory on every call and returns the URL
   * pattern mapped to the servlet named servletLink. Parse or I/O failures are printed to stderr
   * and give null rather than an exception.
   */
  private static String getPathInfo(ServletContext sc, String servletLink) {
    String pathInfo = null;
    File webInf = PortabilityUtils.getDeploymentFile(sc, "WEB-INF");
    File realPath = new File(webInf, "web.xml");
    try {
      WebXML webXML = new WebXML(realPath,false,new WSEntityResolver());
      pathInfo = webXML.getURLPatternByServletName(servletLink);
    } catch (SAXException e) {
         e.printStackTrace();
     }  catch (IOException ioe) {
            ioe.printStackTrace();
      }
    return pathInfo;
  }
  
    public ProviderPlatformStatisticsAdapter getStatisticsAdapter() {
        return m_statsAdapter;
    }

  /**
   * The processor is cast to ProviderProcessor, so passing any other ProviderProcessorInfo
   * implementation throws ClassCastException.
   */
  public ProviderInterceptorPipeline createProviderInterceptorPipeline(PortId portId, String pathInfo, URL wsdlURL, ProviderProcessorInfo processor, Definition wsdl, Element config, DynamicEndpointNameHelper helper) throws InstanceAlreadyExistsException {
    return new GenericProviderInterceptorPipeline(portId,pathInfo, wsdlURL, (ProviderProcessor) processor, wsdl, config, helper);
  }

  /**
   * The body is empty: no endpoint MBean is registered, and none of the declared exceptions can
   * arise here.
   */
  public void registerProviderEndpointMBean(ProviderProcessorInfo processor) throws MBeanRegistrationException, NotCompliantMBeanException, InstanceAlreadyExistsException {
  }

  /**
   * The body is empty, so the service joins no cluster; removeServiceFromCluster below is likewise
   * empty.
   */
  public void addServiceToCluster(ProviderProcessorInfo processor, String providerName, String pathInfo, URL wsdlURL, QName wsdlPort, QName serviceQName, Object policy) throws MalformedObjectNameException, ReflectionException, InstanceNotFoundException, MBeanException, IOException, NamingException {
  }

  public void removeServiceFromCluster(ProviderProcessorInfo processor, String providerName, String pathInfo) throws MalformedObjectNameException, IOException, ReflectionException, InstanceNotFoundException, MBeanException, NamingException {
  }

  /**
   * Returns null for every interface, so no collocated proxy is ever produced by this platform.
   */
  public <T> T makeCollocationProxy(Class<T> ifc, T impl) {
    return null;
  }

    /**
     * Writes five keys into the current thread's DMS ExecutionContext. The service QName is split
     * into its local part and namespace, so {urn:x}Calc stores "Calc" and "urn:x". The endpoint
     * must be non-null because its QName is read directly.
     */
    public void setupExecutionContext(String appName,
                                      WebServiceEndpointInfo endpoint,
                                      String moduleName) {
        ExecutionContext ec = ExecutionContext.get();
        ec.setLocalValue("J2EE_APP.name", appName);
        ec.setLocalValue("J2EE_MODULE.name", moduleName);
        ec.setLocalValue("WEBSERVICE.name",
                         QNameUtils.getLocalPart(endpoint.getWebServiceQName()));
        ec.setLocalValue("WEBSERVICE_NAMESPACE.name",
                         QNameUtils.getNamespace(endpoint.getWebServiceQName()));
        ec.setLocalValue("WEBSERVICE_PORT.name", endpoint.getEndpointName());
    }

  /**
   * Clears exactly the keys written by setupExecutionContext by setting each to null; a key added
   * there must be added here too, or it stays on the thread.
   */
  public void resetExecutionContext() {
    ExecutionContext ec = ExecutionContext.get();
    ec.setLocalValue("J2EE_APP.name", null);
    ec.setLocalValue("J2EE_MODULE.name", null);
    ec.setLocalValue("WEBSERVICE.name", null);
    ec.setLocalValue("WEBSERVICE_NAMESPACE.name", null);
    ec.setLocalValue("WEBSERVICE_PORT.name", null);
  }

  /**
   * Copies the authenticated principal and subject from the interceptor context to the provider
   * context under the same keys; an absent value is copied as null.
   */
  public void propagateIdentityContextToMessageContext(MessageContext providerContext, InterceptorInternalMessageContext messageContext) {
    Principal user = (Principal)messageContext.getProperty("oracle.security.wss.authuser");
    Subject sub = (Subject)messageContext.getProperty("oracle.integration.platform.common.subject");
    providerContext.setProperty("oracle.security.wss.authuser", user);
    providerContext.setProperty("oracle.integration.platform.common.subject", sub);
  }

  /**
   * Reads the Subject stored under propertyName and puts its user principal under the auth-user
   * key. Only the message context is written; nothing here touches thread state.
   */
  public void establishSubjectOnThreadContext(InterceptorInternalMessageContext messageContext, String propertyName) {
    Subject s = (Subject)messageContext.getProperty(propertyName);
    Principal user = SubjectUtil.getUserPrincipal(s);
    messageContext.setProperty("oracle.security.wss.authuser", user);
  }

  /**
   * Does the same as the InterceptorInternalMessageContext overload, for contexts held as a plain
   * map.
   */
  public void establishSubjectOnThreadContext(Map<String,Object> messageContext, String propertyName) {
    Subject s = (Subject)messageContext.get(propertyName);
    Principal user = SubjectUtil.getUserPrincipal(s);
    messageContext.put("oracle.security.wss.authuser", user);
  }
  
  /**
   * The body is empty, as are the Map overload and removeSubjectFromServlet below.
   */
  public void establishSubjectInServlet(InterceptorInternalMessageContext messageContext, HttpServletRequest httpReq) {
  }
  
  public void establishSubjectInServlet(Map<String,Object> messageContext, HttpServletRequest httpReq) {
  }
  
  public void removeSubjectFromServlet(HttpServletRequest httpReq) {
  }
  
    /**
     * Fetches the SubjectSecurity instance inside doPrivileged with a null AccessControlContext,
     * then runs the action as the given subject. A PrivilegedActionException from either step
     * surfaces as SecurityException.
     */
    public <T> T runAs(final Subject subject,
                       final PrivilegedExceptionAction<T> action)
                       throws SecurityException {
        try {
            SubjectSecurity subjectSecurity =
                AccessController.doPrivileged(new PrivilegedExceptionAction<SubjectSecurity>() {
                    public SubjectSecurity run() throws Exception {
                        return SubjectSecurity.getInstance();
                    }
                }, null);

            // executeAs returns Object, so this cast to T is unchecked and a mismatch fails only
            // where the caller uses the result.
            return (T)subjectSecurity.executeAs(subject, action);
        } catch (PrivilegedActionException e) {
            throw new SecurityException(e);
        }
    }
  
    /**
     * Passes a null tenant, which makes the six-argument overload choose the executor-by-username
     * branch.
     */
    public <T> T runAs(String username,
                       PrivilegedExceptionAction<T> action,
                       String contextID, String identityCtxID,
                       String identityCtxKey) throws SecurityException {
        return runAs(username, action, contextID, identityCtxID,
                     identityCtxKey, null);
    }


    /**
     * Answers tenant callbacks with the fixed tenant name and identity callbacks with the fixed
     * username. Any other callback type is skipped silently rather than raising
     * UnsupportedCallbackException.
     */
    private class JRFCallbackHandler implements CallbackHandler {
        private String tenantName;
        private String username;

        public JRFCallbackHandler(String tenantName, String username) {
            this.username = username;
            this.tenantName = tenantName;
        }

        public void handle(Callback[] callbacks) throws IOException,
                                                        UnsupportedCallbackException {
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] instanceof TenantCallback) {
                    TenantCallback tc = (TenantCallback)callbacks[i];
                    tc.setTenantName(tenantName);
                } else if (callbacks[i] instanceof IdentityCallback) {
                    IdentityCallback ic = (IdentityCallback)callbacks[i];
                    ic.setIdentity(username);
                }
            }
        }
    }
  
    /**
     * The application ID, when given, is set before any executor is requested. With a tenant, the
     * executor is obtained through a JRFCallbackHandler carrying tenant and user; without one, it
     * is obtained by username alone. The action runs outside the privileged block, through the
     * executor.
     */
    public <T> T runAs(final String username,
                       final PrivilegedExceptionAction<T> action,
                       final String contextID, final String identityCtxID,
                       final String identityCtxKey, final String tenantName)
                       throws SecurityException {
        try {
            ActionExecutor executor =
                AccessController.doPrivileged(new PrivilegedExceptionAction<ActionExecutor>() {
                    public ActionExecutor run() throws AssertionException,
                                                       JpsException {
                        if (contextID != null) {
                            AppSecurityContext.setApplicationID(contextID);
                        }
                        ActionExecutor ae = null;
                        if(tenantName!=null) {
                            JRFCallbackHandler callbackHandler = new 
                                JRFCallbackHandler(tenantName, username);
                            ae = SubjectSecurity.getInstance().getActionExecutor(callbackHandler);
                        } else {
                            ae =
                                SubjectSecurity.getInstance()
                                               .getActionExecutor(username);
                        }
                        // Attributes are set only when a key is given. The map holds one entry,
                        // identityCtxID to identityCtxKey, so ("ctxId","k1") gives {ctxId=k1}; a
                        // null identityCtxID is allowed because HashMap accepts a null key.
                        if (identityCtxKey != null) {
                            Map<String, Object> map =
                                new HashMap<String, Object>();
                            map.put(identityCtxID, identityCtxKey);
                            ae.setAttributes(map);
                        }
                        return ae;
                    }
                }, null);
            return executor.execute(action);
        } catch (PrivilegedActionException pae) {
            throw new SecurityException(pae);
        }
    }
  
  /**
   * Follows the same steps as the username overload, but takes the executor from an existing
   * Subject and has no tenant branch.
   */
  public <T> T runAs(final Subject subject, final PrivilegedExceptionAction<T> action, final String contextID, final String identityCtxID, final String identityCtxKey) throws SecurityException {
    try {
      ActionExecutor executor =
        AccessController.doPrivileged(new PrivilegedExceptionAction<ActionExecutor>() {
          public ActionExecutor run() throws AssertionException, JpsException {
            if (contextID != null) {
              AppSecurityContext.setApplicationID(contextID);
            }
            ActionExecutor ae = SubjectSecurity.getInstance().getActionExecutor(subject);
            if (identityCtxKey != null) {
              Map<String,Object> map = new HashMap<String, Object>();
              map.put(identityCtxID, identityCtxKey);
              ae.setAttributes(map);
            }
            return ae;
          }
        }, null);
      return executor.execute(action);
    } catch (PrivilegedActionException pae) {
      throw new SecurityException(pae);
    }
  }

  /**
   * Follows the same steps again, with the anonymous executor, so the action runs with no
   * authenticated identity.
   */
  public <T> T runAsAnonymousUser(final PrivilegedExceptionAction<T> action, final String contextID, final String identityCtxID, final String identityCtxKey) throws SecurityException {
    try {
      ActionExecutor executor =
        AccessController.doPrivileged(new PrivilegedExceptionAction<ActionExecutor>() {
          public ActionExecutor run() throws AssertionException, JpsException {
            if (contextID != null) {
              AppSecurityContext.setApplicationID(contextID);
            }
            ActionExecutor ae = SubjectSecurity.getInstance().getAnonymousActionExecutor();
            if (identityCtxKey != null) {
              Map<String,Object> map = new HashMap<String, Object>();
              map.put(identityCtxID, identityCtxKey);
              ae.setAttributes(map);
            }
            return ae;
          }
        }, null);
      return executor.execute(action);
    } catch (PrivilegedActionException pae) {
      throw new SecurityException(pae);
    }
  }

  public boolean authorize(Invocation invocation) {
    // No access control is enforced by the generic platform.
    return true;
  }

  /**
   * XML validation is reported as off for this platform.
   */
  public boolean getXmlValidate() {
    return false;
  }

  /**
   * A new GenericSessionManager is built on each call; no manager is shared between calls.
   */
  public SessionManager createSessionManager(ServletContext servletContext) {
    return new GenericSessionManager(servletContext);
  }
  /**
   * Replays each recorded lifecycle state into the listener in list order; an empty list makes no
   * calls.
   */
  public void setupApplicationListener(ServletConfig servletConfig,
                                       List<SOAPServiceInitialize> lifeCycleState,
                                       SOAPLifeCycleListener lifeCycleImpl) {
        for (SOAPServiceInitialize param : lifeCycleState) {
            lifeCycleImpl.afterState(param);
        }
    }
}
