/*
 * Base servlet that turns HTTP requests into SOAP messages, runs them through a subclass-supplied
 * WebServiceProcessor, and writes the result back as SOAP, as bare REST XML or as an error page.
 * doPost builds a ProcessorContext through initProcessorContext, which makes a SOAPMessage from a
 * SOAP or REST POST body, a form post or GET parameters. doService then dispatches either through
 * a DISI endpoint or straight to the processor, and writeWebServiceResponse maps the context
 * status to an HTTP code and writes the message. init must run before any request, because it
 * builds the shared messageFactory, chooses useDisi and records whether the WSM assembly
 * registered. The class also loads the deployment descriptor once per servlet context, registers
 * and destroys configuration MBeans, and registers the endpoint in a local service registry.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.api.CacheBinaryContentFeature;
import com.oracle.webservices.api.disi.DISIEndpoint;
import com.oracle.webservices.impl.internalapi.wsm.InternalPolicyHelper;
import com.oracle.webservices.oracle_internal_api.wsm.WSMPolicyHelperFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.util.ConfigObjectMBeanAssociationInfo;
import oracle.as.jmx.framework.util.ConfigObjectUptake;
import oracle.as.jmx.framework.util.DefaultConfigObjectMBeanAssociationInfo;
import oracle.fabric.common.PolicyEnforcementException;
import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.RequestTooLongException;
import oracle.j2ee.ws.common.RestUtils;
import oracle.j2ee.ws.common.WebServiceException;
import oracle.j2ee.ws.common.WebServiceInvoker;
import oracle.j2ee.ws.common.colocation.LocalServiceRegistry;
import oracle.j2ee.ws.common.jaxb.OracleJrfWebservicesClient;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.soap.SOAPEnvelopeConstants;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.fault.InvalidMessageSOAPFaultException;
import oracle.j2ee.ws.common.soap.fault.OracleSOAPFaultException;
import oracle.j2ee.ws.common.soap.fault.SOAPNotSupportedException;
import oracle.j2ee.ws.common.soap.fault.SOAPVersionMismatchExceptionFactory;
import oracle.j2ee.ws.common.util.AdaptorInputStream;
import oracle.j2ee.ws.common.util.AdaptorOutputStream;
import oracle.j2ee.ws.common.util.Features;
import oracle.j2ee.ws.mdds.MddsErrorHandlerImpl;
import oracle.j2ee.ws.mdds.MddsModelFactoryImpl;
import oracle.j2ee.ws.mdds.SAAJEnvelopeBuilder;
import oracle.j2ee.ws.mdds.adt.ADTEnvelopeSerializer;
import oracle.j2ee.ws.mdds.adt.HttpMessageSerializer;
import oracle.j2ee.ws.mdds.util.XMLWriter;
import oracle.j2ee.ws.saaj.ContentTypeException;
import oracle.j2ee.ws.saaj.SAAJMessages;
import oracle.j2ee.ws.saaj.SOAPMessageProperties;
import oracle.j2ee.ws.saaj.soap.BodyImpl;
import oracle.j2ee.ws.saaj.soap.InvalidSoapMessageException;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.j2ee.ws.saaj.soap.SOAPVersionMismatchException;
import oracle.j2ee.ws.saaj.soap.StreamedAttachment;
import oracle.j2ee.ws.saaj.soap.Utils;
import oracle.j2ee.ws.saaj.util.mime.MimeReader;
import oracle.j2ee.ws.saaj.util.mime.MimeWriter;
import oracle.j2ee.ws.saaj.util.mime.StreamingAttachmentsConfig;
import oracle.j2ee.ws.server.deployment.OracleWebServicesXML;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDeploymentUtil;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.diagnostics.DiagnosticsAgent;
import oracle.j2ee.ws.server.management.mbeans.JRFClients;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.mdds.ComplexPrototype;
import oracle.webservices.mdds.HttpMessagePrototype;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.MddsModelFactory;
import oracle.webservices.mdds.MessagePrototype;
import oracle.webservices.mdds.adt.ComplexNode;
import oracle.webservices.mdds.adt.DataTreeFactory;
import oracle.webservices.mdds.adt.MessageNode;
import oracle.webservices.model.Model;
import oracle.webservices.model.Operation;
import oracle.webservices.model.Port;
import oracle.webservices.model.Service;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.provider.ProviderException;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The javax.servlet.http.Servlet that all Oracle Web Service servlets must
 * extend.
 * <p>
 * This class also contains code that is common among implementation classes of
 * <code>WebServiceServlet</code>.
 */
public abstract class WebServiceServlet extends HttpServlet {

  /**
   * Prefix for the servlet-context attribute names below; the model and URL attributes add a
   * suffix to it, and destroy removes both.
   */
  public final static String DEPLOYMENT_DESCRIPTOR_DIRECTORY = "oracle.j2ee.ws.deployment.descriptor";

  public final static String DEPLOYMENT_DESCRIPTOR_MODEL_ATTRIBUTE = DEPLOYMENT_DESCRIPTOR_DIRECTORY + ".model";

  public final static String DEPLOYMENT_DESCRIPTOR_URL = DEPLOYMENT_DESCRIPTOR_DIRECTORY + ".url";
  
  /**
   * Servlet init parameter; when it is present, its Boolean.parseBoolean value replaces the global
   * Features setting for useDisi, so any text other than "true" in any case gives false.
   */
  public final static String USE_DISI_INIT_PARAM_NAME = "oracle.webservices.useDisi";

  /**
   * Appended by initProcessorContext to the URI stored in the context: after a '?' when the URI
   * has none, directly when it already contains one.
   */
  public static final String LAZY_LOADING_QUERY_STRING = "wslazyloading";
  
  /**
   * Static, so one map serves every instance in this class loader. Each key maps to itself, which
   * gives callers one canonical String instance per descriptor URL that they can synchronize on.
   */
  private static Map<String, String> wsServiceDescriptorsMap = new ConcurrentHashMap<String, String>(); 

  /**
   * Read by getContentType and handleSoapException but never assigned in this class; while it is
   * null, getContentType answers "application/soap+xml".
   */
  protected SOAPVersion soapVersion;

  /**
   * Created in init inside a privileged action; every message-building path here uses it, so it is
   * null until init has run.
   */
  protected MessageFactoryImpl messageFactory;

  protected ServletContext servletContext;
      
  /**
   * Resolves descriptorPath against the context and returns the canonical string for its URL, for
   * use as a lock. The result is null when the resource does not exist. A MalformedURLException is
   * rethrown wrapped in a ProviderException. The lookup is checked twice: a cheap unsynchronized
   * get, then get-and-put inside the lock, so two threads racing on one URL both leave with the
   * single stored instance rather than their own equal copies.
   */
  protected static String getResourceToLock(ServletContext servletContext, Map<String, String> wsDescriptorsMap, String descriptorPath) {
	  URL urlResource = null;
	  try {
	      urlResource = servletContext.getResource(descriptorPath);
	  } catch (MalformedURLException murle) {                    
		  throw new ProviderException(murle);
	  }
	  // Null tells the caller to lock on the servlet context instead.
	  if (urlResource == null)
		  return null;
		  
	  String sUrlResource = urlResource.toString();
	  String strResource = wsDescriptorsMap.get(sUrlResource);
	  if (strResource == null) {
        synchronized (wsDescriptorsMap) {
	      strResource = wsDescriptorsMap.get(sUrlResource);
	      if (strResource == null) 
            wsDescriptorsMap.put(sUrlResource, sUrlResource);
	    } 
	    // The map is read again outside the lock so the reference returned is the stored one, even
	    // when another thread inserted it first.
	    strResource = wsDescriptorsMap.get(sUrlResource);  
      }
      return strResource;
  }
  
  /**
   * Set by registerConfigMBean and torn down in destroy. Its lock object is created just before
   * it, so destroy checks the association for null before synchronizing on the lock.
   */
  ConfigObjectMBeanAssociationInfo wsMBeanAssociationInfo = null;
  Object wsMBeanAssociationInfoLock;

  
  /**
   * Client-side counterpart filled by registerClientConfigMBean; destroy releases it the same way.
   */
  protected ConfigObjectMBeanAssociationInfo wsClientMBeanAssociationInfo = null;
  Object wsClientMBeanAssociationInfoLock;

  private boolean useDisi;
	
  /**
   * Outcome of the policy-helper registration in init; setXTIConfigForCachingBinaryContent adds
   * caching properties only when it is true.
   */
  protected boolean isWsmAssemblyRegistered;

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#init()
   */
  public void init() throws ServletException {
    
      // Every failure in this block ends in handleServletExceptions, which always throws
      // UnavailableException, so a servlet that fails here never serves requests.
      try {
    	
    	// Startup is refused when the platform reports restricted mode; the ServletException is
    	// caught below and turned into an UnavailableException.
    	if (ServerPlatformSupportFactory.getInstance().isRestricted()) {
    		throw new ServletException(ServerMessages.getString("OWS-04136"));
    	}  
    	  
        // ServletSupport gets the context and name before the rest of init so code called during
        // initialization can reach them; postInit removes both again.
        ServletConfig servletConfig = getServletConfig();
          // Set the servlet context first as getServletContextRoot will
          // need it .
          ServletSupport.setServletContext(getServletContext());
          ServletSupport.setServletName(servletConfig.getServletName());
         
		// The factory is built inside doPrivileged so its construction runs with this code's
		// permissions; a failure arrives as a PrivilegedActionException and is reported through
		// its cause.
		messageFactory = AccessController
				.doPrivileged(new PrivilegedExceptionAction<MessageFactoryImpl>() {
					public MessageFactoryImpl run() throws Exception {
						return new MessageFactoryImpl();
					}
				});

    	// The init parameter wins when it is set; otherwise the global feature switch decides.
    	// Example: a value of "TRUE" gives true, "yes" gives false.
    	if (servletConfig.getInitParameter(USE_DISI_INIT_PARAM_NAME) == null) {
    		useDisi = Features.isDisiEnabled();
    	} else {
    		useDisi = Boolean.parseBoolean(servletConfig.getInitParameter(USE_DISI_INIT_PARAM_NAME));
    	}
    	 
        // The management adapter's application listener is registered once for each servlet init.
        ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
        mgmt.registerApplicationListener();

		// The policy helper registers the assembly descriptor for this context; its Boolean result
		// is kept for the XTI caching decision made on every request.
		isWsmAssemblyRegistered = AccessController.doPrivileged(new PrivilegedExceptionAction<Boolean>() {

			public Boolean run() throws IllegalAccessException { 
				InternalPolicyHelper policyHelper = WSMPolicyHelperFactory.get(InternalPolicyHelper.class);
				return policyHelper.registerWsmAssemblyDescriptor(getServletContext()); 
			}});
        
          // The diagnostics agent is created last, so if an earlier step throws it stays null and
          // createIncidentRecord and createDiagDump do nothing.
          diagAgent = new DiagnosticsAgent();
          diagAgent.registerServletDump(this);

      } catch (PrivilegedActionException pe) {
          // The privileged-action wrapper is unwrapped so the log shows the real cause together
          // with the wrapper's message.
          handleServletExceptions (pe.getCause(), pe.getMessage());
      } catch (Exception e) {
          handleServletExceptions(e);
              
      }
  }
  
  
  
  /**
   * Read by doService to choose the DISI path and by doPost to decide whether a SOAP fault is
   * inserted after an error.
   */
  public boolean isUseDisi() {
	return useDisi;
  }


/**
 * Counterpart of the start of init: clears the context and servlet name stored in ServletSupport.
 */
protected void postInit() {
      ServletSupport.removeServletContext();
      ServletSupport.removeServletName();
  }

  /**
   * Get the <code>WebServicesDesciptor</code> associated with this web service implementation. This
   * method will use the standard API in J2EE and use the attribute to exchange the <code>WebServicesDescriptor</code>.
   * 
   * @return The <code>WebServicesDescriptor</code>.
   * @exception ServletException
   *                If the descriptor could not be obtained.
   */
  protected WebServicesDescriptor getWebServicesDescriptor() throws ServletException {
    // Both shorter overloads end up with mandatory and retry set to true.
    return getWebServicesDescriptor(true);
  }

  /**
   * Get the <code>WebServicesDesciptor</code> associated with this web service implementation. This
   * method will use the standard API in J2EE and use the attribute to exchange the <code>WebServicesDescriptor</code>.
   * 
   * @return The <code>WebServicesDescriptor</code>.
   * @exception ServletException
   *                If the descriptor could not be obtained.
   */
  protected WebServicesDescriptor getWebServicesDescriptor(boolean mandatory) throws ServletException {
    return this.getWebServicesDescriptor(mandatory, true);
  }
  
  /**
   * Returns the descriptor cached as a context attribute, loading it through the DeploymentAdapter
   * on first use. The outer lock on the context serializes callers within one context. The inner
   * lock on the canonical URL string also serializes loads of the same descriptor URL from other
   * contexts. A null result is not cached, so the next call tries again. On any exception the
   * method retries once with retry=false; a second failure throws ServletException when mandatory
   * and otherwise returns null.
   */
  protected WebServicesDescriptor getWebServicesDescriptor (boolean mandatory, boolean retry) throws ServletException {
	  WebServicesDescriptor webServicesDescriptor = null;
      ServletContext sc = getServletContext();
	  String strResourceToLock = getResourceToLock(sc, wsServiceDescriptorsMap, CONFIGURATION_FILE);
      try {
        synchronized (sc) {
          // The labeled block lets a cache hit leave with break while still exiting the
          // synchronized region normally.
          webservicesDescriptorBlock:
             {
                webServicesDescriptor = (WebServicesDescriptor) sc.getAttribute(DEPLOYMENT_DESCRIPTOR_MODEL_ATTRIBUTE);
                if (webServicesDescriptor != null) {
                	break webservicesDescriptorBlock;
                }

                final DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();

                // When the descriptor file is missing, strResourceToLock is null and the code
                // falls back to the context, whose lock is already held.
                synchronized (strResourceToLock != null ? strResourceToLock : sc) {
    	          webServicesDescriptor = AccessController.doPrivileged(new PrivilegedExceptionAction<WebServicesDescriptor>() {
   	              public WebServicesDescriptor run() throws Exception {
                	return (WebServicesDescriptor) deploymentAdapter.getDescriptor(sc);
               	  }
     	          });
                }

                // Only a non-null descriptor is stored, so a failed load never hides a later
                // successful one.
                if (webServicesDescriptor != null) {
              	  sc.setAttribute(DEPLOYMENT_DESCRIPTOR_MODEL_ATTRIBUTE, webServicesDescriptor);
                }
          }
        }
      } catch (Exception e) {
    	  // The one retry repeats the whole lookup, including the cache check, so a descriptor
    	  // loaded meanwhile by another thread is found.
    	  if (retry)
    		  return getWebServicesDescriptor(mandatory, false);

    	  // With mandatory false, the second failure is swallowed and null is returned.
    	  if (mandatory) {
              ServerMessages.warningMsgLoadDdsError();
              throw new ServletException("Bad configuration ", e);
          }
      }
        
      return webServicesDescriptor;
  }
  
  /**
   * Create a model from the MDDS clients. Whenn errors occur a MddsException is thrown
   * and a simple message can be return in the response with <code>getAllErrorsHtml</code>
   * on the message exception.
   * 
   * @param request the reuest to determine the port
   * @return Model the <code>Model</code> created from the wsdl.
   * @throws MddsException - errors creating the model.
   * @throws IOException
   * @throws WSDLException
   */
  protected Model createMddsModel(HttpServletRequest request) throws MddsException, IOException, WSDLException { 
      // The default error handler makes model-creation errors come back as an MddsException rather
      // than as a partial model.
      return createMddsModel(request, new MddsErrorHandlerImpl());  
  }
  
  
  
  /**
   * Create a model from the WSDL for the MDDS report the errors.
   * @param the request
   * @param errorHandler to call when errors occur
   * @return Model the model
   * @throws MddsException
   * @throws IOException
   * @throws WSDLException
   */
  protected Model createMddsModel(HttpServletRequest request, MddsErrorHandlerImpl mddsErrorHandler) throws MddsException, 
          IOException, WSDLException { 
      // The model is built from the WSDL URL first; only when that attempt throws is the in-memory
      // Definition tried. If the URL is null and nothing throws, the result is null without the
      // fallback. When an error handler is given and it collected errors, an MddsException
      // carrying their HTML is thrown even if a model was built.
      Model model = null;
      
      // if an error handler is available then the model factory should be created with it.
      MddsModelFactory modelFactory = new MddsModelFactoryImpl();

      if (mddsErrorHandler != null)
          modelFactory.setErrorHandler(mddsErrorHandler);

      // attempt to create the model from the wsdl url
      try {
          final URL wsdlURL = getProcessor().getEndpoint().getWSDL();
          
          model = (wsdlURL != null) ? 
                       modelFactory.createModelFromWSDL(wsdlURL.toExternalForm()) : null;

      // the wsdl is not available from a url, it may be a def instance.
      } catch (Exception e) {
          final Definition definition =  getProcessor().getEndpoint().getWSDLDefinition();

          model = (definition != null) ? 
                       modelFactory.createModelFromWSDL(definition) : null;
      }

      // if any errors raise the exception - do not return a null model
      if (mddsErrorHandler != null && mddsErrorHandler.hasErrors()) {
          // The exception text is HTML, for callers that put it straight into an error page.
          throw new MddsException(mddsErrorHandler.getAllErrorsHtml());
      }
      
      return model;
  }
  
  /**
   * Logs "<port>:<msg>" as severe, for example "{urn:x}EchoPort:boom", or just the port name when
   * msg is null, and then always throws UnavailableException with the raw msg for
   * UNAVAILABLE_SECONDS.
   */
  protected void handleServletExceptions(Throwable e, String msg) throws ServletException {
	  String errmsg = getPortName() + (msg != null ? ':' + msg : "");
      ServerMessages.severeMsgServletException(errmsg, e);
      throw new UnavailableException(msg, UNAVAILABLE_SECONDS);
  }
  
  protected void handleServletExceptions(Exception e) throws ServletException {
	  handleServletExceptions(e, null);
  }

  /**
   * Writes the full stack trace to the severe log, except for PolicyEnforcementException, which is
   * not logged here.
   */
  protected void dumpStacktrace(Throwable e) {
    	if (!(e instanceof PolicyEnforcementException)) {
      	    ByteArrayOutputStream os = new ByteArrayOutputStream();	    
      	    e.printStackTrace(new PrintStream(os));	    
      	    ServerMessages.severeMessage(os.toString());
    	}
  }

  /**
   * Passed to UnavailableException as a number of seconds, so a servlet that fails init is
   * reported unavailable for ten minutes.
   */
  private static final int UNAVAILABLE_SECONDS = 600;
  
  //
  // Methods added for Diagnostic support
  //
  protected DiagnosticsAgent diagAgent = null;

  /**
   * Helper method to which call into DiagnosticsAgent to perform ADR dump.
   *
   * @param msgId App specific error message id
   * @param request The HttpServletRequest
   * @param processorContext The processor context
   * @param t Throwable associated with the error
   */
  protected void createIncidentRecord(String msgId, 
                                      HttpServletRequest request,
                                      ProcessorContext processorContext,
                                      Throwable t) {
      // Records a diagnostic incident tagged with msgId; doPost calls it with the message id that
      // matches each error branch.
      if (diagAgent != null) {
          diagAgent.createADRInc(msgId, request, processorContext, t);          
      }
  }

  /**
   * Helper method to which call into DiagnosticsAgent to perform all dump.
   *
   * @param request The HttpServletRequest
   * @param processorContext The processor context
   */
  protected void createDiagDump(HttpServletRequest request,
                                ProcessorContext processorContext) {
      // Dumps all diagnostics for the request without an associated throwable.
      if (diagAgent != null) {
          diagAgent.dumpAll(request, processorContext, null);
      }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.Servlet#destroy()
   */
  public void destroy() {
      // Teardown order: server config MBean, client config MBean, processor, cached context
      // attributes, diagnostics agent. A failure in either MBean teardown is logged and does not
      // stop the later steps; the association field then stays set.
      if (wsMBeanAssociationInfo != null) {
          synchronized (wsMBeanAssociationInfoLock) {
              try {
                  this.wsMBeanAssociationInfo.destroyConfigObjectAndAssociatedMBean();
                  this.wsMBeanAssociationInfo = null;
              } catch (Throwable e) {
                  dumpStacktrace(e);
              }
          }
      }
	  if (wsClientMBeanAssociationInfo != null) {
	      synchronized (wsClientMBeanAssociationInfoLock) {
	          try {
	              this.wsClientMBeanAssociationInfo.destroyConfigObjectAndAssociatedMBean();
	              this.wsClientMBeanAssociationInfo = null;
	          } catch (Throwable e) {
	    	      ByteArrayOutputStream os = new ByteArrayOutputStream();	    
	      	      e.printStackTrace(new PrintStream(os));	    
	      	      ServerMessages.severeMessage(os.toString());
	          }
	      }	  
      }     

	  // The processor is destroyed before the log line; "Unknown" placeholders stand in when the
	  // endpoint or its port name is missing.
	  WebServiceProcessor processor = getProcessor();
      if (processor != null) {
          processor.destroy();
          WebServiceEndpointInfo endpoint = processor.getEndpoint();
          QName portName = null;
          if (endpoint != null)
              portName = endpoint.getPortName();
          if (portName == null)
              portName = new QName("Unknown", "Unknown");
          ServerMessages.fineMsgServletDestroyed(portName);
      }

      // Removing the cached descriptor makes the next getWebServicesDescriptor call in this
      // context load it again.
      ServletContext sc = getServletContext();
      sc.removeAttribute(DEPLOYMENT_DESCRIPTOR_MODEL_ATTRIBUTE);
      sc.removeAttribute(DEPLOYMENT_DESCRIPTOR_URL);
      if (diagAgent != null) {
          diagAgent.close();
          diagAgent = null;
      }
  }

    /**
     * 
     * @param queryString String
     * @return boolean true if this String denotes a wsdl, xsd or orawsdl request.
     */
    protected static boolean isGetWsdlXsdRequest(String queryString) { 
	    // Matches parameter names only, case-insensitively, across '&'-separated parts. Examples:
	    // "wsdl" and "a=1&Xsd=2" give true; "wsdlx" and "a=wsdl" give false; null gives false.
	    if (queryString != null) {
            final String upperCaseQuery = queryString.toUpperCase();
            final String[] args = upperCaseQuery.split("&");
            for (int i = 0; i < args.length; i++) {
                String cmd = args[i];
                int ndx = cmd.indexOf('=');
                if (ndx > -1) {
                    cmd = cmd.substring(0, ndx);
                }
                if (cmd.equals("WSDL") || cmd.equals("ORAWSDL") || cmd.equals("XSD")) {
                    return true;
                }
            }
	    }
	    return false;
    }
    
    
    
    /**
     * In a subclass of this servlet return whether the test page can be exposed
     * or return false.
     * @param request HttpServletRequest
     * @return boolean true if the test page can be exposed
     */
    protected abstract boolean canExposeTestPage(HttpServletRequest request);
    
	/**
	 * Entry point for POST requests. Test-page form posts are redirected or refused with 403. Any
	 * other post runs setupExecutionContext, initProcessorContext and doService, maps each kind of
	 * failure to a context status and possibly a fault, and in the finally block writes the
	 * response unless a bad-request page was already written. resetExecutionContext and
	 * flushBuffer run on every path.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// now that we're reading the body of the request, make sure we get the
		// right encoding
		request.setCharacterEncoding("UTF-8");

		// A form post is treated as a test-page post only when ServletUtils also recognises it as
		// one.
		boolean formPost = isFormPost(request);
		boolean testPagePost = formPost && ServletUtils.isTestPagePost(request);  
		
		if (testPagePost) {
			// The subclass decides exposure; when it refuses, the client gets 403 with no body.
			if (canExposeTestPage(request)) {
			    redirectToWsUTC(request, response);
			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
	        }
		} else {
			// Each request gets a fresh context; its status, starting at OK, steers both the error
			// mapping and the final HTTP code.
			ProcessorContext processorContext = new ProcessorContext();
			WebServiceProcessor processor = getProcessor();
			
			try {			
				// Paired with resetExecutionContext in the outer finally, so the execution context
				// is reset even if writing the response throws.
				processor.setupExecutionContext();

				// Set only when the catch below has already written a bad-request page, so the
				// finally block does not write a second response.
				boolean processedPreprocessingError = false;

				WebServicePort mbean = WebServicesDescriptorRuntime
						.getMbean(processor.getEndpoint());
	            long dmsToken = 0;

	            try {
	            	// The token returned here is passed to the matching recordStop or recordAbort
	            	// so both refer to the same measurement.
	            	dmsToken = processor.recordStart(mbean, dmsToken);

					// throws SOAPException, ServletException, else proceed
					initProcessorContext(request, response, processorContext);

					doService(processorContext, processor, request, response);

	            } 
				// size limit excedded
				catch (RequestTooLongException e) { 
					// setupInputStream throws this when the declared length exceeds the endpoint
					// limit. It is turned into a "Client" WebServiceException, inserted as a SOAP
					// fault with the status insertSOAPFault returns, and not rethrown, so the
					// finally block writes that fault to the client.
					String emsg = e.getMessage();
					String message = ServerMessages.getString("OWS-04133", "(" + emsg + ")");
					WebServiceException e2 = new WebServiceException("OWS-04133", "Client", message, e);
					try {
						int status = processor.insertSOAPFault(processorContext.getMessageContext(), e2);
						processorContext.setStatus(status);
	        		} catch (SOAPException se) {
	    			// If the fault message cannot be built, status SYSTEMERROR is used, as for other
	    			// system errors.
	    			processorContext.setStatus(ProcessorContext.SYSTEMERROR);
	        		}
	        		ServerMessages.severeMsgServletException(getPortName(), e2);
	        		CommonMessages.fineMsgServletTrace(e2);
	        		dumpStacktrace(e2);
	                createIncidentRecord("OWS-04133", request, processorContext, e);
	            } 
				// for server side IOException, re-throw - not our problem
	            catch (IOException e) { 
	        		// The IOException is logged, recorded as an incident and rethrown; the finally
	        		// block still tries to write a response before it propagates.
	        		ServerMessages.severeMsgServletIoexception(getPortName(), e);
	        		CommonMessages.fineMsgServletTrace(e);
	    			dumpStacktrace(e);
	                createIncidentRecord("OWS-04026", request, processorContext, e);
	    			throw e;
	            } 
				// System error - re-throw
	            catch (ServletException e) { 
	    			// A ServletException is rethrown after logging, with incident id OWS-04005;
	    			// the status is left as it was for the finally block.
	    			dumpStacktrace(e);
	                createIncidentRecord("OWS-04005", request, processorContext, e);
	    			throw e;
	            } catch (Exception e) {
	    			// A SOAPException, direct or as the cause of a RuntimeException, goes through
	    			// handleSoapException, which always throws and sets the status. The thrown
	    			// exception, either a fault exception or the same SOAPException, replaces e
	    			// for the steps below.
	    			dumpStacktrace(e);
	    			
	    			if (e instanceof SOAPException || 
	    				(e instanceof RuntimeException && e.getCause() instanceof SOAPException)) {
	    				try {
	    					SOAPException se = (e instanceof SOAPException) ? (SOAPException)e : (SOAPException)e.getCause();
	    					handleSoapException(se, processorContext);
	    				} catch (Exception handledException) {
	    					e = handledException;
	    				}  
	    			}
	    			
	    			// no SOAP fault for a stream error on a REST-enabled endpoint
					if( isUseDisi() && !(e instanceof XMLStreamException &&  
							getProcessorForInvocation(request).getEndpoint().isRestSupported())) {
						// insertSOAPFault returns the status to use; if the fault cannot be built,
						// the status is left as it was for the check below.
						try {
							int status = processor.insertSOAPFault(processorContext.getMessageContext(), e);
							processorContext.setStatus(status);
						} catch (SOAPException se) {
		    			   }  
	    			}

					// Unless a partial response is under way, any status other than bad request,
					// bad content type or endpoint not found becomes SYSTEMERROR, the value the other error
					// paths use. Only the bad-request case writes its page here; every other
					// outcome is written by writeWebServiceResponse in the finally.
					if (processorContext.getStatus() != ProcessorContext.PARTIALRESPONSE) {
						// if no status set, this is a system error
						if (processorContext.getStatus() != ProcessorContext.BADREQUEST &&
							processorContext.getStatus() != ProcessorContext.BADCONTENTTYPE &&
							processorContext.getStatus() != ProcessorContext.ENDPOINTNOTFOUND) 
						    processorContext.setStatus(ProcessorContext.SYSTEMERROR);
						// Every non-partial error is logged as severe, whatever status it ends up
						// with.
						ServerMessages.severeMsgServletException(getPortName(), e);
						CommonMessages.fineMsgServletTrace(e); 
						// For bad requests the page is written here: 404 with an XML error when
						// the cause is a missing operation, otherwise the HTML bad-request page.
						// The abort is also recorded here because the finally block skips its own
						// recording.
						if (processorContext.getStatus() == ProcessorContext.BADREQUEST) {
							Throwable cause = e.getCause();
							if (cause != null && cause instanceof OperationNotFoundException) {
								writeErrorResponse(response, cause.getLocalizedMessage(),
										HttpServletResponse.SC_NOT_FOUND);
							} else {
								processBadRequest(response, e);
							}
							processor.recordAbort(mbean, dmsToken);
							processedPreprocessingError = true;
						} 
					}
				} finally {
					// alreadyProcessed is true only for the case handled in the catch above; all
					// other outcomes, including successes, are written below.
					boolean alreadyProcessed = false;
					if (processorContext.getStatus() == ProcessorContext.BADREQUEST && processedPreprocessingError) {
						alreadyProcessed = true; // already done this in catch above
					}
					// this is for system or business logic errors
					if (!alreadyProcessed) {
						try {
							// Whether the message context holds a fault decides between abort and
							// stop for the statistics token.
							if (processor.hasFault(processorContext.getMessageContext())) {
								processor.recordAbort(mbean, dmsToken);
							} else {
								processor.recordStop(mbean, dmsToken);
							}
							// The returned count feeds the response-size statistic.
							long resp_length = writeWebServiceResponse(processorContext, response);
							processor.recordResponseSize(processorContext, resp_length);
							// getContentLength returns -1 when the length is unknown, as with
							// chunked input. The counting stream stored by setupInputStream then
							// supplies the length, but only once it has been read to the end;
							// otherwise -1 is recorded.
							long req_length = request.getContentLength();
							// requestsize is unknown, writing at the end
							if (req_length == -1) {
								AdaptorInputStream ais = (AdaptorInputStream)request.getAttribute(ADAPTOR_INPUT_STREAM);
								if (ais != null && ais.isReadingFinished()) {
									req_length = ais.getLength();
								}
							}
							processor.recordRequestSize(processorContext, req_length);
							processor.recordSOAPFaultEvent(processorContext);
						} catch (Exception e) { 
							ServerMessages.fineMsgServletException(getPortName(), e); 
							CommonMessages.fineMsgServletTrace(e); 
	            			writeEverythingElseFailedErrorResponse(response);
						} finally {
							//finally, all input and output streams are freed. Close them only once here.
          			    	SOAPMessage message = 
          			    			processorContext.getMessageContext().getMessage();              
          			    	// Only MessageImpl instances expose close; other SOAPMessage types are
          			    	// left as they are.
          			    	if (message instanceof MessageImpl) {
          			    		((MessageImpl)message).close();
		            		}
						}
					}
				}

			} finally {
				// Runs after the response is written or an exception has escaped, undoing
				// setupExecutionContext.
				processor.resetExecutionContext();
			}
	   }
	   // Flushes for every branch, including the redirect and 403 cases of test-page posts.
	   response.flushBuffer();
	}

    /**
     * In DISI mode the processor supplies a DISIEndpoint for the request and invokeTubeEndpoint
     * handles it; when none can be found, a log line is written and processing falls back to the
     * plain doService used outside DISI mode.
     */
    private void doService(ProcessorContext processorContext, WebServiceProcessor processor, HttpServletRequest request, HttpServletResponse response) throws IOException, 
			SAXException, XMLStreamException, WSDLException, SOAPException, WebServiceException, InvocationTargetException, ServletException, ExecutionException, InterruptedException {
		if (isUseDisi()) {  
			DISIEndpoint disiEndpoint = null; 
			
			// Provides WebServiceProcessor invocations from the DISI runtime.
			disiEndpoint = processor.getDisiEndpoint(processorContext, request);
			if (disiEndpoint == null) {
				log("Could not determine endpoint so DISI will not be invoked");
				processor.doService(processorContext);
				return;
			} 
			processor.invokeTubeEndpoint(request, response, processorContext.getMessageContext(), processorContext, disiEndpoint);
		} else {
			processor.doService(processorContext);
		}
	}

    /**
     * A case-sensitive prefix test, so "application/x-www-form-urlencoded; charset=UTF-8" counts
     * as a form post and a request with no content type does not.
     */
    private boolean isFormPost(HttpServletRequest request) {
		return request.getContentType() != null &&
		request.getContentType().startsWith("application/x-www-form-urlencoded");
	}
    
    /**
     * Prepares the context for one request. It stores the servlet request, response and config in
     * the message context (writeWebServiceResponse later reads the request back), records URL data
     * and the principal, copies the HTTP headers into MimeHeaders and builds the request
     * SOAPMessage. Parse timing is recorded around message creation, with abort or stop chosen
     * from the status left by any error.
     */
    protected void initProcessorContext (HttpServletRequest request, HttpServletResponse response, ProcessorContext processorContext) throws IOException, SOAPException, WebServiceException, UnavailableException {
		processorContext.getMessageContext().setProperty("transport.http.servletRequest", request);
		processorContext.getMessageContext().setProperty("transport.http.servletResponse", response);
		processorContext.getMessageContext().setProperty("transport.http.servletConfig", getServletConfig());
		processorContext.setURLPattern(request.getServletPath());

		// save EndpointURL for later use
		StringBuffer sb = request.getRequestURL();
		processorContext.setEndpointURL(sb.toString());

    	// A default response type taken from the SOAP version; sendResponseMessage may replace it
    	// with the message's own Content-Type header.
    	response.setContentType(getContentType());

    	// Example: "/ctx/echo" becomes "/ctx/echo?wslazyloading"; a URI that already contains '?',
    	// such as "/a?b", becomes "/a?bwslazyloading".
    	String uri = request.getRequestURI();
    	if (uri.indexOf('?') >= 0) 
    		uri = uri + LAZY_LOADING_QUERY_STRING;
    	else
    		uri = uri + '?' + LAZY_LOADING_QUERY_STRING;
    	processorContext.setRequestURI(uri);

    	if (request.getUserPrincipal() != null)
    		processorContext.setUserPrincipalName(request.getUserPrincipal().getName());
    	
    	// removeHeader before the values are added leaves exactly one set of values per name, even
    	// if the container lists a name twice.
    	MimeHeaders headers = new MimeHeaders();
		Enumeration names = request.getHeaderNames();
		while (names.hasMoreElements()) {
    		String name = (String)names.nextElement();
    		headers.removeHeader(name);
    		Enumeration values = request.getHeaders(name);
    		while (values.hasMoreElements()) {
    			String value = (String)values.nextElement();
    			headers.addHeader(name, value);
    		}
		}

		SOAPMessage message = null;
		long dmsToken = 0;
		
		// A missing processor sets ENDPOINTNOTFOUND before throwing, so the eventual response is a
		// 404.
		if (getProcessorForInvocation(request) == null) {
			processorContext.setStatus(ProcessorContext.ENDPOINTNOTFOUND);
			throw new EndpointNotFoundException(request.getPathInfo());
		}

		WebServicePort mbean = WebServicesDescriptorRuntime.getMbean(getProcessorForInvocation(request).getEndpoint());
		try {
			dmsToken = getProcessorForInvocation(request).recordParseStart(mbean, dmsToken);
			// The charset found while parsing is stored in the message context for later stages
			// that need the request encoding.
			message = createSOAPMessage(request, headers, processorContext);
			String charset = (String) message.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
			if (charset != null) {
				processorContext.getMessageContext().setProperty("oracle.j2ee.ws.server.http.request.charset", charset);
			}	
		} catch (SOAPException e) {
			// handleSoapException always throws, so message is never assigned on this path and the
			// finally block sees the error status it set.
			handleSoapException(e, processorContext);
		} catch (SOAPNotSupportedException snse) {
			// The fault message replaces the request in the context before rethrowing; the status
			// is not changed here.
			message = snse.createSOAPFaultForException(processorContext.getMessageContext());
			processorContext.getMessageContext().setMessage(message);
			throw snse;
		// thrown by createSOAPMessage - convert to proper status code
		} catch (EndpointNotFoundException e) { 
			processorContext.setStatus(ProcessorContext.ENDPOINTNOTFOUND);
			throw e;
		} finally {
			// Only OK and PARTIALRESPONSE count as a successful parse; bad-request or system-error
			// statuses record an abort.
			if (processorContext.getStatus() == ProcessorContext.OK || 
			    processorContext.getStatus() == ProcessorContext.PARTIALRESPONSE)
				getProcessorForInvocation(request).recordParseStop(mbean, dmsToken);
			else // abort if badrequest or system error
				getProcessorForInvocation(request).recordParseAbort(mbean, dmsToken);
		}

		// At fine level the whole request is serialized for the log, unless streaming attachments
		// are configured, in which case only a placeholder is logged.
		if (ServerMessages.isLoggable(Level.FINE)) {
			boolean streaming = message.getProperty("streaming.props") != null;
			ServerMessages.fineMsgServletRequest(getPortName(), getMessageString(message, streaming));
		}

		// Reached only on success, since every catch above rethrows.
		processorContext.getMessageContext().setMessage(message);
    }

    /**
     * POST bodies are parsed; every other method goes the GET route and builds the message from
     * the URL. XMLStreamException is wrapped in a RuntimeException, which doPost handles only as a
     * generic exception.
     */
    protected SOAPMessage createSOAPMessage(HttpServletRequest request, MimeHeaders headers, ProcessorContext processorContext) throws IOException, SOAPException, WebServiceException {
    	if ("POST".equals(request.getMethod())) {
    		try {
    			return createSOAPMessageForPOST(request, headers, processorContext);
    		} catch (XMLStreamException e) {
    			throw new RuntimeException(e);
    		}
    	} else {
    		return createSOAPMessageForGET(request, headers, processorContext);
    	}
    }
    
    /* 
     This method is the same as the above but accepts a flag to keep XOP.
    */
    protected SOAPMessage createSOAPMessage(HttpServletRequest request, MimeHeaders headers, ProcessorContext processorContext, boolean keepXop) throws IOException, SOAPException, WebServiceException {
    	// Unlike the three-argument form, this one always treats the request as a POST, whatever
    	// its method.
    	try {
    		return createSOAPMessageForPOST(request, headers, processorContext, keepXop);
    	} catch (XMLStreamException e) {
    		throw new RuntimeException(e);
    	} 
    }

	private SOAPMessage createSOAPMessageForPOST(HttpServletRequest request,
			MimeHeaders headers, ProcessorContext processorContext) throws IOException, SOAPException,
			WebServiceException, XMLStreamException {
		return createSOAPMessageForPOST(request, headers,
				processorContext, false);
	}    

	/**
	 * Form posts are delegated first. Otherwise the body is wrapped by setupInputStream for the
	 * size limit, and an InputStreamCopier keeps the bytes isSoap reads while it peeks at the root
	 * element. An InputStreamSuture then replays those bytes followed by the rest of the stream,
	 * so the parser sees the complete body. The root namespace chooses between building a SOAP
	 * message and wrapping a REST payload.
	 */
	private SOAPMessage createSOAPMessageForPOST(HttpServletRequest request,
			MimeHeaders headers, ProcessorContext processorContext, boolean keepXop) throws IOException, SOAPException,
			WebServiceException, XMLStreamException {
		SOAPMessage message = null;
		if (isFormPost(request)) {
			return createSOAPMessageForFormPOST(request, headers, processorContext);
		}

		// A FastInfoset content type on an endpoint that has not enabled it becomes a plain
		// SOAPException, which handleSoapException turns into BADREQUEST.
		if (WebServiceUtils.isFastInfosetContentType(request.getContentType())
				&& !isFastInfosetEnabled(request)) {
			ServerMessages.warningFastInfosetDisabled();
			throw new SOAPException("FastInfoset is not supported for this endpoint!");  		
		}

		InputStream requestInputStream = request.getInputStream();
		requestInputStream = setupInputStream(getProcessor().getEndpoint(), request, requestInputStream);
		InputStreamCopier copyingStream = new InputStreamCopier(requestInputStream);
		boolean isSoap = isSoap(copyingStream, request);
		InputStreamSuture suture = new InputStreamSuture(copyingStream.getBytes(), requestInputStream);

		WebServiceEndpointInfo endpoint = getProcessorForInvocation(request).getEndpoint();
		String soapVersionString = getSoapVersionString(endpoint, request);
		SOAPVersion soapVersion = SOAPVersion.getSOAPVersionForVersion(soapVersionString);

		if (isSoap) {
			// The version from getSoapVersionString picks the fault-code namespace for the client
			// fault.
			if (!isSoapSupported(request)) { 
				throw new SOAPNotSupportedException(
						SOAPEnvelopeConstants.getSOAPEnvelopeConstants(
								soapVersion).getQNameFaultCodeClient(),
								"SOAP invocation is not supported for this endpoint!",
								null, null, soapVersion);
			}
			// Extra path info after the endpoint is refused unless the subclass allows it, giving
			// a 404 through EndpointNotFoundException.
			if (!allowPathInfo() && request.getPathInfo() != null) {
				throw new EndpointNotFoundException(request.getRequestURI());
			}

			// Factory properties: the XML format defaults to "javaDOM", XOP is kept only when
			// asked for, streaming-attachment settings and CDATA conversion follow the endpoint,
			// and the size limits and XTI caching settings are added below.
			Map<String, Object> properties = new HashMap<String, Object>();
			String soapxml = getProcessor().getEndpoint().getSoapXml().get("request");
			properties.put("SOAPMessageXmlFormat", soapxml != null ? soapxml : "javaDOM");
			if (keepXop) {
				properties.put("KeepXop", Boolean.TRUE);
			}	
			StreamingAttachmentsConfig conf = endpoint
					.getStreamingAttachmentsConfig();
			if (conf != null) {
				properties.put("streaming.props", conf);
			}	

			setSoapBodyStreaming(properties);
			setInputLimits(properties);
			// The kilobyte limit goes both into the properties and onto the suture itself, so the
			// raw stream is limited as well as the parser.
			setInputLimits(suture);
			if (!getProcessor().getEndpoint().getConvertCData()) {
				properties.put("oracle.webservices.soap.convertCDataToText", false);
			}
			setXTIConfigForCachingBinaryContent(properties);
			// The version string may be null when the endpoint declares none; the factory then
			// receives null.
			message = messageFactory.createVersionedMessage(headers, suture, soapVersionString, properties);
		} else {
			// A body whose root element is not a SOAP envelope is parsed as REST XML and wrapped
			// in a new SOAP body.
			message = makeSOAPMessageFromRestPayload(suture, headers,
					processorContext, soapVersionString);

		}	

		return message;
	}
    
	/**
	 * @param endpoint WebServiceEndpointInfo
	 * @param request HttpServletRequest
	 * @return String
	 */
	String getSoapVersionString(WebServiceEndpointInfo endpoint, HttpServletRequest request) {
		// Endpoints described by a WebServiceEndpoint report their version string directly;
		// otherwise the processor's SOAPVersion is turned into text, and null comes back when it
		// has none.
		if (endpoint instanceof WebServiceEndpoint)
		     return ((WebServiceEndpoint)endpoint).getSoapVersion();
		else {
	        SOAPVersion soapVersion = getProcessorForInvocation(request).getSoapVersion(endpoint);
	        return (soapVersion != null) ? soapVersion.toString() : null;					       
		}
	}

	/**
	 * Applies the endpoint's envelope limits to target according to its kind. A Map gets the
	 * limits as string properties, an InputStreamSuture gets the kilobyte limit, and a String is
	 * checked at once by character count. Example: "10" allows 10240 characters, and "-1" skips
	 * the check for strings. Returns the depth limit, or -1 when none is configured; a non-numeric
	 * value throws NumberFormatException.
	 */
	private int setInputLimits(Object target) throws SOAPException {
		String envLimitKBytes = getProcessor().getEndpoint().getEnvelopeLimits().get("kilobytes");
		if (envLimitKBytes != null) {
			if (target instanceof Map) ((Map<String, String>)target).put("env.kilobytes.limit", envLimitKBytes);
			else if (target instanceof InputStreamSuture) ((InputStreamSuture)target).setKilobyteLimit(Integer.parseInt(envLimitKBytes));
			else if (target instanceof String && !"-1".equals(envLimitKBytes)) {
				if (((CharSequence)target).length() > Integer.parseInt(envLimitKBytes)*1024) 
					throw new SOAPException(SAAJMessages.getString("OWS-12138"));
			}
		}

		String envLimitDepth = getProcessor().getEndpoint().getEnvelopeLimits().get("depth");
		if (envLimitDepth != null) {
			if (target instanceof Map) ((Map<String, String>)target).put("env.depth.limit", envLimitDepth);
			return Integer.parseInt(envLimitDepth);
		}
		return -1;
	}

	/*
	 * Called by classes that extends WebServiceServlet. Do not make this method private.  
	 * 
	 * @param properties Map<String, Object>
	 */
	protected void setXTIConfigForCachingBinaryContent(Map<String, Object> properties) {
		// Caching of binary content is configured only when the assembly registered in init and
		// the endpoint's feature is present and enabled; the mode enum's name and its first
		// argument, used as the temporary directory, are passed on.
		if (isWsmAssemblyRegistered) {
			final CacheBinaryContentFeature cbcf = getProcessor().getEndpoint().getXTIConfiguration();
	        if (cbcf != null && cbcf.isEnabled()) {
	            properties.put("oracle.webservices.soap.xti.config.mode", cbcf.getMode().name()); 
	            properties.put("oracle.webservices.soap.xti.config.tmpdir", cbcf.getArg1());
	        }
		}
    }

	/**
	 * Called by classes that extends WebServiceServlet. Do not make this method private. 
	 * 
	 * @param properties Map<String, Object>
	 */
	protected void setSoapBodyStreaming(Map<String, Object> properties) {
		// Always switches body streaming on; subclasses may override it to change that.
		properties.put("oracle.webservices.soap.soapBodyStreaming", Boolean.TRUE);
	}


	/**
	 * Parses the REST payload, either an InputStream or a String, into a DOM document with default
	 * entity resolution switched off, and inserts it into the body of a new empty SOAP message.
	 * The body's nesting limit comes from setInputLimits, -1 meaning none. "RestStyle" is set in
	 * the message context so writeWebServiceResponse later writes a bare XML response instead of
	 * an envelope.
	 */
	private SOAPMessage makeSOAPMessageFromRestPayload(Object restPayload,
			MimeHeaders headers, ProcessorContext processorContext, String version)
	throws SOAPException, IOException {
		Document xml = null;
		int nestDepth = setInputLimits(restPayload);
		try {
			processorContext.getMessageContext().setProperty(
					"RestStyle", "true");
			DOMParser parser = new DOMParser();
			parser.setAttribute("oracle.xdkjava.security.resolveEntityDefault", Boolean.FALSE);
			// Anything that is not an InputStream is cast to String, so the two callers pass only
			// those two types.
			if (restPayload instanceof InputStream) 
				parser.parse((InputStream)restPayload);
			else 
				parser.parse(new StringReader((String)restPayload));
			xml = parser.getDocument();
		} catch (SAXException saxe) {
			throw new SOAPException(saxe);
		}

		Map<String, Object> properties = new HashMap<String, Object>();
		String soapxml = getProcessor().getEndpoint().getSoapXml().get("request");
		properties.put("SOAPMessageXmlFormat", soapxml != null ? soapxml : "javaDOM");
		if (!getProcessor().getEndpoint().getConvertCData()) {
			properties.put("oracle.webservices.soap.convertCDataToText", false);
		}
		setSoapBodyStreaming(properties);
		setXTIConfigForCachingBinaryContent(properties);
		final SOAPMessage message;
		// Without a version the factory's default message type is used.
		if (version==null) {
			message = messageFactory.createMessage(properties);
		} else {
			message = messageFactory.createVersionedMessage(version, properties);
		}	
		BodyImpl body = (BodyImpl) message.getSOAPBody();
		body.setNestLimit(nestDepth);
		body.addDocument(xml);	

		// copy all of the original MimeHeaders into the new message
		MimeHeaders newHeaders = message.getMimeHeaders();
		// Every original header is copied so later stages see the request's headers on the wrapped
		// message; the last Content-Type seen is parsed for its charset.
		Iterator allHeaders = headers.getAllHeaders();
		ContentType contentType = null;
		while (allHeaders.hasNext()){
			MimeHeader header = (MimeHeader)allHeaders.next();
			newHeaders.addHeader(header.getName(),header.getValue());
			//see if we have a content-type.  we need the charset.
			if ("Content-Type".equals(header.getName())) {
				try {
					contentType = new ContentType(header.getValue());
				} catch (ParseException e) {
					throw new SOAPException (e);
				}
			}
		}
		SOAPMessageProperties.setRESTStyle(message, true); // mark this message as REST style, to suppress SOAPException on saveChanges.
		if (contentType != null) { //if we have a content-type see if charset was set so to set the first answer.
			String charset = contentType.getParameter("charset");	
			// Only charsets the JVM supports are adopted; for example "text/xml; charset=UTF-8"
			// sets UTF-8, while an unknown name leaves the encoding unset.
			if (charset != null && Charset.isSupported(charset)) { 
				message.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, charset);
			}
		}
		// Reading the body once here fills it from the stream so later callers do not hit a stream
		// error.
		message.getSOAPBody(); // populate elements from the new stream from startBody so users can call without stream exception.
		return message;	

	}

	protected SOAPMessage createSOAPMessageForFormPOST(HttpServletRequest request, MimeHeaders headers, ProcessorContext processorContext) throws IOException, SOAPException, WebServiceException {
		// Needs an HTTP POST binding operation whose input MIME type is form-encoded. Either
		// failure here throws directly, so doPost sees an OperationNotFoundException cause and
		// answers 404.
		String operationName = getOperationNameForRestFormPost(request);
		Operation httpOp = getHttpOperationFromModel(operationName, request, "POST");
		if (httpOp == null) {
			throw new SOAPException(new OperationNotFoundException(operationName));
		}

		HttpMessagePrototype httpProto = (HttpMessagePrototype)httpOp.getInputMessage().getExtension(
				HttpMessagePrototype.EXTENSION_TYPE);
		if (! "application/x-www-form-urlencoded".equals(httpProto.getMimeContentType())) {
			throw new SOAPException(new OperationNotFoundException(operationName));
		}

		return createSOAPMessageFromRequestParams(request, headers, processorContext, "POST", operationName, httpOp);
	}

	protected SOAPMessage createSOAPMessageForGET(HttpServletRequest request,
			MimeHeaders headers, ProcessorContext processorContext) throws IOException,
			SOAPException, WebServiceException {
		// The operation name is the first path segment after the servlet path; the operation is
		// looked up in the HTTP GET binding.
		String operationName = getOperationNameForRestGet(request);
		Operation httpOp = getHttpOperationFromModel(operationName, request, "GET");
		return createSOAPMessageFromRequestParams(request, headers, processorContext, "GET", operationName, httpOp);
	}

	protected SOAPMessage createSOAPMessageFromRequestParams(HttpServletRequest request, MimeHeaders headers, ProcessorContext processorContext, String httpMethod, String operationName, Operation httpOp) throws IOException, SOAPException, WebServiceException {
		try {
			// A null operation throws inside the try, so the catch below retries against the SOAP
			// port.
			if(httpOp == null) { 
				throw new SOAPException(new OperationNotFoundException(operationName));
			}
			String restPayload = buildRestPayloadFromURL(httpOp, request);
			String soapVersion = null;
			WebServiceEndpointInfo endpoint = getProcessor().getEndpoint();
			if (endpoint instanceof WebServiceEndpoint)
				soapVersion = ((WebServiceEndpoint)endpoint).getSoapVersion();
			return makeSOAPMessageFromRestPayload(restPayload, headers, processorContext, soapVersion);
		} catch (MddsException e) {
			throw new SOAPException(e);
		} catch (SOAPException se) {
			// An operation missing from the HTTP binding is retried as a GET against the SOAP port
			// under the same name; any other SOAPException is rethrown.
			if (se.getCause() instanceof OperationNotFoundException) {
				OperationNotFoundException onfe = (OperationNotFoundException) se.getCause();
				String opName = onfe.getOpName();
				return createSOAPMessageForGETUsingSOAPPort(request, headers, processorContext, opName);
			} else {
				throw se;
			}
		}
	}

	/**
	 * Builds a SOAP envelope from request parameters for an operation of the SOAP port.
	 * Document-literal wrapped operations get their parameters inside one complex node stored
	 * under the first part; other styles set parameters directly on the message node. The envelope
	 * is then serialized through the ADT serializer.
	 */
	private SOAPMessage createSOAPMessageForGETUsingSOAPPort(HttpServletRequest request, MimeHeaders headers, ProcessorContext processorContext, String operationName) throws IOException, SOAPException, WebServiceException {
		Operation soapOperation = getSOAPOperationFromModel(operationName, request);
		if (soapOperation == null) {
			throw new SOAPException(new OperationNotFoundException(operationName));
		}
		MessagePrototype prototype = (MessagePrototype)soapOperation.getInputMessage().getExtension(
				MessagePrototype.EXTENSION_TYPE);
		SAAJEnvelopeBuilder envelope = new SAAJEnvelopeBuilder();
		ADTEnvelopeSerializer aes = new ADTEnvelopeSerializer();
		DataTreeFactory dataTreeFactory = DataTreeFactory.newInstance();
		MessageNode messageNode = dataTreeFactory.createMessageNode();
		Map<String,String> paramNameValues = RestUtils.constructParamNameValues(null, request, operationName);
		if (prototype.isDocLitWrapped()) { 
			ComplexNode paramNode = dataTreeFactory.createComplexNode();  
			messageNode.setPart(prototype.getPartName(0), paramNode);
			RestUtils.setParams(prototype.getWrappedParams(), paramNode, paramNameValues);
		} else {
			RestUtils.setParams(prototype, messageNode, paramNameValues);
		}	

		try {
			aes.serialize(prototype, messageNode, envelope);
		} catch (MddsException e) {
			throw new SOAPException(e);
		}
		return envelope.getMessage();
	}

	/**
	 * Any failure to build the model is swallowed and reported as null, as is a name no operation
	 * carries; the first operation with the requested name wins.
	 */
	protected Operation getSOAPOperationFromModel(String operationName, HttpServletRequest request) {
		Model model = null;
		try {
			model = createMddsModel(request);
		} catch (Exception e) {
		}
		if (model == null) {
			return null;
		}
		Service s = model.getService(getProcessor().getEndpoint().getServiceName());
		Port p = s.getPort(getProcessor().getEndpoint().getPortName().getLocalPart());
		Operation[] operations = p.getOperations();
		for (int i = 0; i < operations.length; i++) {
			if (operations[i].getOperationName().equals(operationName)) {
				return operations[i];
			}
		}
		return null;
	}

	protected String getOperationNameForRestGet(HttpServletRequest request) {
		// Example: path info "/getQuote/extra" gives "getQuote"; "/op" gives "op".
		String opName = request.getPathInfo().substring(1);
		int pathInfoEndIdx = opName.indexOf('/');
		if (pathInfoEndIdx >= 0) opName = opName.substring(0, pathInfoEndIdx);
		return opName;
	}

	protected String getOperationNameForRestFormPost(HttpServletRequest request) {
		// Null when the parameter is absent, which then becomes an OperationNotFoundException for
		// "null".
		return request.getParameter("operationName");
	}

	/**
	 * Checks whether the root element of the payload is a SOAP 1.1 or SOAP 1.2 envelope.
	 */
	protected boolean isSoap(InputStream inputStream, HttpServletRequest request) throws XMLStreamException {
		// Endpoints without REST support are treated as SOAP without reading the stream at all.
		if (!getProcessorForInvocation(request).getEndpoint().isRestSupported()) return true;
		SOAPEnvelopeConstants soap11EnvelopeConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(SOAPVersion.SOAP_11);
		SOAPEnvelopeConstants soap12EnvelopeConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(SOAPVersion.SOAP_12);
		XMLStreamReader staxReader = null;
		XMLInputFactory xif = XMLUtil.createXMLInputFactory();
		if (request.getCharacterEncoding() != null) {
			staxReader = xif.createXMLStreamReader(inputStream, request.getCharacterEncoding());
		} else {
			staxReader = xif.createXMLStreamReader(inputStream);
		}	
		// Advances to the first start element; a DTD before it is refused with a RuntimeException.
		while (staxReader.hasNext() && staxReader.next() != XMLStreamReader.START_ELEMENT) {
			if (staxReader.getEventType() == XMLStreamReader.DTD) 
				throw new RuntimeException(ServerMessages.getString("OWS-04137"));
		}
		final String nsUri = staxReader.getName().getNamespaceURI();
		// Any root element outside the SOAP 1.1 and 1.2 envelope namespaces counts as REST.
		return soap11EnvelopeConstants.getEnvelope().equals(nsUri) || soap12EnvelopeConstants.getEnvelope().equals(nsUri);
	}

	protected long writeWebServiceResponse(ProcessorContext processorContext,
			HttpServletResponse response) throws IOException, javax.xml.soap.SOAPException {
		// The status is set before anything else is written so it applies to every path below,
		// including one-way responses.
		setStatus(processorContext, response);
		SOAPMessage message;
		// A null message means a one-way exchange; only for PARTIALRESPONSE (202) is the content
		// type cleared and the length set to 0. The method then returns 0 bytes.
		if ( (message = getValidatedSOAPMessage(processorContext)) == null ) {
			ServerMessages.fineMsgServletOneway();
			if (processorContext.getStatus() == ProcessorContext.PARTIALRESPONSE) {
				response.setContentType(null);
				// first set content type to null resets the content type to what it was before and then remove
				// content-type header in case status other than 200 series was set previously
				response.setHeader("Content-Type", null);
				response.setContentLength(0);
			}	
			return 0;
		} 

		// "RestStyle" is set by makeSOAPMessageFromRestPayload; its presence makes
		// sendResponseMessage unwrap the body instead of writing the envelope.
		boolean isRest = Boolean.valueOf((String)processorContext.getMessageContext().getProperty("RestStyle"));
                HttpServletRequest req = (HttpServletRequest)processorContext.getMessageContext().getProperty("transport.http.servletRequest");
		if (req!=null){
			// The request's protocol is copied onto the message as "http.version" for the writer.
			message.setProperty("http.version",req.getProtocol());
		}
		
		return sendResponseMessage(response, message, isRest, isMtomConfigured(processorContext));
	}

	protected boolean isMtomConfigured (ProcessorContext processorContext) {
		// An absent property means MTOM is not configured.
		final Boolean mtom = (Boolean) processorContext.getMessageContext().getProperty("oracle.integration.platform.web.service.mtomConfig");
		return mtom != null && mtom;
	}


	/**
	 * Maps the context status to an HTTP code; statuses not listed, including OK, give 200, and
	 * both SYSTEMERROR and EXCEPTION give 500.
	 */
	protected void setStatus(ProcessorContext processorContext,
			HttpServletResponse response) {
		// set response status
		int status = HttpServletResponse.SC_OK;

		switch (processorContext.getStatus()) {
		case ProcessorContext.PARTIALRESPONSE:
			status = HttpServletResponse.SC_ACCEPTED;
			break;
		case ProcessorContext.SYSTEMERROR:
			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			break;
		case ProcessorContext.ENDPOINTNOTFOUND:
			status = HttpServletResponse.SC_NOT_FOUND;
			break;
		case ProcessorContext.BADREQUEST:
			status = HttpServletResponse.SC_BAD_REQUEST;
			break;								
		case ProcessorContext.EXCEPTION:
			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			break;
		case ProcessorContext.BADCONTENTTYPE:
			status = HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE;
			break;
		case ProcessorContext.AUTHENTICATION_FAILED:
			status = HttpServletResponse.SC_UNAUTHORIZED;
			break;
		case ProcessorContext.NOT_AUTHORIZED:
			status = HttpServletResponse.SC_FORBIDDEN;
			break;
		}
		response.setStatus(status);	
	}

	protected SOAPMessage getValidatedSOAPMessage(ProcessorContext processorContext)
			throws javax.xml.soap.SOAPException {
		// Prepares the outgoing message: it copies the streaming flags, logs the message at fine
		// level, and calls saveChanges when the message needs it, except for streamed provider
		// responses.
		SOAPMessage message = processorContext.getMessageContext().getMessage();
		if (message != null) {
			Boolean streamProviderResponse = (Boolean)processorContext.getMessageContext().getProperty("oracle.j2ee.ws.server.stream.provider.response");
			if (streamProviderResponse != null && streamProviderResponse) {
				message.setProperty("StreamOutgomingAttachments", streamProviderResponse);
			}
			StreamingAttachmentsConfig conf = getProcessor().getEndpoint().getStreamingAttachmentsConfig();
			if (conf != null) {
				message.setProperty("streaming.props", conf);
			}	
			if (ServerMessages.isLoggable(Level.FINE)) {
				String messageString = getMessageString(message, conf != null);
				if (message.getSOAPBody().hasFault()) {
					ServerMessages.fineMsgServletFault(getPortName(), messageString);
				} else {
					ServerMessages.fineMsgServletResponse(getPortName(), messageString);
				}
			}

			// saveChanges is skipped for streamed provider responses.
			if ((streamProviderResponse == null || !streamProviderResponse)){
				if (message.saveRequired())
					message.saveChanges();
			}
		}
		return message;
	}

	protected void invokeRESTFromGET(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// now that we're reading the body of the request, make sure we get the
		// right encoding
		request.setCharacterEncoding("UTF-8");
		// The encoding is set first so parameter decoding uses UTF-8.
		invokeOperation(request, response);
	}

	private javax.wsdl.Port findHttpWsdlPort(HttpServletRequest request, String httpMethod) {
		// From the WSDL definition, finds the SOAP port's port type and scans all bindings for one
		// with the same port type whose HTTP verb matches; the service port bound to that binding
		// is returned. The result is null without a definition or a match, and when several
		// bindings match, the map's iteration order decides.
		Definition def = getProcessorForInvocation(request).getEndpoint().getWSDLDefinition();  
		if (def != null) {
			QName portName = getProcessorForInvocation(request).getEndpoint().getPortName();
			javax.wsdl.Service wsdlService = def.getService(getProcessorForInvocation(request).getEndpoint().getServiceName());
			javax.wsdl.Port wsdlSoapPort = wsdlService.getPort(portName.getLocalPart());
			QName portTypeName = wsdlSoapPort.getBinding().getPortType().getQName();
			for (Object wsdlBindingObj: def.getAllBindings().values()) {
				Binding wsdlBinding = (Binding) wsdlBindingObj;
				if (portTypeName.equals(wsdlBinding.getPortType().getQName()) && isHttpBinding(wsdlBinding, httpMethod)) 	
					return getWsdlPortForBinding(wsdlService, wsdlBinding);
			}
		}
		return null;
	}

	private boolean isHttpBinding(Binding wsdlBinding, String httpMethod) {
		// The first HTTPBinding extension decides, comparing its verb ignoring case; a binding
		// without one gives false.
		boolean ishttp = false;
		List exts = wsdlBinding.getExtensibilityElements();
		for (Object e: exts) {
			if (e instanceof HTTPBinding) 
				return httpMethod.equalsIgnoreCase(((HTTPBinding)e).getVerb()); 
		}
		return ishttp;
	}

	private javax.wsdl.Port getWsdlPortForBinding(javax.wsdl.Service wsdlService, Binding wsdlBinding) {
		for (Object wsdlPortObj:  wsdlService.getPorts().values()) {
			javax.wsdl.Port wsdlPort = (javax.wsdl.Port) wsdlPortObj;
			// Compared by identity, which works because the port and the binding come from the
			// same Definition.
			if (wsdlPort.getBinding() == wsdlBinding) {
				return wsdlPort;
			}
		}
		return null;
	}

	private Operation getHttpOperationFromModel(String operationName, HttpServletRequest request, String httpMethod) {
		// The HTTP port is found in the WSDL first and then looked up by name in the MDDS model;
		// any failure to build the model yields null.
		javax.wsdl.Port wsdlHttpPort = findHttpWsdlPort(request, httpMethod);
		if (wsdlHttpPort == null) {
			return null;
		}
		Model model = null;
		try {
			model = createMddsModel(request);
		} catch (Exception e) {
		}
		if (model == null) {
			return null;
		}
		Service s = model.getService(getProcessorForInvocation(request).getEndpoint().getServiceName());
		Port p = s.getPort(wsdlHttpPort.getName());
		Operation[] operations = p.getOperations();
		for (int i = 0; i < operations.length; i++) {
			if (operations[i].getOperationName().equals(operationName)) {
				return operations[i];
			}
		}
		return null;
	}

	/**
	 * Runs a REST GET without doPost's error mapping. It builds the context and the message from
	 * the URL, invokes the processor and writes the bare XML result. Sizes are measured by
	 * serializing each message. A missing operation gives a 404 XML error and any other failure a
	 * 500.
	 */
	private void invokeOperation(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			response.setContentType("text/xml; charset=\"UTF-8\"");
			ProcessorContext processorContext = new ProcessorContext();
			initProcessorContext(request, response, processorContext);
			// getSession() creates a session when the request has none.
			processorContext.setContextualizer(new ServletContextualizer(
					request.getSession().getServletContext(),
					request, response));
			WebServiceProcessor processor = getProcessorForInvocation(request);
			processor
					.recordRequestSize(processorContext, getSOAPMessageSize(processorContext
							.getMessageContext().getMessage()));
			// An EndpointNotRunningException is ignored; the message written afterwards is
			// whatever the context then holds.
			try { 
				doService(processorContext, getProcessor(), request, response);
			} catch (EndpointNotRunningException e) {
			}
			SOAPMessage message = processorContext.getMessageContext().getMessage();
			processor.recordResponseSize(processorContext, getSOAPMessageSize(message));
			processor.recordSOAPFaultEvent(processorContext);

			if (message != null) {
				AdaptorOutputStream out = new AdaptorOutputStream(response.getOutputStream());
				writeRestResponse(message, response, out);
				// The length comes from the counting stream wrapped around the servlet output.
				response.setContentLength((int)out.getLength());
			} else {
				// No message means no body: the content type is cleared and the length set to 0.
				response.setContentType(null);
				response.setContentLength(0);
			}
		} catch (Exception e) {
			// A missing operation gives 404; any other failure gives 500 with the message as the
			// error text. If writing that error fails too, only a stack trace is printed.
			Throwable cause = e.getCause();
			try {
				if (cause != null && cause instanceof OperationNotFoundException) {
					writeErrorResponse(response, cause.getLocalizedMessage(),
							HttpServletResponse.SC_NOT_FOUND);
				} else {
					writeErrorResponse(response, e.getLocalizedMessage(),
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			} catch (IOException ioe){
				e.printStackTrace();
			}
		}
	}

	private String buildRestPayloadFromURL(Operation httpOperation,
			HttpServletRequest request) throws MddsException {
		String operationName = null;
		HttpMessagePrototype httpProto = null;
		// With a null operation, both prototype and operation name stay null and are passed on as
		// such.
		if (httpOperation != null) {
			httpProto = (HttpMessagePrototype)httpOperation.getInputMessage().getExtension(
					HttpMessagePrototype.EXTENSION_TYPE);
			operationName = httpOperation.getOperationName();
		}
		// The request parameters fill the prototype's parameter node, and the serializer turns the
		// message node into the XML payload string.
		HttpMessageSerializer hms = new HttpMessageSerializer();
		Map<String, String> paramNameValues= RestUtils.constructParamNameValues(httpProto,
				request, operationName);
		MessageNode messageNode = HttpMessageSerializer.makeNewMessageNode(httpProto);
		ComplexPrototype proto = HttpMessageSerializer.getActualPrototype(httpProto);
		ComplexNode paramNode = (ComplexNode)HttpMessageSerializer.getActualAdt(httpProto, messageNode);
		RestUtils.setParams(proto, paramNode, paramNameValues);
		StringWriter sw = new StringWriter();
		hms.serializeToXmlPayload(httpProto, messageNode, sw);
		return sw.toString();
	}

	private long getSOAPMessageSize(SOAPMessage msg) {
		long rtn = 0;

		if (msg != null) {
			// With a null target the stream serves only as a byte counter; the size is 0 for a
			// null message or when writing did not finish.
			AdaptorOutputStream aos = new AdaptorOutputStream(null);

			try {
				msg.writeTo(aos);
				aos.close();
			} catch (Exception e) {
				// due to only using message in AdaptorOutputStream
				// no IOExceptions should be thrown.
			}
			if (aos.isWritingFinished())
				rtn = aos.getLength();
		}
		return rtn;
	}

	/**
	 * Copies the message's MIME headers onto the response and writes the body. For SOAP, a
	 * Content-Length header is used as the exact length. For REST the body is unwrapped, so that
	 * length no longer fits and serves only as a buffer-size hint. Unparseable numbers are logged
	 * and skipped. Returns the header length, or the counted bytes when there was none.
	 */
	protected long sendResponseMessage(HttpServletResponse response, SOAPMessage message, boolean isRest, boolean isMtomConfigured)
			throws IOException, javax.xml.soap.SOAPException {
		//First call out to all the MIME headers from the SOAPMesage and set them as headers on the HttpServletResponse
		final Iterator iterator = message.getMimeHeaders().getAllHeaders();
		long contentLength = -1;
		while (iterator.hasNext()) {
			final MimeHeader header = (MimeHeader) iterator.next();
			try {
				if ("Content-Length".equalsIgnoreCase(header.getName())) {
					if (!isRest) {
					    contentLength = Long.parseLong(header.getValue());
						response.setContentLength(safeLongToInt(contentLength));
					}
					else { //This needs to be a hint, how much of a response to buffer before setting content.
						response.setBufferSize(safeLongToInt(Long.parseLong(header.getValue())));
					}
				} else if ("Content-Type"
						.equalsIgnoreCase(header.getName())) {
					// Content-Type is set both as a raw header and through setContentType, so the
					// response's own content type stays in step.
					response.setHeader(header.getName(), header
							.getValue());
					response.setContentType(header.getValue());
				} else {
					response.setHeader(header.getName(), header.getValue());
				}
			} catch (NumberFormatException e) {
				ServerMessages
						.warningMsgServletTrace(e);
			}
		}

		OutputStream os = response.getOutputStream();
        if (contentLength == -1) { // length unknown, count the bytes written
           os =  new AdaptorOutputStream(response.getOutputStream());
        }      
        
        //calls out to write SOAPMessage content to HTTP output stream
        if (isRest) { 
        	writeRestResponse(message, response, os);
        } else {
    		message.writeTo(os);
        }	
	      
        // After counting, REST responses get their Content-Length, and the counting wrapper is
        // closed.
        if (contentLength == -1) {
           contentLength = ((AdaptorOutputStream)os).getLength();
   		   if (isRest) { response.setContentLength((int)contentLength); }
   		   os.close();
        }

		return contentLength;
	}

	/**
	 * Narrows a long to an int, throwing when the value does not fit; for example 3000000000 turns
	 * negative when cast and is refused. The IllegalArgumentException leaves sendResponseMessage,
	 * whose loop catches only NumberFormatException.
	 */
	private static int safeLongToInt(long l) {
		int i = (int) l;
		if ((long) i != l) {
			throw new IllegalArgumentException(l
					+ " cannot be cast to int without changing its value.");
		}
		return i;
	}

	private void writeRestResponse(SOAPMessage message,
			HttpServletResponse response, OutputStream outStream)
			throws SOAPException, IOException {
		// A non-fault body is written as its first element child only, encoded as UTF-8; text
		// nodes are skipped, and an empty body writes nothing.
		if (!message.getSOAPBody().hasFault()) {
			if (response.getCharacterEncoding()==null) //If this is not set before get writer it will default to ISO-8859-1, we need UTF-8
				response.setCharacterEncoding("UTF-8");
			response.setContentType("text/xml");
			Iterator children = message.getSOAPBody().getChildElements();
			Element response2 = null;
			while (children.hasNext()) {
				Node child = (Node) children.next();
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					response2 = (Element) child;
					break;
				}
			}
			if (response2 != null) {
				outStream.write(XMLUtil.element2String(response2).getBytes("UTF-8"));
			}
		} else {
			writeRESTFault(response, message, outStream);
		}
	}

	/**
	 * Writes a 500 response whose body is "<error>" around the escaped fault string; the value
	 * returned is the character count of the buffer.
	 */
	private long writeRESTFault(HttpServletResponse response,
			SOAPMessage message, OutputStream outStream)
			throws IOException, SOAPException {
		// set response status
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/xml");

		StringBuffer buffer = new StringBuffer();
		buffer.append("<error>");
		buffer.append(XMLWriter.escapeText(message.getSOAPBody().getFault()
				.getFaultString()));
		buffer.append("</error>");
		outStream.write(buffer.toString().getBytes("UTF-8"));
		return buffer.length();
	}

	/**
	 * Write an error message for a bad HTTP GET.
	 * <p>
	 * 
	 * 
	 * @param response
	 *            The HttpServletResponse.
	 * @throws IOException
	 * 
	 */
	protected long writeGetNotSupported(HttpServletResponse response)
			throws IOException {
		// set response status
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		// The value returned is the character count of the page text, not counting the line
		// separator that println adds.
		PrintWriter out = response.getWriter();
		response.setContentType("text/html");

		StringBuffer buffer = new StringBuffer();

		buffer.append("<HTML><HEAD><TITLE>");
		buffer.append("Web Service");
		buffer.append("</TITLE></HEAD><BODY><H2>");
		buffer.append("HTTP GET Not Supported");
		buffer.append("</H2>");
		buffer.append("</BODY></HTML>");

		out.println(buffer.toString());

		return buffer.length();
	}

	/**
	 * Writes status code responseCode and an "<error>" element with the HTML-encoded message;
	 * doPost and invokeOperation use it for missing operations.
	 */
	private long writeErrorResponse(HttpServletResponse response,
			String errorMsg, int responseCode) throws IOException {
		// set response status
		response.setStatus(responseCode);
		PrintWriter out = response.getWriter();
		response.setContentType("text/xml");

		StringBuffer buffer = new StringBuffer();

		buffer.append("<error>");
		buffer.append(ServletUtils.htmlEncode(errorMsg));
		buffer.append("</error>");

		out.println(buffer.toString());

		return buffer.length();
	}

	protected void writeEverythingElseFailedErrorResponse(HttpServletResponse servletResponse) {
		// servlet container is in trouble, just set response status to internal error
		// no payload!
		servletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		// An explicit zero length so the response carries no body.
		servletResponse.setContentLength(0);
	}

	/**
	 * Used to dump SOAP messages
	 * 
	 * @param message
	 *            The SOAP message
	 * @return The SOAP message as a <code>String</code>
	 */
	protected String getMessageString(SOAPMessage message, boolean streaming) {
		// With streaming attachments the message is not serialized and a placeholder is returned.
		// Otherwise it is decoded with the platform default charset, and an empty string comes
		// back if writing fails.
		if (streaming) {
			return "Streaming attachments configured, message cannot be logged.";
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			message.writeTo(outputStream);
			return new String(outputStream.toByteArray());
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Get the content type used for SOAP response messages.
	 * 
	 * @return "text/xml" for SOAP 1.1, "application/soap+xml" otherwise
	 */
	protected String getContentType() {
		// Only an explicit SOAP 1.1 version gives "text/xml"; a null version gives the SOAP 1.2
		// type.
		return SOAPVersion.SOAP_11.equals(soapVersion) ? "text/xml"
				: "application/soap+xml";
	}

	/**
	 * Get the URI path to the WSDL file.
	 * <p>
	 * The concrete class should override this method.
	 * 
	 * 
	 * @param request
	 *            A HTTP servlet request used to determine the location of the
	 *            WSDL file.
	 * @return The path to the generated WSDL.
	 */
	protected String getPathToWSDL(HttpServletRequest request) {
		// Returns the four-character text "null", not a null reference.
		return "null";
	}

	/**
	 * Display an error page for the given exception.
	 * 
	 * @param e
	 *            An optional <code>Exception</code> describing the failure.
	 */
	protected void displayErrorPage(HttpServletRequest request,
			HttpServletResponse response, Exception e) throws IOException {
		displayErrorPage(request, response, e, null);
	}

	/**
	 * Display an error page with the html encoded information about errors that
	 * occurred.
	 * 
	 * The mddsErrorHandler is optionally used during the creation of the model.
	 * 
	 * @param request -
	 *            the request used to get the logging path
	 * @param e -
	 *            an exception (may be null) used to give more information about
	 *            the failure
	 * @param mddsErrorHandler -
	 *            an error handler optionally used during the creation of the
	 *            model which will print all the errors (may be null).
	 * 
	 */
	protected void displayErrorPage(HttpServletRequest request,
			HttpServletResponse response, Exception e,
			MddsErrorHandlerImpl mddsErrorHandler) throws IOException {
		// Writes an HTML page saying the test page cannot be used. It names the endpoint and links
		// to "?WSDL" on the encoded request URI. MDDS errors take precedence over the exception;
		// when the exception is used, its stack trace is also logged as severe.
		PrintWriter out = response.getWriter();

		String servletPath = request.getServletPath();
		String requestURI = ServletUtils.getRequestURI(request);

		response.setContentType("text/html");

		out.println("<html><head><title>"
                + servletPath + " Web Service</title>");
        out.println("<style type=\"text/css\" media=\"screen\">"
				+ "A:link { font-family: Arial, Helvetica, sans-serif; color:#663300; background-color : #FFFFFF;}\n"
				+ "A:active { font-family: Arial, Helvetica, sans-serif; color:#ff6600; background-color : #FFFFFF;}\n"
				+ "A:visited { font-family: Arial, Helvetica, sans-serif; color:#996633; background-color : #FFFFFF;}\n"
				+ "A.navigation:link{font-family: Arial, Helvetica, sans-serif;font-size:65%;color:#996633;background-color : #FFFFFF;}\n"
				+ "A.navigation:active{ font-family: Arial, Helvetica, sans-serif; font-size:65%; color:#996633; background-color : #FFFFFF;}\n"
				+ "A.navigation:visited{ font-family: Arial, Helvetica, sans-serif; font-size:65%; color:#996633; background-color : #FFFFFF;}\n"
				+ "BODY, P, LI, UL, OL { font-family: Arial, Helvetica, sans-serif; font-size:12px; color:#000000; background-color : #FFFFFF;}\n"
				+ "H1 { font-family: Arial, Helvetica, sans-serif; font-size:150%; color:#336699; background-color : #FFFFFF; border : solid #CCCC99; border-width : 0px 0px 2px 0px; width : 100%;}\n"
				+ "H2 {font-family: Arial, Helvetica, sans-serif; font-size:120%; color:#336699; background-color : #FFFFFF; border : solid #cccc99; border-width : 0px 0px 2px 0px; width : 100%;}\n"
				+ "H3 {font-family: Arial, Helvetica, sans-serif;font-size:110%;color:#336699;background-color : #FFFFFF;width : 100%;}\n"
				+ "H4 {font-family: Arial, Helvetica, sans-serif;font-size:10pt;color:#000000;background-color : #FFFFFF;font-weight: bold;width : 100%;}\n"
				+ "P.indent {text-indent: 9%;}\n\n"
				+ ".testpage-message-body-editor { margin: 10 0 10px 10px; font-size: 12px; }\n\n"
				+ ".testpage-complex-editor { margin: 10 0 0 10px; font-size: 12px;}\n\n"
				+ ".testpage-complex-editor-body { margin: 10 0 0 10px; }\n\n"
				+ ".testpage-complex-editor-part {"
				+ "\tmargin: 10 10 0 10px; }\n\n"
				+ ".testpage-header-editor { margin: 10 0 30 10px; font-size: 12px; }\n\n"
				+ ".testpage-header-editor-part { margin: 0 0 10 0px; font-size: 12px; }\n\n"
				+ ".testpage-simpletype-type-tag  { color: rgb(128, 0, 128); padding: 0px;"
				+ "\tfont-size: 12px; margin: 0 2 0 10px; }\n\n"
				+ ".testpage-simpletype-tag {color: blue; font-size: 12px; margin: 0 6 0 2px; text-align:right; }\n\n"
				+ ".testpage-complextype-tag  {color: black; font-size: 12px; font-weight: bold;}\n\n"
				+ ".testpage-input {font-size: 12px; text-align:left; }\n\n"
				+ ".testpage-input-box {border: 1px solid dimgray; font-size: 12px; text-align:left;}\n\n"
				+ ".testpage-dropdown { font-size: 12px;}\n\n"
				+ ".testpage-dropdown-box {font-size: 12px;}\n\n"
				+ ".testpage-arraytype-tag {color: black; font-size: 12px; font-weight: bold;}\n\n"
				+ ".testpage-array-element-tag { margin: 0 0 0 10px; }\n\n"
				+ ".testpage-array-element { margin : 10px; background-color: #FFFFFF; background-image: url(\"med_sub_BG.gif\"); }\n\n"
				+ ".testpage-arraytype-adder { font-size: 12px; }\n\n"
				+ ".testpage-checkbox { height: 12px; width: 12px; margin: 2 2 3 0px; }\n\n"
				+ "table {border-spacing: 0;}\n\n"
				+ "td {padding: 1px 4px 1px 4px; width: 130px; }\n\n"
				+ ".testpage-invocation-textarea { margin: 10px 0 0 10px; font-size: 12px; border-top: solid #95b7cd 1px;\n"
				+ "     border-left: solid #95b7cd 1px; border-bottom: solid #95b7cd 1px; border-right: solid #95b7cd 1px; }\n\n"
				+ ".testpage-invocation-button { margin: 10px 0 10px 150px; font-size: 12px;}\n\n"
				+ ".testpage-array-remove { background-image: url(delete.gif); "
				+ " background-repeat: no-repeat; clear: both; display: inline-block; }\n\n"
				+ ".testpage-array-add { background-image: url(add.gif); "
				+ " background-repeat: no-repeat; clear: both; display: block; position: relative; left: 1px}\n\n"
				+ ".xmlViewer {font-family: monospace; height: 300px; width: 95%; overflow: auto; position: relative; left:0px;}\n\n"
				+ ".xmlViewer2 {font-family: monospace; height: 85%; width: 95%; overflow: auto; position: relative; left:0px;}\n\n"
				+ ".xmlTag {color: #336699; background-color: transparent; font-weight: bold;}\n\n"
		        + ".xmlAttName {color: #990000; background-color: transparent}\n\n"
		        + ".xmlAttEqual {color: #006699; background-color: transparent}\n\n"
				+ ".xmlAttValue {color: #0033cc; background-color: transparent}\n\n"
				+ ".mode-select { margin: 0 0 0 10px;}\n\n"
				+ ".extras { margin: 10px 0 0 0px; font-size: 12px; }\n\n"
				+ ".expander-open {background-image: url(disclosure_expanded.png); background-repeat: no-repeat; background-position: center; display:inline-block;}\n\n"
				+ ".expander-closed { background-image: url(disclosure_collapsed.png); background-repeat: no-repeat; background-position: center; display:inline-block;}\n\n"
				+ "div.bar {width:85%; padding-left:15px; border-color: rgb(128,128,128);border-width: 0px 0px 1px 0px ; border-style:solid; line-height: 0}\n\n"
				+ "div.container {position:relative; border-width:1px; border:solid #95b7cd 2px; margin-top:20px;padding-top:20px}\n\n"
				+ "div.operation {position:absolute; top:-12px; left:40px; background-color:white}\n\n"
				+ "a .alt { visibility: hidden; position: relative; left: -4px; }\n"
				+ "</style>");
     
		out.println("</head><body>");
		out.println("<h2> Cannot Test this Web Service using the Test Page </h2>");
		out.println();

		WebServiceEndpointInfo endpoint = getProcessor().getEndpoint();
		if (endpoint == null) {
			out.print("<h3>" + "Unknown Endpoint");
		} else {
			out.print("<h3>"
					+ "Endpoint Name" + " : " + endpoint.getEndpointName());
		}

		out.print(" (<a href=\"" + requestURI + "?WSDL\">"
				+ "Service Description" + "</a>) </h3>");

		if (mddsErrorHandler != null && mddsErrorHandler.hasErrors()) {
			// The handler's HTML is inserted as produced, while an exception message below is
			// HTML-encoded first.
			out.println("<p> " + mddsErrorHandler.getAllErrorsHtml());

		} else if (e != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();	    
     	    e.printStackTrace(new PrintStream(os));	    
  		    ServerMessages.severeMessage(os.toString());
        
			if (e.getLocalizedMessage() != null)
				out.println("<p>" + ServletUtils.htmlEncode(e.getLocalizedMessage()));
			else
				out.println("<p>" + e.toString());
		}
        out.println("<p><i>You can test the Web Service using a Java client.</i></p>");
		out.println();
		out.println("</body></html>");		
	}

	/**
	 * Return the bad request error response.
	 * 
	 * @param response
	 * @param e
	 *            Exception
	 * @throws IOException
	 */
	protected void processBadRequest(HttpServletResponse response, Exception e)
			throws IOException {
		// set response status
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		// The length written is the character count of the page, cast to int.
		long len = writeBadRequestResponse(response, e.getMessage());
		response.setContentLength((int) len);
	}

	/**
	 * Write a html error page for a bad request.
	 * <p>
	 * 
	 * 
	 * @param response
	 *            Information about the servlet request is obtained from this.
	 * @param errMsg
	 *            A message to output describing the error condition.
	 * @throws IOException
	 */
	protected long writeBadRequestResponse(HttpServletResponse response,
			String errMsg) throws IOException {
		// Returns the character count of the page, with errMsg HTML-encoded inside a PRE block.
		PrintWriter out = response.getWriter();
		response.setContentType("text/html");

		StringBuffer buffer = new StringBuffer();

		buffer.append("<HTML><HEAD><TITLE>");
		buffer.append("Web Service");
		buffer.append("</TITLE></HEAD><BODY><H1>");
		buffer.append("Bad Request");
		buffer.append("</H1>");
		buffer.append("<PRE>");
		buffer.append(ServletUtils.htmlEncode(errMsg));
		buffer.append("</PRE>");
		buffer.append("</BODY></HTML>");

		out.print(buffer.toString());

		return buffer.length();

	}

	protected String getPortName() {
		// Gives the port QName as text, such as "{urn:x}EchoPort", or the endpoint name when there
		// is no port name, or "" when there is no processor or endpoint.
		String portName = "";
		WebServiceProcessor processor = getProcessor();
		if (processor != null) {
			WebServiceEndpointInfo endpoint = processor.getEndpoint();
			if (endpoint != null) {
				QName wsdlPort = endpoint.getPortName();
				if (wsdlPort != null)
					portName = wsdlPort.toString();
				else
					portName = endpoint.getEndpointName();
			}
		}

		return portName;
	}

	/**
	 * Obtain the SOAP version required for this <code>WebServiceServlet</code>.
	 * 
	 * 
	 * @param headers
	 *            The HTTP headers passed with the SOAP message.
	 * @return The <code>SOAPVersion</code> to use for processing the message.
	 * @exception SOAPException
	 *                An exception occurred while processing the HTTP headers.
	 */
	protected abstract SOAPVersion getSOAPVersion(MimeHeaders headers)
			throws SOAPException;

	/**
	 * Get the <code>WebServiceProcessor</code> which will be used to invoke the
	 * <code>WebService</code>.
	 * 
	 * 
	 * @return The <code>WebServiceProcessor</code>.
	 */
	protected abstract WebServiceProcessor getProcessor();
	
	

	protected WebServiceProcessor getProcessorForInvocation(
			HttpServletRequest request) {
		// The default returns the one processor; subclasses may choose one per request.
		return getProcessor();
	}

	
	/**
	 * Setup the InputStream that will be used as the data source for the SOAP Message. If maxRequestSize is > 0 then
	 * limit the length of <code>requestInputStream</code>
	 */
	protected InputStream setupInputStream(WebServiceEndpointInfo endpoint,
					       HttpServletRequest request,
					       InputStream requestInputStream) throws IOException {
		// With a positive limit, a declared Content-Length above it is refused at once. For
		// example, max 1000 and length 1500 throw "max = 1000 content-length = 1500". An unknown
		// length of -1 passes this check, and the wrapped stream enforces the limit while reading.
		// Either way the wrapper is stored as a request attribute so doPost can read its byte
		// count later.
		long maxRequestSize = endpoint.getMaxRequestSize();
		if (maxRequestSize > 0) {
			long contentLength = request.getContentLength();
			if (contentLength > maxRequestSize) {
				String message = "max = " + maxRequestSize
				    + " content-length = " + contentLength;
				throw new RequestTooLongException(message);
			}
			AdaptorInputStream stream = new AdaptorInputStream(
							   requestInputStream, maxRequestSize);
			request.setAttribute(ADAPTOR_INPUT_STREAM, stream);
			return (InputStream) stream;
		} else {
			AdaptorInputStream stream = new AdaptorInputStream(
							   requestInputStream);
			request.setAttribute(ADAPTOR_INPUT_STREAM, stream);
			return (InputStream) stream;
		}
	}
	
	/**
	 * Can this <code>WebServiceServlet</code> handle an HTTP POSTs with
	 * additional path info. In WebService terms, it can handle additional path
	 * information on the end of the URL after the specified endpoint.
	 * 
	 * 
	 * @return <code>true</code> HTTP POST messages should support additional
	 *         path info that follows the endpoint. <code>false</code>
	 *         otherwise.
	 */
	protected abstract boolean allowPathInfo();
	
	/**
	 * Request attribute under which setupInputStream stores the counting stream for doPost.
	 */
	protected static final String ADAPTOR_INPUT_STREAM = "adaptor.input.stream";

	/**
	 * Web-module descriptor path; registerConfigMBean and registerClientConfigMBean strip the
	 * leading '/' when building relative paths.
	 */
	protected static final String CONFIGURATION_FILE = "/WEB-INF/oracle-webservices.xml";

	protected static final String EJB_CONFIGURATION_FILE = "/META-INF/oracle-webservices.xml";

	protected static final String INTERNAL_PARTITIONNAME_TYPE = "Partition";
		
    /**
     * Accepts a file only when its name equals the given name exactly; the directory is ignored.
     */
    static class FilenameOnlyFilter implements FilenameFilter {                 
       String name;                                                             
       FilenameOnlyFilter(String name) { this.name=name; }                      
       public boolean accept(File dir, String name) { return this.name.equals(name); }
    }  
    

    
	/**
	 * Searches every service and returns the first port whose name equals portName, or null.
	 */
	protected Port getCorrectPortFromModel(Model model, QName portName) {
		// a wsdl may have more than one service
		// so, fetch the correct port from all of them
		Service[] services = model.getServices();
		for (int i = 0; i < services.length; i++) {
			Port[] ports = services[i].getPorts();
			for (int j = 0; j < ports.length; j++) {
				if (ports[j].getName().equals(portName)) {
					return ports[j];
				}
			}
		}
		return null;
	}

    /**
     * Registers a collocation proxy for the processor under the endpoint identifier, so it can be
     * found without HTTP. Failures are only logged; the name stays "<unknown>" if the failure
     * comes before it is read.
     */
    protected void registerLocalService() {
        String endpointName ="<unknown>";
        try {
            WebServiceProcessor myProcessor = getProcessor();
            WebServiceEndpointInfo endPt = myProcessor.getEndpoint();
            endpointName = endPt.getEndpointName();

            ProviderPlatformAdapter providerAdapter = PlatformAdapterManager
                    .getInstance().getProviderAdapter();
            WebServiceInvoker proxy = providerAdapter.makeCollocationProxy(
                    WebServiceInvoker.class, myProcessor);
            String regKey = endPt.getEndpointIdentifier();
            if (regKey != null && proxy != null) {
                LocalServiceRegistry.getInstance().registerService(regKey,
                        proxy);
            }

        } catch (Exception e) {
        	ServerMessages.warningUnableToRegisterLocalServiceEndpoint(endpointName, e);
        }
    }

    /**
     * Removes the registration made by registerLocalService, using the same identifier key.
     */
    protected void deRegisterLocalService() {
        WebServiceProcessor myProcessor = getProcessor();
        WebServiceEndpointInfo endPt = myProcessor.getEndpoint();

        if (endPt != null) {
            String regKey = endPt.getEndpointIdentifier();
            if (regKey != null) {
                LocalServiceRegistry.getInstance().deRegisterService(regKey);
            }
        }
    }
    
    protected ObjectName registerConfigMBean(
    		WebServicesDescriptor webServicesDescriptor, 
    		URL wsdlUrl, 
    		String contexRoot) {
    	return registerConfigMBean(webServicesDescriptor, wsdlUrl, contexRoot, null);
    }
    
	/**
	 * Registers the config MBean for this module. It returns null without doing anything when one
	 * already matches the name. It resolves the descriptor path and schema version and maps the
	 * version to a JAXB context path through a static field read by reflection. It prefers the
	 * merged descriptor when one exists and initializes the association. All failures are logged
	 * and give null, and the descriptor stream is closed in the finally block.
	 */
	protected ObjectName registerConfigMBean(
			WebServicesDescriptor webServicesDescriptor, 
			URL wsdlUrl,
			String contexRoot,
			Properties properties
			) {
		String moduleName = getProcessor() != null ? getProcessor().getModuleName() : "";
		InputStream pddInArchive = null;
		try {
		    String mbeanNameStr = getConfigMBeanName(webServicesDescriptor, contexRoot);
            ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
            if (mgmt.doesMBeanExist(new ObjectName(mbeanNameStr+",*"))) {
                return null;
            }		    
		    ObjectName webServicesName = new ObjectName(mbeanNameStr);		    
 		    String pddPath = null;
		    if (webServicesDescriptor != null &&
		    	webServicesDescriptor.isEJBWebService()) {
		    	pddPath = EJB_CONFIGURATION_FILE.substring(1); // remove leading "/"
		    } else {
		    	pddPath = CONFIGURATION_FILE.substring(1); // remove leading "/"
		    }
		    
		    // The version comes from the parsed descriptor when one is available; otherwise the
		    // file itself is parsed by directlyResolveSchemaVersion.
		    String pddSchemaVersion = 
		    	webServicesDescriptor != null ?
		    	 webServicesDescriptor.getProprietaryDescriptor().getSchemaVersion() :
		    	 null;
		    
	        if (pddSchemaVersion == null) {
	        	pddSchemaVersion = directlyResolveSchemaVersion(pddPath);
	        	if (pddSchemaVersion == null) {
	                System.out.println(
	                	"Unable to determine oracle-webservices schema version in module: " + moduleName);  
	                return null;
	        	}	
	        }	
	        
	        // Both classes are loaded by name at run time, so a missing class lands in the
	        // Throwable catch and the method returns null.
	        Class mbeanImpl = Class.forName("oracle.j2ee.ws.mgmt.server.mbean.WebServices");
	        Class mbeanIntf = Class.forName("oracle.j2ee.ws.server.management.mbeans.WebServicesConfigMXBean");
	        Field svField = mbeanImpl.getField("PDD_SCHEMA_VERSION_CONTEXTPATH");
	        @SuppressWarnings("unchecked")
			Map<String, String> m = (Map<String, String>) svField.get(null);
	        String jaxbContextPath = m.get(pddSchemaVersion);
	        
	        // A version with no entry in the map means no JAXB context, so registration stops with
	        // null.
	        if (jaxbContextPath == null) {
	            log("Unsupported oracle-webservices schema version: " + pddSchemaVersion + 
	            		" in module: " + moduleName);  
	            return null;
	        }  

	        if (properties == null)
	        	properties = new Properties();
	        
	        // These properties describe the service to the MBean; WsdlUrl and
	        // WsdlTargetNsFromProcessor are added only when their sources are non-null.
	        if (wsdlUrl != null) properties.setProperty("WsdlUrl", wsdlUrl.toString());
	        
	        properties.setProperty("SddPath", getSDDPath(webServicesDescriptor));
	        properties.setProperty("PddVersion", pddSchemaVersion); 
	        QName serviceQName = getProcessor().getEndpoint().getWebServiceQName();
	        if (serviceQName != null) {
	            properties.setProperty("WsdlTargetNsFromProcessor", 
					   serviceQName.getNamespaceURI());
		}
		    
	        DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();		     
		    StringBuffer configUri = new StringBuffer(deploymentAdapter.getModuleUri(getServletContext()));		    
			configUri.append('/').append(pddPath);

			// A merged descriptor on disk is preferred when a ".merge" file exists next to the
			// descriptor. Example: "file:/app/WEB-INF/oracle-webservices.xml" is checked as
			// "/app/WEB-INF/oracle-webservices.xml.merge". Any failure falls back to the archive
			// copy.
			try {
				//First check where merged file is stored
				URL warPddUrl = getServletContext().getResource("/"+pddPath);
				String warDDfStr = warPddUrl.toExternalForm();
				if (warDDfStr.startsWith("file:"))
					warDDfStr = warDDfStr.substring(5);
				File warDDFile = new File(warDDfStr);
				File mergedDDf = new File(warDDFile.getParentFile(), warDDFile.getName() + ".merge");
				
				//Read in updated descriptor only if merge file exists
				if (mergedDDf != null && mergedDDf.exists()) {
					URL pddUrl = deploymentAdapter.getOracleWebservicesDescriptorURL(getServletContext());
					pddInArchive = pddUrl.openStream();
				} else
					pddInArchive = getServletContext().getResourceAsStream("/"+pddPath);
			} catch (Throwable te) {
				dumpStacktrace(te);
				pddInArchive = getServletContext().getResourceAsStream("/"+pddPath);
			}
			
		    // register config mbean
		    wsMBeanAssociationInfoLock = new Object();
			wsMBeanAssociationInfo = new DefaultConfigObjectMBeanAssociationInfo(
					 configUri.toString(), 
					 jaxbContextPath, 
					 mbeanImpl, 
					 mbeanIntf, 
					 new WebServiceDescriptorObjectUptake[] {new WebServiceDescriptorObjectUptake() }, 
		    		 webServicesName, 
		    		 properties, 
		    		 pddInArchive);
		    		 
			wsMBeanAssociationInfo.initializeConfigObjectAndAssociatedMBean();
			// Returns the name the association gives the config MBean it registered.
			return wsMBeanAssociationInfo.getConfigMBeanObjectName();
		} catch (Throwable e) {
			String appName = getProcessor() != null ? getProcessor().getAppName() : "";
			ServerMessages.warningMBeanRegisterError(appName, moduleName, e);		
			return null;
		} finally {
			if (pddInArchive != null)
				try {pddInArchive.close(); } catch (Exception e) { }
		}
    }

	
	/**
	 * Registers the client config MBean for the client descriptor; a null descriptor returns at
	 * once. Old MBeans of the same name, application and partition are unregistered first so a
	 * redeploy does not leave duplicates. Failures are logged.
	 */
	protected void registerClientConfigMBean(
			WebServicesDescriptor webServicesDescriptor, 
			OracleJrfWebservicesClient clientDD) {
 
		String moduleName = getProcessor() != null ? getProcessor().getModuleName() : "";		
		InputStream pddInArchive = null;

		if (clientDD==null)
			return;
		
	        String partitionName = null;
		try {
		    // A failed partition lookup is treated as no partition.
		    partitionName = ServerPlatformSupportFactory.getInstance().getPartitionName(); 
		} catch (Exception cex) {
		    partitionName = null; /* if there is an error then just use no partition */
		}
        try {
		    String mbeanNameStr = getConfigMBeanName(webServicesDescriptor, clientDD);
		    ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
		    
		    // unregister old MBean instances
		    ObjectName queryON = new ObjectName(mbeanNameStr+
						       ((partitionName != null) ? ",Partition="+partitionName+",*" : ",*"));
			
		    try {                
                String sps_appId =  ServerPlatformSupportFactory.getInstance().getApplication().getApplicationId();
                Set<ObjectName> onames = mgmt.getMBeanServer().queryNames(queryON, null);
                for (ObjectName on : onames) {
                    String application = on.getKeyProperty("Application");
                    String partName = on.getKeyProperty("Partition");
                    
                    // An MBean matches when both partitions are absent or equal ignoring case, and
                    // its Application key equals this application's id.
                    boolean match = true;
                    if ((partitionName == null) && (partName != null))  
                        match = false;
                    else 
                        if ((partitionName != null) && (partName == null))
                            match = false; 
                        else
                            if ((partitionName != null) && (!partitionName.equalsIgnoreCase(partName)))
                                match = false;
                    if (!sps_appId.equals(application))
                        match = false;
                    
                    if (match) {
                        mgmt.getMBeanServer().unregisterMBean(on);
                        ServerMessages.getLogger().log(Level.FINE, "unregister client MBean "+on);                        
                    }
                }
                    
            } catch(Exception e) {
                ServerMessages.getLogger().log(Level.FINE, "unregister client MBean error "+e,e);
            }
            
            // create config mbean
            ObjectName objectName = new ObjectName(mbeanNameStr);
            
            // Client descriptor path inside the web module.
            String pddPath = "WEB-INF/oracle-webservices-client.xml";
            pddInArchive = getServletContext().getResourceAsStream("/"+pddPath);
    
            Class mbeanIntf = JRFClients.class;
            Class mbeanImpl = Class.forName("oracle.j2ee.ws.mgmt.server.mbean.JRFClientsImpl");
            String jaxbContextPath = "oracle.j2ee.ws.common.jaxb";
            
            DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
            StringBuffer configUri = new StringBuffer(deploymentAdapter.getModuleUri(getServletContext()));
            configUri.append('/').append(pddPath);
            
            // register config mbean
            wsClientMBeanAssociationInfoLock = new Object();
            wsClientMBeanAssociationInfo = new DefaultConfigObjectMBeanAssociationInfo(
    			 configUri.toString(), 
    			 jaxbContextPath, 
    			 mbeanImpl, 
    			 mbeanIntf, 
    			 new WebServiceDescriptorObjectUptake[] {new WebServiceDescriptorObjectUptake() }, 
    	    		 objectName, 
    	    		 null, 
    	    		 pddInArchive);
            
            wsClientMBeanAssociationInfo.initializeConfigObjectAndAssociatedMBean();
            
        } catch (Throwable e) {
            String appName = (getProcessor() != null ? getProcessor().getAppName() : "");
            ServerMessages.warningMBeanRegisterError(appName, moduleName, e);
        } finally {
             if (pddInArchive != null)
                 try {pddInArchive.close(); } catch (Exception e) { }
        }
  }
    
    /**
     * Example: application "A" and web module "M" give
     * "oracle.j2ee.config:J2EEApplication=A,WebModule=M,type=WebServicesConfig,wsconfigtype=WebServicesConfig";
     * EJB services use EJBModule instead.
     */
    private String getConfigMBeanName(
    		WebServicesDescriptor webServicesDescriptor, 
    		String contextRoot) {
		StringBuffer sb = new StringBuffer("oracle.j2ee.config:");
		sb.append("J2EEApplication=").append(getProcessor().getAppName());
		if (webServicesDescriptor != null &&
		    webServicesDescriptor.isEJBWebService()) {
			sb.append(",EJBModule=").append(getProcessor().getModuleName());
		} else {
			sb.append(",WebModule=").append(getProcessor().getModuleName());
		}
		sb.append(",type=WebServicesConfig");
		sb.append(",wsconfigtype=WebServicesConfig");
		return sb.toString();
	}
	/**
	 * Builds resource-pattern terms for this service and pushes them to the port config MBean
	 * through updatePolicySubjectResourcePattern. With a binding model, the policy helper supplies
	 * the terms; otherwise they come from the service and port names. When no port MBean is found,
	 * a fine log line is the only effect.
	 */
	protected void updateWSServiceResourcePattern() {
		String domainName = null;
		String appName = null;
		// Domain and application names stay null when the platform lookup fails, and the terms
		// then carry null values.
		try {
			ServerPlatformSupport platform = ServerPlatformSupportFactory.getInstance();
			domainName = platform.getDomainName();	
			appName = getProcessor().getAppName();
		} catch (Throwable t) {
			ServerMessages.getLogger().log(Level.WARNING, 
					"Unable to resolve domain and application names from JRF ServerPlatformSupport API.", t);
		}
		String modName = getProcessor().getModuleName();

		Map<String, String> terms = new HashMap<String, String>();
		WebServiceEndpointModel wsem = (WebServiceEndpointModel) getProcessor().getEndpoint();
		if (wsem !=  null && wsem.getWsBindingModel()!=null) {
		   	InternalPolicyHelper policyHelper = WSMPolicyHelperFactory.get(InternalPolicyHelper.class);
		    terms.putAll(policyHelper.createResourcePattern(wsem.getWsBindingModel()).getTerms());
		    terms.put(ResourcePattern.Term.PLATFORM.toString(), "WLS");
		    terms.put(ResourcePattern.Term.DOMAIN.toString(), domainName);
		    terms.put(ResourcePattern.Term.APPLICATION.toString(), appName);
		} else {
		
			// Provider ports without a service QName fall back to the provider description's
			// service, then to its description name parsed as a QName.
			QName service = getProcessor().getEndpoint().getServiceName();
			
			if(service == null) {
				WebServiceEndpointInfo wsei = getProcessor().getEndpoint();
				if(wsei instanceof ProviderPort) {
					ProviderPort pp = (ProviderPort)wsei;
					if(pp.getProviderDescription().getService() != null) {
						service = pp.getProviderDescription().getService();
					} else {
						service = QName.valueOf(pp.getProviderDescription().getDescriptionName());
					}
				}
			}
					
 			// The port term comes from the port QName's local part, or the provider name for
 			// provider ports.
 			String portName = null;
			if(getProcessor().getEndpoint().getPortName() != null) {
			    portName  = getProcessor().getEndpoint().getPortName().getLocalPart();
			} else {
                WebServiceEndpointInfo wsei = getProcessor().getEndpoint();           
				if(wsei instanceof ProviderPort) {
					portName = ((ProviderPort)wsei).getProviderName();
				}
			}

			terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), ResourcePattern.SubjectType.WS_SERVICE.toString());
			terms.put(ResourcePattern.Term.PLATFORM.toString(), "WLS");
			terms.put(ResourcePattern.Term.DOMAIN.toString(), domainName);	
			terms.put(ResourcePattern.Term.APPLICATION.toString(), appName);
			terms.put(ResourcePattern.Term.MODULE.toString(), modName);
			terms.put(ResourcePattern.Term.SERVICE.toString(), service.toString());
			terms.put(ResourcePattern.Term.PORT.toString(), portName);
		
		}   
		ObjectName portMBean = getPortConfigMBeanQuery(appName, modName);
		if (portMBean!=null) {
			try {
				ResourcePattern rp = new ResourcePattern(terms);
				MBeanServer mbs = new PortableMBeanFactory().getPrivilegedMBeanServer();
				mbs.invoke(portMBean, "updatePolicySubjectResourcePattern", 
						new Object [] { rp.getAbsolutePortableExpression() }, 
						new String [] { String.class.getName() });
			} catch (Exception e) {
				ServerMessages.getLogger().severe("Received error while updating Port Config mbean PolicySubject ResourcePatter; "+e.getMessage());
				e.printStackTrace();
			}
		} else {
				ServerMessages.getLogger().log(Level.FINE, 
						String.format("No config mbeans were registered for this service; %s and port; %s.", 
								terms.get(ResourcePattern.Term.SERVICE.toString()), terms.get(ResourcePattern.Term.PORT.toString())));
		}
	}
	
	/**
	 * Example: application "A" and module "M" give
	 * "oracle.j2ee.config:type=WebServicesConfig,J2EEApplication=A,WebModule=M,*".
	 */
	static final String WEBSERVICES_CONFIG_MBEAN_QUERY =  "oracle.j2ee.config:type=WebServicesConfig,J2EEApplication=%s,WebModule=%s,*";
    /**
     * Finds the port config MBean for this endpoint. It works out the service and port names,
     * queries the module's WebServicesConfig MBeans, and searches first their WebServiceConfigs
     * and then their ProviderConfigs for a matching service and port. Returns the first match, or
     * null after any failure or when nothing matches.
     */
    protected ObjectName getPortConfigMBeanQuery(String application, String module) {
        WebServiceEndpointInfo wsei = getProcessor().getEndpoint();
        WebServiceEndpoint wse = null;        
        
        if( wsei instanceof ProviderPort) {
            wse = ((ProviderPort)wsei).getWebServiceEndpoint();
        } else if (wsei instanceof WebServiceEndpoint) {
            wse = (WebServiceEndpoint)wsei;
        }

        String serviceName = null;
        String portName = null;
        
        // No endpoint object means a provider endpoint; the service name comes from its
        // description name, or from the service's local part when that is null.
        if (wse == null) {
            // provider endpoint without a web service endpoint
            ProviderPort pp = (ProviderPort)wsei;
            serviceName = pp.getProviderDescription().getDescriptionName();
            if (serviceName == null && pp.getProviderDescription().getService() != null)
                serviceName = pp.getProviderDescription().getService().getLocalPart();
            
            portName = wsei.getEndpointName();
        } else {
            // port name MUST match with @name of oracle-webservices.xml entry.
            String name = null;
            
            QName pqn = wse.getPortName();           
            if (pqn!=null) name = pqn.getLocalPart();

            // Without a port QName, the name attribute of the descriptor element is used, and the
            // endpoint name after that.
            if (name==null) {
                Element elem = wse.getDescriptorElement();
                if (elem!=null)
                        name = elem.getAttribute("name");
            }                     
                     
            serviceName = wse.getServiceName().toString();
            portName = (name!=null) ? name : wse.getEndpointName();            
        }        
    
        String partitionName = null;
        try {
            partitionName = ServerPlatformSupportFactory.getInstance().getPartitionName(); 
        } catch (Exception e) {
            e.printStackTrace();
            partitionName = null; /* if there is an error then just use no partition */
        }      

        String queryStr = String.format(WEBSERVICES_CONFIG_MBEAN_QUERY, application, module);
        
        try {
            MBeanServer mbs = new PortableMBeanFactory().getPrivilegedMBeanServer();
            Set<?> results = mbs.queryNames(new ObjectName(queryStr), null);
            Iterator iter = results.iterator();
            while (iter.hasNext()) {
                ObjectName objname = (ObjectName)iter.next();
                ServerMessages.getLogger().log(Level.FINE, 
                        "in getPortConfigMBeanQuery checking "+objname);
                String pn = objname.getKeyProperty("Partition");
                // When the platform has no partition, MBeans that carry a Partition key are
                // skipped; with a partition, every result is examined.
                if ((partitionName == null) && (pn != null))
                    continue;
                    
                ObjectName[] services = (ObjectName[])mbs.getAttribute(objname, "WebServiceConfigs");
                if (services !=  null) {                    
                    for(ObjectName on : services) {
                        // Web-service names are unquoted before comparison, while provider names
                        // below are compared as stored.
                        String name = ObjectName.unquote(on.getKeyProperty("name"));

                        if (name.equals(serviceName)) {
                            ObjectName[] ports = (ObjectName[])mbs.getAttribute(on,  "WebServicePortConfigs"); 
                            if (ports !=  null) {
                                for (ObjectName port : ports) {
                                    String pname = port.getKeyProperty("name");                                    
                                    if (pname.equals(portName)) {
                                       return port;
                                    }
                                }
                            }
                        }
                    }
                }                
                
                ObjectName[] providers = (ObjectName[])mbs.getAttribute(objname, "ProviderConfigs");           
                if(providers != null) {
                    for(ObjectName on : providers) {
                        String name = on.getKeyProperty("name");       
                        
                        if(name.equals(serviceName)) {
                            ObjectName[] ports = (ObjectName[])mbs.getAttribute(on,  "ProviderPortConfigs");           
                            if (ports !=  null) {                                
                                for (ObjectName port : ports) {
                                    String pname = port.getKeyProperty("name");
                                    if(pname.equals(portName)) {
                                        return port;
                                    }
                                }
                             }
                        }
                    }
                }                       
                         
            }
        } catch (Exception e) {
    	        ServerMessages.getLogger().severe("Received error querying WebServices Config mbean; "+e.getMessage());
    	        e.printStackTrace();
    	    }
		return null;

    }
	
	/**
	 * Example: application "A" and web module "M" give
	 * "oracle.j2ee.config:J2EEApplication=A,WebModule=M,type=WSAsyncCallbackClients".
	 */
	private String getConfigMBeanName(
			WebServicesDescriptor webServicesDescriptor,
			OracleJrfWebservicesClient clientDD) {
			StringBuffer sb = new StringBuffer("oracle.j2ee.config:");
			sb.append("J2EEApplication=").append(getProcessor().getAppName());
			if (webServicesDescriptor.isEJBWebService()) {
				sb.append(",EJBModule=").append(getProcessor().getModuleName());
			} else {
				sb.append(",WebModule=").append(getProcessor().getModuleName());
			}
			sb.append(",type=WSAsyncCallbackClients");
			return sb.toString();
		}

	
    /**
     * This code should be called only if the primary resolving mechanism fails.
     *  
     * @return The WebServices oracle-webservices schema version, or <code>null</code>
     *         if it cannot be determined.
     */
    private String directlyResolveSchemaVersion(String pddPath) {
    	// Parses the descriptor with the deployment entity resolver and reads the version from its
    	// root element; any failure is logged as severe and gives null.
    	InputStream is = null;
        try {
            is = getServletContext().getResourceAsStream("/" + pddPath); 
            XMLDocument doc = XMLUtil.parseDocument(is, WebServicesDeploymentUtil.getEntityResolver());
            Element ows = doc.getDocumentElement();
            return OracleWebServicesXML.extractVersionInfo(ows);
         } catch (Exception e) {
    	    ByteArrayOutputStream os = new ByteArrayOutputStream();	    
     	    e.printStackTrace(new PrintStream(os));	    
  		    ServerMessages.severeMessage(os.toString());
    	    return null;
        } finally {
        	if (is != null) try {is.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * Locates standard-webservices.xml under WEB-INF, or META-INF for EJB services. A "jndi" URL
     * is returned in full, any other URL as its path, and the bare directory is returned when the
     * file is missing or the URL is malformed.
     */
    private String getSDDPath(WebServicesDescriptor webServicesDescriptor) {
        String path = "/WEB-INF/";
        if (webServicesDescriptor != null && 
    		webServicesDescriptor.isEJBWebService()) {
    		path = "/META-INF/";
    	}
    	
    	try {
    		URL url = getServletContext().getResource(path+"standard-webservices.xml");
    		if (url == null) 
    			return path;
			    			
    		if ("jndi".equals(url.getProtocol())) 
    			return url.toExternalForm();

    		return url.getPath();	    		
    		
    	} catch (MalformedURLException mue) {
    		mue.printStackTrace();
    	}
    	return path;		    	
    }

	class WebServiceDescriptorObjectUptake implements ConfigObjectUptake
	{
		/**
		 * Ignores the config object it is given.
		 */
		public void setConfigObject(Object confObj) {
                }
	}
	
	/**
	 * Carries the missing operation's name, with a message such as "Operation 'foo' not found".
	 * doPost and invokeOperation map it to 404, and createSOAPMessageFromRequestParams uses
	 * getOpName to retry on the SOAP port.
	 */
	protected static class OperationNotFoundException extends Exception {

		private String opName = null;

		OperationNotFoundException(String opName) {
			super("Operation '" + opName + "' not found");
			this.opName = opName;
		}

		public String getOpName() {
			return opName;
		}
	}

	protected void displayNotFound(HttpServletResponse response)
			throws IOException {
		// 404 with "Not found" as the XML error text.
		writeErrorResponse(response, "Not found",
				HttpServletResponse.SC_NOT_FOUND);
	}
	
	protected void displayInvalidRequest(HttpServletResponse response, String errMsg)
	    throws IOException
	{
		// The error text is HTML-encoded inside an h2 heading.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>Invalid Request</title>");
		out.println("</head><body>");
		out.println("<h2>" + ServletUtils.htmlEncode(errMsg) + "</h2>");
		out.println("</body></html>");
	}

    /**
     * Always throws. Version-mismatch and invalid-envelope errors set status SYSTEMERROR, close the message
     * already in the context, store a fault message in its place and throw the matching fault
     * exception. Content-type errors set BADCONTENTTYPE. Anything else becomes BADREQUEST only
     * while the status is still OK or partial response, so an earlier error status is kept.
     */
    private void handleSoapException(SOAPException e, ProcessorContext processorContext) throws SOAPException {
		SOAPMessage message = null;
        if (e instanceof SOAPVersionMismatchException) {
			processorContext.setStatus(ProcessorContext.SYSTEMERROR);
			// The version is resolved in this order: this servlet's field, the processor's field,
			// the message context, then the endpoint.
			SOAPVersion tempSOAPVersion = soapVersion;
			if (tempSOAPVersion == null) {
				tempSOAPVersion = getProcessor().soapVersion;
				if (tempSOAPVersion == null) {
					tempSOAPVersion = getProcessor().getSoapVersion(processorContext.getMessageContext());
					if (tempSOAPVersion == null) {
						tempSOAPVersion = getProcessor().getSoapVersion(getProcessor().getEndpoint());
					}
				}		 
			}
			// As in WebServiceProcessor, a SOAP 1.2 endpoint answers in the request's envelope
			// version.
			SOAPVersion requestSOAPVersion = SOAPVersion.getSOAPVersionForNamespace(
					((SOAPVersionMismatchException)e).getEnvelopeNamespaceURI());
			if (SOAPVersion.SOAP_12.equals(tempSOAPVersion) && requestSOAPVersion != null) {
				tempSOAPVersion = requestSOAPVersion;
			}
			// JAX-WS Tube calls MessagContext.getMessage() so close it if necessary 
			SOAPMessage oldMessage = processorContext.getMessageContext().getMessage();
			// Closing the old message first releases its streams before the fault message takes
			// its place in the context.
			if (oldMessage instanceof MessageImpl) {
				try {
					((MessageImpl)oldMessage).close();
				} catch (IOException e1) {
					throw new SOAPException(e1);
				}
			}				
			OracleSOAPFaultException sfe = SOAPVersionMismatchExceptionFactory.getSOAPVersionMismatchException((SOAPVersionMismatchException)e, tempSOAPVersion);
			message = sfe.createSOAPFaultForException(processorContext.getMessageContext());
			processorContext.getMessageContext().setMessage(message);
			throw sfe;
		} else if (e instanceof InvalidSoapMessageException) {
			processorContext.setStatus(ProcessorContext.SYSTEMERROR);
			SOAPMessage oldMessage = processorContext.getMessageContext().getMessage();
			if (oldMessage instanceof MessageImpl) {
				try {
					((MessageImpl)oldMessage).close();
				} catch (IOException e1) {
					throw new SOAPException(e1);
				}
			}								
			SOAPVersion sv = SOAPVersion.getSOAPVersionForNamespace(((InvalidSoapMessageException)e).getSoapNamespaceURI());
			String string = e.getMessage();
			// Texts starting with "OWS-" are treated as message keys and looked up; any other text
			// is used as it stands.
			if (string.startsWith("OWS-"))
				string = SAAJMessages.getString(string);
			OracleSOAPFaultException sfe = new InvalidMessageSOAPFaultException(
					SOAPEnvelopeConstants.getSOAPEnvelopeConstants(sv).getQNameFaultCodeClient(), string, null, null, sv);
			message = sfe.createSOAPFaultForException(processorContext.getMessageContext());
			processorContext.getMessageContext().setMessage(message);
			throw sfe;
		} else if (e instanceof ContentTypeException) {
			processorContext.setStatus(ProcessorContext.BADCONTENTTYPE);
			throw e;
		} else {
			if (processorContext.getStatus() == ProcessorContext.OK || 
				processorContext.getStatus() == ProcessorContext.PARTIALRESPONSE)  
			processorContext.setStatus(ProcessorContext.BADREQUEST);
			throw e;
		}
	}

	protected void redirectToWsUTC(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String wsdlUrl = new StringBuffer(getBaseUrl(request)).append(getRequestURI(request)).append("?WSDL").toString();
		String testPageUrl =
				new StringBuffer(PartitionUtil.getBaseUriForRequest(request))
						.append("/ws_utc/?wsdlUrl=").append(URLEncoder.encode(wsdlUrl, "UTF-8"))
						.toString();
		ServerMessages.getLogger().log(Level.FINEST, "Redirect test request to Ws Test page");
		response.sendRedirect(testPageUrl);
	}

	protected String getBaseUrl(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.getScheme());
		sb.append("://");
		sb.append(request.getServerName());
		sb.append(":");
		sb.append(request.getServerPort());
		return sb.toString();
	}

	protected String getRequestURI(HttpServletRequest request) {
		// Path info is appended unless ServletUtils.rejectScripting flags it, and the whole path
		// is then URL-encoded.
		String requestURI = request.getContextPath() + request.getServletPath();
		String pathInfo = request.getPathInfo();
		if (pathInfo != null && !ServletUtils.rejectScripting(pathInfo)) {
			requestURI = requestURI + pathInfo;
		}
		return ServletUtils.urlEncode(requestURI);
	}
	protected boolean isSoapSupported(HttpServletRequest request) {
		return getProcessorForInvocation(request).getEndpoint().isSoapSupported();
	}
	protected boolean isFastInfosetEnabled(HttpServletRequest request) {
		// An endpoint with no setting counts as disabled.
		Boolean fiEnabled = getProcessorForInvocation(request).getEndpoint().getFastInfosetEnabled();
		return fiEnabled != null && Boolean.TRUE.equals(fiEnabled);
	}
	/**
	 * Reads a multipart request whose first part is the envelope. That part's headers are copied,
	 * and an XOP Content-Type is replaced by its "type" parameter, so 'application/xop+xml;
	 * type="text/xml"' becomes "text/xml". The remaining parts stay unread in the MimeReader,
	 * which is attached as "IncomingAttachments" for later consumers.
	 */
	protected SOAPMessage readRequestWithStreamedAttachments(InputStream httpIn, ContentType contentType) throws IOException, SOAPException {
		// Handle streamed attachments
		MimeReader mimeReader = new MimeReader(httpIn, contentType.getParameter("boundary"));
		InputStream envInputStream = mimeReader.nextPart();
		MimeHeaders mimeHeaders = new MimeHeaders();
		Set headerNames = mimeReader.getHeaderNames();
		Iterator headerNameIter = headerNames.iterator();
		while (headerNameIter.hasNext()) {
			String headerName = (String) headerNameIter.next();
			String headerValue = mimeReader.getHeader(headerName);
			if ("Content-Type".equalsIgnoreCase(headerName)) {
				try {
					ContentType ct = new ContentType(headerValue);
					if ("application".equalsIgnoreCase(ct.getPrimaryType()) && "xop+xml".equalsIgnoreCase(ct.getSubType())){							
						headerValue = ct.getParameter("type");
					}
				} catch (ParseException e) {
					throw new SOAPException(e);
				}
			}
			mimeHeaders.addHeader(headerName, headerValue);
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("KeepXop", Boolean.TRUE);
		setSoapBodyStreaming(props);
		setXTIConfigForCachingBinaryContent(props);
		SOAPMessage message = messageFactory.createMessage(mimeHeaders, envInputStream, props);
		message.setProperty("IncomingAttachments", mimeReader);
		return message;
	}
	/**
	 * Writes a multipart response by hand. It collects the message headers, joining repeated
	 * values with commas, and derives the envelope type and Content-ID, generating an ID for MTOM
	 * when there is none. It then writes the envelope part followed by each attachment copied in
	 * 1024-byte chunks. Returns the counted bytes, and closes any attachment streams still open
	 * when something fails.
	 */
	protected long streamResponseMessageAndAttachments(HttpServletResponse response, SOAPMessage message, Iterator streamedAttachments, boolean mtomConfigured) throws IOException, SOAPException {

		int len;
		InputStream attStream = null;
		StreamedAttachment streamedAttachment = null;
		Iterator attIter = streamedAttachments;
		try {
			Map<String, Object> headerVals = new HashMap<String, Object>();
			String envelopeContentType = "text/xml";
			MimeHeaders headers = message.getMimeHeaders();
			String envelopeContentID = null;
			Iterator it = headers.getAllHeaders();
			while (it.hasNext()) {
				MimeHeader header = (MimeHeader)it.next();
				String[] values = headers.getHeader(header.getName());
				StringBuffer concat = new StringBuffer();
				for (int i=0; i < values.length; i++) {
					if (i != 0){
						concat.append(',');
					}
					concat.append(values[i]);
				}
				headerVals.put(header.getName(), concat.toString());
				// get the envelope content type
				if ("content-type".equalsIgnoreCase(header.getName())) {
					try {
						ContentType ct = new ContentType(header.getValue());
						envelopeContentType = ct.getPrimaryType() + '/' + ct.getSubType();
						if (mtomConfigured){
							String action = ct.getParameter("action");
							if (action != null){
								// An empty action is kept as the literal "" so the parameter
								// survives; for example an action of "" becomes '; action=""'.
								if ("".equals(action)) {
									action = "\"\"";
								}								
									envelopeContentType = envelopeContentType + "; action=" + action;
							}								
						}							
					} catch (Exception e) {
					}
					// get the envelope Content-ID
				} else if ("Content-ID".equalsIgnoreCase(header.getName())) {
					envelopeContentID = header.getValue();
				}
			}
			// if mtom is configured and no content-id was set then auto generate an id
			if (mtomConfigured && envelopeContentID == null) {
				envelopeContentID = Utils.generateContentID();
			}
			byte [] buff = new byte[1024];
			OutputStream httpOut = response.getOutputStream();				
			AdaptorOutputStream out = new AdaptorOutputStream(httpOut);
			// get response mime boundary
			String boundary = MimeWriter.createBoundaryString();
			String contentType = null;
			if (mtomConfigured){
				contentType = MimeWriter.makeMtomContentType(envelopeContentType, boundary, envelopeContentID);
			} else {
				contentType = MimeWriter.makeContentType(envelopeContentType, boundary);				
			}

			response.setHeader("Content-Type", contentType);
			MimeWriter mimeWriter = new MimeWriter(out, boundary);
			mimeWriter.startMessage();			
			mimeWriter.startPart();
			// add saaj headers
			Iterator iter = headerVals.entrySet().iterator();
			boolean hasContentID = false;
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String)entry.getKey();
				if (mtomConfigured && "Content-Type".equalsIgnoreCase(key)) {
					mimeWriter.addHeader(key, MimeWriter.makeEnvelopeMtomContentType((String)entry.getValue()));
				} else {	
					if ("Content-ID".equalsIgnoreCase(key)) {
						hasContentID = true;
					}
					mimeWriter.addHeader(key, (String)entry.getValue());
				}
			}
			if (mtomConfigured && !hasContentID) { 
				mimeWriter.addHeader("Content-ID", MimeWriter.angleQuoteContentID(envelopeContentID));
			}	
			// add saaj envelope		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The envelope is buffered in memory whole before it is streamed as the first part.
			message.writeTo(baos);			
			mimeWriter.streamBytes(baos.toByteArray(), 0, baos.size());
			mimeWriter.endPart();
			// add any attachments
			while (attIter.hasNext()) {
				streamedAttachment = (StreamedAttachment)attIter.next();
				// add mime headers
				mimeWriter.startPart();
				mimeWriter.addHeader("Content-Type", streamedAttachment.getContentType());
				mimeWriter.addHeader("Content-Id", streamedAttachment.getId());
				attStream = streamedAttachment.getAttachmentStream();
				// write out body
				len = 0;
				// Reads until -1; reads that return zero bytes are skipped.
				while (len > -1) {  
					len = attStream.read(buff);
					if (len > 0)
						mimeWriter.streamBytes(buff, 0, len);
				}
				attStream.close();
				attStream = null;
				mimeWriter.endPart();
			}
			// write multipart terminus
			mimeWriter.endMessage();
			out.flush();
			out.close();
			return out.getLength();
		} finally {
			// close message content if left open by error
			if (attStream != null) {
				// MIME part streams are force-closed; other streams get a normal close.
				if (attStream instanceof MimeReader.PartInputStream) 
					((MimeReader.PartInputStream) attStream).forceClose();
				else
					attStream.close();
			}
			// Uses the same iterator as the main loop, so after a complete write it is already
			// exhausted and only streams left by an error are closed here.
			while (streamedAttachments.hasNext()) {
				StreamedAttachment streamedAttachmentFinal = (StreamedAttachment)attIter.next();         	
				attStream = streamedAttachmentFinal.getAttachmentStream();
				// close attachment streams left open
				if (attStream instanceof MimeReader.PartInputStream) {
					((MimeReader.PartInputStream) attStream).forceClose();
				} else {
					attStream.close();
				}
			}
		}
	}

	

}
