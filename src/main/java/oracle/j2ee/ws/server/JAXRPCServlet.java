/*
 * Serves JAX-RPC web service endpoints over HTTP. init() loads the deployment descriptor and
 * applies the optional portable SEI/implementation settings. It then builds and configures the
 * JAXRPCProcessor, reads operations from the WSDL binding, and registers the endpoint and its
 * operations as MBeans; destroy() undoes the registrations. For each request, createSOAPMessage
 * and readRequestWithStreamedAttachments can leave a MimeReader and an AttachmentsImpl on the
 * message context for initProcessorContext to connect, and sendResponseMessage picks between
 * attachment streaming and the superclass path. doGet serves WSDL, JavaScript stub and test files,
 * with the request's scheme, host, port and context path written into them, or redirects to the
 * test page.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.WebServiceException;
import oracle.j2ee.ws.common.attachments.AttachmentsImpl;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorPortRuntime;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.util.WSDLUtils;
import oracle.j2ee.ws.mgmt.server.mbean.MBeanHelper;
import oracle.j2ee.ws.saaj.util.mime.MimeReader;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperationMBean;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.management.mbeans.WebServicePortMBean;
import oracle.j2ee.ws.server.mgmt.runtime.InterceptorContainerFactory;
import oracle.j2ee.ws.server.mgmt.runtime.mbean.ServerInterceptorPortRuntime;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.WebServiceOperationInfo;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.ManagementAdapter;

/**
 * JAXRPC Servlet.
 *
 */
public class JAXRPCServlet extends WebServiceServlet {
    /**
     * Regex-escaped form of the endpoint placeholder token: each $, {, } and . gets a leading
     * backslash, so replacePattern matches the token literally and not as regex syntax.
     */
    private static final String ENDPOINT_REPLACEMENT_PATTERN1 =
        "${oracle.scheme.host.port.and.context}"
                         .replaceAll("([$|{|}|.])", "\\\\$1");
    /**
     * Second placeholder that updateEndpointAddresses replaces with the request-derived base URL;
     * it contains no regex metacharacters, so it is used unescaped.
     */
    private static final String ENDPOINT_REPLACEMENT_PATTERN2 =
        "REPLACE_WITH_ACTUAL_URL";
    /**
     * Resource path looked up through ServletContext.getResource in init; when the resource is
     * absent, the null URL is passed on to ProcessorConfig unchanged.
     */
    public final static String DEFAULT_INTERCEPTOR_CONFIG =
        "/WEB-INF/interceptor-config.xml";
    /**
     * Built and initialised once in init(); doGet, createSOAPMessage, the MBean methods and the
     * interceptor checks all read the endpoint through it, so they depend on init having
     * completed.
     */
    private JAXRPCProcessor processor = null;
    /**
     * Presenter for WSDL/XSD queries on JSR-109 compliant endpoints, created in init from the
     * servlet config.
     */
    private WSDLPresenter m_wsdlPresenter; 
    /**
     * Presenter for endpoints that are not JSR-109 compliant; created on the first WSDL request
     * that needs it and reused afterwards.
     */
    private WSDLPresenter m_wsdlPresenter904 = null;

    
    /**
     * Initializes the servlet and its processor.
     */
    public void init() throws ServletException {
        // The finally block runs super.postInit() whether initialisation succeeds or throws a
        // ServletException.
        try {
            super.init();
            // This descriptor is replaced below by the one the platform deployment adapter returns
            // for the servlet context, and that one is what every later step uses.
            WebServicesDescriptor webServicesDescriptor = getWebServicesDescriptor();

            ServletContext sc = getServletContext();
            // Created before the processor exists because it only needs the servlet config; it is
            // used later when doGet serves WSDL queries.
            m_wsdlPresenter = new JAXRPCPortableWSDLPresenter(getServletConfig());
			DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
            try {
                // A descriptor that fails to load is logged as a warning and turned into a
                // ServletException, which stops initialisation before any processor is built.
                webServicesDescriptor =
                        (WebServicesDescriptor)deploymentAdapter.getDescriptor(sc);
            } catch (Exception e) {
                ServerMessages.warningMsgLoadDdsError();
                throw new ServletException("Bad configuration ", e);
            }

            // Do portable deployment 
            URL interceptorConfig;
            try {
                // Must run before ProcessorConfig is built, because it can rewrite the endpoint's
                // SEI, implementation class and WSDL file location in the descriptor.
                portableDeploy(webServicesDescriptor);
                interceptorConfig = null;
            } catch (WSDLException e) {
                throw new ServletException("Portable deployment failed", e);
            }

            try {
                // The interceptor configuration URL comes from a fixed path inside the web module;
                // only a malformed URL aborts init.
                interceptorConfig =
                        sc.getResource(DEFAULT_INTERCEPTOR_CONFIG);
            } catch (MalformedURLException e) {
                throw new ServletException("Bad configuration url",
                                           e);
            }

            // The disi setting must be applied before init(processorConfig), since the processor
            // is configured in that call.
            processor = new JAXRPCProcessor();
            processor.setUseDisi(isUseDisi());
            try {
                // Bundles servlet config, descriptor and interceptor URL; a WebServiceException
                // from processor.init is logged with the endpoint's port name and rethrown as a
                // ServletException.
                ProcessorConfig processorConfig =
                    new ProcessorConfig(getServletConfig(),
                                        webServicesDescriptor,
                                        interceptorConfig);

                //Worker object construction and initialization begins here.           
                processor.init(processorConfig);
            } catch (WebServiceException e) {
                ServerMessages.severeMsgServletException(processor.getEndpoint().getPortName(),
                                                          e);
                CommonMessages.fineMsgServletTrace(e);
                throw new ServletException("The processor failed to initialize",
                                           e);
            }
            WebServiceEndpoint endpoint =
                (WebServiceEndpoint)processor.getEndpoint();
            // Operation metadata (SOAP action, style, use) is added to the endpoint here, before
            // MBeans are registered, because registerWebServiceOperationMBeans iterates
            // endpoint.getOperations().
            initFromWSDL(endpoint);
            // Only JSR-109 compliant endpoints go into the shared ProcessorRegistry, keyed with
            // the current context class loader; destroy() deregisters them under the same
            // condition.
            if (endpoint.isJsr109Compliant()) {
                ProcessorRegistry.getInstance().register(endpoint, processor,
                                                         Thread.currentThread().getContextClassLoader());
            }
            // The endpoint runs in 11g mode only when the superclass has not recorded a WSM
            // assembly registration.
            endpoint.set11gMode(!super.isWsmAssemblyRegistered);
            // The SOAP version is fixed once per servlet; getSOAPVersion returns this stored value
            // for every request.
            soapVersion = getSOAPVersionFromEndpoint(endpoint);
            processor.setSOAPVersion(soapVersion);

            URL wsdlUrl = null;
            // A malformed WSDL URL is swallowed, so wsdlUrl stays null and registerConfigMBean
            // receives null for it.
            try {
                wsdlUrl = endpoint.getWSDL();
            } catch (MalformedURLException e) {
            }
            registerConfigMBean(webServicesDescriptor, wsdlUrl, deploymentAdapter.getContextRoot(getServletContext()));

            //register webserviceendpoint as mbean
            updateWSServiceResourcePattern();
            // A failure while registering the port and operation MBeans is logged at fine level
            // only; the servlet still finishes initialising.
            try {
                registerWebServiceMBeans();
            } catch (Exception e) {
                ServerMessages.fineMsgServletRegisterError(endpoint.getPortName(),
                                                           e);
            }
            ServerMessages.fineMsgServletInitialized(endpoint.getPortName());
            // cleanUp is the last step, after the WSDL-derived operations and the MBeans have been
            // set up from the endpoint.
            endpoint.cleanUp();
        } finally {
            // Runs even when an earlier step threw, so the superclass's post-init work is never
            // skipped.
            super.postInit();
        }
    }

    /**
     * Portable deployment applies only when both init parameters are present; if either is missing
     * the method returns and leaves the descriptor untouched.
     */
    private void portableDeploy(WebServicesDescriptor wsd) throws WSDLException {
        ServletContext sc = getServletContext();
        ServletConfig servletConfig = getServletConfig();
        // if servlet init-param names those keys presence indicates portable deployment
        String sei = servletConfig.getInitParameter("oracle.webservices.jaxrpc.ServiceInterface");
        String impl = servletConfig.getInitParameter("oracle.webservices.jaxrpc.ServiceImpl");
        boolean isPortableDeployment = ((sei !=null) && (impl != null));

        if (!isPortableDeployment) {
            return;
        }

        // SEI and impl specified as servlet init params
        WebServiceEndpoint webServiceEndpoint =  wsd.getWebServiceEndpoint(servletConfig.getServletName());
        // The endpoint is found by this servlet's name, and the SEI and implementation class from
        // the init parameters overwrite whatever the descriptor had.
        webServiceEndpoint.setServiceEndpointInterface(sei);
        webServiceEndpoint.setServletImplClassName(impl);

        WebService webService = webServiceEndpoint.getWebService();
        String wsdlFileURI = webService.getWSDLFileURI();

        DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
        // The WSDL URI from the descriptor is resolved to a real file through the deployment
        // adapter; both the file and its parent directory are stored so relative imports resolve
        // against that directory.
        File originalWsdl = deploymentAdapter.getDeploymentFile(sc, wsdlFileURI);
        webService.setWSDLFile(originalWsdl);
        webService.setWSDLDirectory(originalWsdl.getParentFile());
    }

    /**
     * A definition already held by the endpoint is used first; otherwise the WSDL is parsed from
     * the endpoint's WSDL URL, and any parse or URL failure leaves def null and no operations are
     * added.
     */
    protected void initFromWSDL(WebServiceEndpoint endpoint) {
        Definition def = endpoint.getWSDLDefinition();
        if (def == null) {
            try {
                def = WSDLUtils.getWSDLDefinition(endpoint.getWSDL());
            } catch (Exception e) {
            }
        }
        if (def == null)
            return;

        // Looks up the binding by its declared name first; when that fails it goes through the
        // service and port.
        Binding binding = def.getBinding(endpoint.getBindingName());
        if (binding == null) {
            QName serviceName = endpoint.getServiceName();
            QName portName = endpoint.getPortName();
            // This fallback gives a result only if both the service and port names are known and
            // the port exists in that service.
            binding = findBinding(def, serviceName, portName);
        }
        if (binding != null) {
            initBindingOperations(binding, endpoint);
        }
    }

    /**
     * Returns null when a name is missing, the service is not in the definition, or the port is
     * not found.
     */
    private Binding findBinding(Definition def, QName serviceName,
                                QName portName) {
        if ((serviceName == null) || (portName == null))
            return null;
        Service service = def.getService(serviceName);
        if (service != null) {
            // WSDL ports are addressed by local name within their service, so only the local part
            // of the port QName is used.
            Port port = service.getPort(portName.getLocalPart());
            if (port != null) {
                return port.getBinding();
            }
        }
        return null;
    }

    /**
     * Registers one operation on the endpoint for each portType operation that has a matching
     * binding operation, carrying its SOAP action, style and use; portType operations without a
     * binding operation are skipped.
     */
    private void initBindingOperations(Binding binding,
                                       WebServiceEndpoint endpoint) {
        String soapBindingStyle = null;
        // If more than one SOAPBinding element is present, the last one's style wins; it is the
        // default for operations that declare no style of their own.
        List bExt = binding.getExtensibilityElements();
        if (bExt != null) {
            Object obj = null;
            for (int i = 0; i < bExt.size(); i++) {
                obj = bExt.get(i);
                if (obj instanceof SOAPBinding) {
                    soapBindingStyle = ((SOAPBinding)obj).getStyle();
                }
            }
        }
        // default style on binding level
        if (soapBindingStyle == null) {
            // A binding with no SOAPBinding element, or one without a style, defaults to document
            // style.
            soapBindingStyle = "document";
        }
        String use = "literal"; //JAX-RPC: if SOAP Body is not specified, default use value is 'literal'
        PortType portType = binding.getPortType();
        Iterator iter = portType.getOperations().iterator();
        while (iter.hasNext()) {
            String soapAction = null;
            String style = null;
            // use is reset for each operation so a SOAPBody use from a previous operation cannot
            // carry over; an operation with no SOAPBody element stays literal.
            use = "literal";
            Operation operation = (Operation)iter.next();

            //input/output names
            String inputName = null;
            String outputName = null;
            Input input = operation.getInput();
            if (input != null) {
                inputName = input.getName();
            }
            // A missing or empty input or output name is replaced with ":none" before the binding
            // operation lookup, so operations without named messages are still looked up.
            if (inputName == null || inputName.length() == 0) {
                inputName = ":none";
            }
            Output output = operation.getOutput();
            if (output != null) {
                outputName = output.getName();
            }
            if (outputName == null || outputName.length() == 0) {
                outputName = ":none";
            }
            // The binding operation is matched on operation name plus input and output names,
            // which tells overloaded operations apart; for example, two operations named "get"
            // differ only by these names.
            BindingOperation bop =
                binding.getBindingOperation(operation.getName(), inputName,
                                            outputName);
            if (bop != null) {
                List ext = bop.getExtensibilityElements();

                if (ext != null) {
                    Object obj = null;
                    // Within one binding operation, a later SOAPOperation or SOAPBody element
                    // overwrites the values taken from an earlier one.
                    for (int i = 0; i < ext.size(); i++) {
                        obj = ext.get(i);
                        if (obj instanceof SOAPOperation) {
                            soapAction =
                                    ((SOAPOperation)obj).getSoapActionURI();
                            style = ((SOAPOperation)obj).getStyle();
                        } else if (obj instanceof SOAPBody) {
                            SOAPBody soapBody = (SOAPBody)obj;
                            if (soapBody != null) {
                                use = soapBody.getUse();
                            }
                        }
                    }
                }
                // An operation-level style overrides the binding-level style; for example, an rpc
                // operation in a document binding is registered as rpc.
                if (style == null) {
                    style = soapBindingStyle;
                }
                // Operations are recorded under the portType QName, and the management code later
                // reads them back through endpoint.getOperations().
                endpoint.addOperation(portType.getQName(), bop, soapAction,
                                      style, use);
            }
        }
    }

    /**
     * This is called when the servlet is no longer being used
     */
    public void destroy() {
        // Nothing is unregistered if init failed before the processor was created; otherwise
        // MBeans and the registry entry are removed before the superclass is destroyed.
        if (processor != null) {
            //unregister the mbeans
            WebServiceEndpoint endpoint =
                (WebServiceEndpoint)processor.getEndpoint();
            if (endpoint != null) {
                unregisterWebServiceMBean(endpoint);
                // Matches the condition used at registration in init, so only endpoints that were
                // registered get deregistered.
                if (endpoint.isJsr109Compliant()) {
                    ProcessorRegistry.getInstance().deRegister(endpoint,
                                                               processor);
                }
            }
        }
        // Superclass teardown runs last, after this servlet's MBeans and registry entry are gone.
        super.destroy();
    }

    /**
     * This is called before the actual processor.processRequest in 'post'
     * @param processorContext provides the way to setup ProxyContext
     */
    protected void initProcessorContext(HttpServletRequest request,
                                        HttpServletResponse response,
                                        ProcessorContext processorContext) throws IOException,
                                                                                  SOAPException,
                                                                                  WebServiceException,
                                                                                  UnavailableException {
        // Set the Contextualizer based on the processor
        processorContext.setContextualizer(new ServletContextualizer(getServletContext(),
                                                                     request,
                                                                     response));

        // Call super so that it can do its initialization                                                                     
        super.initProcessorContext(request, response, processorContext);

        // The contextualizer is set before the superclass call; then JAX-RPC specific properties
        // are added to the message context the superclass prepared.
        InterceptorInternalMessageContext messageContext =
            processorContext.getMessageContext();
        // Marks the message context as JAX-RPC so later processing can tell it apart from other
        // message kinds.
        InternalMessageProperties.setJAXRPC(messageContext);
        String[] soapActions =
            messageContext.getMessage().getMimeHeaders().getHeader("SOAPAction");
        // When the SOAPAction header has several values, only the first one is stored as a
        // property.
        if (soapActions != null && soapActions.length > 0) {
            messageContext.setProperty("oracle.j2ee.ws.server.http.SOAPAction",
                                       soapActions[0]);
        }

        MimeReader mimeReader =
            (MimeReader)(messageContext.getMessage().getProperty("IncomingAttachments"));
        // A MimeReader appears only when readRequestWithStreamedAttachments built the message, and
        // in that branch createSOAPMessage has already stored the AttachmentsImpl this line
        // fetches, so the attachments can later be read from the stream.
        if (mimeReader != null) {
            ((AttachmentsImpl)messageContext.getProperty("oracle.j2ee.ws.attachments")).setMimeReader(mimeReader);
        }

        // set endpoint's address into the messageContext
        processorContext.setEndpointURL(request.getRequestURL().toString());

        // pass response mtom configuration to the servlet
        processorContext.getMessageContext().setProperty("oracle.j2ee.ws.server.http.response.mtom.support", 
            Boolean.toString(processor.getEndpoint().isMtomSupported()));

        // getRequestURL excludes the query string, so the endpoint URL is scheme, host, port and
        // path only; the MTOM flag is stored as the string "true" or "false".
        processorContext.getMessageContext().setProperty("oracle.j2ee.ws.server.http.Implementor",
            processor.getImplementor(processorContext, (WebServiceEndpoint) processor.getEndpoint()));
    }

    /**
     * This is where a special method to retreive SOAPMessage with
     * streamed attachments is called.
     * @param httpIn request InputStream
     * @param contentType Content-Type header
     * @return SOAPMessage object
     * @throws java.io.IOException
     * @throws javax.xml.soap.SOAPException
     */
    protected SOAPMessage readRequestWithStreamedAttachments(InputStream httpIn,
                                                             ContentType contentType) throws IOException,
                                                                                             SOAPException {
        // The boundary parameter of the multipart Content-Type divides the stream into parts; only
        // the first part, the SOAP envelope, is opened here.
        MimeReader mimeReader =
            new MimeReader(httpIn, contentType.getParameter("boundary"));
        // The remaining MIME parts are not read here; the reader is kept on the message so
        // attachments can be pulled from the same HTTP stream later.
        InputStream envInputStream = mimeReader.nextPart();
        MimeHeaders mimeHeaders = new MimeHeaders();
        // The first part's own MIME headers, not the HTTP headers, become the message's
        // MimeHeaders.
        Set headerNames = mimeReader.getHeaderNames();
        java.util.Iterator headerNameIter = headerNames.iterator();
        while (headerNameIter.hasNext()) {
            String headerName = (String) headerNameIter.next();
            mimeHeaders.addHeader(headerName, 
                                  mimeReader.getHeader(headerName));
        }
        Map<String, Object> properties = new HashMap<String, Object>();
        //put default or N format in properties
        String soapxml = 
            getProcessor().getEndpoint().getSoapXml().get("request");
        // Uses the endpoint's configured request XML format, falling back to "javaDOM" when none
        // is configured.
        properties.put("SOAPMessageXmlFormat", 
                       soapxml != null ? soapxml : "javaDOM");
        // With the override in this class, this always puts Boolean.FALSE for body streaming.
        setSoapBodyStreaming(properties);
        // The envelope stream is wrapped so that reads returning zero bytes are retried and do not
        // reach the message factory.
        SOAPMessage response = messageFactory.createMessage(mimeHeaders, 
                                                             new ZeroReadFilterInputStream(envInputStream),
                                                             properties);
        // Stored under the property name initProcessorContext reads, which connects this reader to
        // the request's AttachmentsImpl.
        response.setProperty("IncomingAttachments", 
                             mimeReader);
        return response;
    }

    /**
     * This is where a special method to send response with streaming
     * attachments is called.
     * @param response HttpServletResponse object
     * @param message SOAPMessage to send back
     * @param isRest flag that indicates if it is REST message
     * @param isMtomConfigured flag that indicates if response is mtom configured
     * @throws java.io.IOException
     * @throws javax.xml.soap.SOAPException
     */
    protected long sendResponseMessage(HttpServletResponse response,
                                       SOAPMessage message,
                                       boolean isRest, boolean isMtomConfigured) 
        throws IOException, SOAPException {
        // The property may hold an Iterator or a List; any other value or null means there are no
        // outgoing attachments to stream.
        Iterator attIter = null;
        Object obj =
            message.getProperty("OutgoingAttachments");
        if (obj instanceof Iterator) {
            attIter = (Iterator)obj;
        } else if (obj instanceof List) {
            attIter = ((List)obj).iterator();
        }

        // hasNext does not consume an element, so the iterator passed on still yields every
        // attachment.
        if (attIter != null && (attIter.hasNext())) {
            return streamResponseMessageAndAttachments(response, message,
                                                       attIter, isMtomConfigured);
        } else {
            // Messages without outgoing attachments, including REST responses, go through the
            // superclass's normal send path.
            return super.sendResponseMessage(response, message, isRest, 
                                             isMtomConfigured);
        }
    }

    /**
     * Returns JAXRPC SOAP version
     */
    protected SOAPVersion getSOAPVersion(MimeHeaders headers) {
        // The MIME headers are ignored; the version comes from the endpoint configuration read in
        // init.
        return soapVersion;
    }


    /**
     * Return processor
     */
    protected WebServiceProcessor getProcessor() {
        // Null until init has created the processor.
        return processor;
    }

    /**
     * Return true if this request should be allowed to access the test page
     */
    protected boolean canExposeTestPage(HttpServletRequest request) {
        // The request is not consulted; exposure depends only on the processor's setting, and is
        // false before init.
        return processor != null && processor.canExposeTestPage();
    }

    /**
     * Each GET runs inside the processor's execution context, which the finally block resets even
     * on early returns and exceptions.
     */
    protected void doGet(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
                                                            java.io.IOException {
        try {
            processor.setupExecutionContext();
            String queryString = request.getQueryString();
            // Query strings that rejectScripting flags get a localized invalid-request page
            // instead of being served.
            if (ServletUtils.rejectScripting(queryString)) {
                String msg =
                    ResourceBundle.getBundle(ServerMessages.getResourceBundleName(),
                                             request.getLocale()).getString("OWS-04127");
                displayInvalidRequest(response, msg);
                return;
            }

            // EJB-backed endpoints use service local name plus endpoint name as the file prefix;
            // servlet endpoints use the servlet name. For example, servlet "Calc" asks for the
            // query "Calcstub.js".
            String prefix = null;
            if (processor.getEndpoint().implementedByEjbComponent()) {
                prefix =
                        processor.getEndpoint().getServiceName().getLocalPart() +
                        processor.getEndpoint().getEndpointName();
            } else {
                prefix = getServletName();
            }

            // Any path info sends the GET down the REST path when the endpoint supports REST, or
            // produces a not-supported reply; query strings are not examined in that case.
            if (request.getPathInfo() != null) {
                if (processor.getEndpoint().isRestSupported()) {
                    invokeRESTFromGET(request, response);
                } else {
                    writeGetNotSupported(response);
                }
            } else if (queryString != null) {
                //deduce WSDLPath and schema-directory from WebService object after processor is constructed
                File wsdlPath =
                    ((WebServiceEndpoint)processor.getEndpoint()).getWebService().getWsdlFileAsFile().getParentFile();
                // Only WSDL/XSD queries and the three prefixed file names are handled; the test
                // file name includes the request locale's language, for example "Calctest_en.js".
                // Other query strings get no body from this method.
                if (isGetWsdlXsdRequest(queryString)
                    || queryString.equalsIgnoreCase(prefix + "stub.js")
                    || queryString.equalsIgnoreCase(prefix + "stub.html")
                    || queryString.equalsIgnoreCase(prefix + "test_" + request.getLocale().getLanguage() + ".js")) {
                    processGetWsdl(queryString, response, request, prefix);
                }
            } else if (canExposeTestPage(request)) {
                // With no path info and no query string, the test page is offered if allowed; a
                // redirect failure is logged and shown as an error page.
                try {
                    redirectToWsUTC(request, response);
                } catch (Exception e) {
                    ServerMessages.fineMsgServletTestpageError(e.getMessage());
                    displayErrorPage(request, response, e);
                }
            } else {
                // Requests for the test page when it may not be exposed receive HTTP 403.
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            }
        } finally {
            // Paired with setupExecutionContext at the start of the method so that per-request
            // state does not leak between requests.
            processor.resetExecutionContext();
        }
    }

    /**
     * Any exception while presenting is printed to standard output and rethrown wrapped in a
     * ServletException.
     */
    private void processGetWsdl(String queryString,
                                HttpServletResponse response,
                                HttpServletRequest request, String filePrefix) 
                                throws ServletException {
        try {
            WebServiceEndpoint endpoint =
                (WebServiceEndpoint)processor.getEndpoint();
            // JSR-109 endpoints check publish permission only for WSDL/XSD queries; stub and test
            // files go to updateEndpointAddresses without that check.
            if (endpoint.isJsr109Compliant()) {
                if (isGetWsdlXsdRequest(queryString)) {
                    if (!processor.canPublishWSDL()) {
                        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    } else {
                        m_wsdlPresenter.presentWSDL(processor, request,
                                                    response);
                    }
                } else {
                    // Serves the stub or test file with the endpoint placeholders replaced by this
                    // request's base URL.
                    updateEndpointAddresses(response, request, endpoint, queryString, filePrefix);
                }
            } else {
                if (processor.canPublishWSDL()) {
                    // Created lazily, so non-JSR-109 endpoints that never receive a WSDL request
                    // never create this presenter.
                    if (m_wsdlPresenter904 == null) {
                        m_wsdlPresenter904 =
                                new WSDL904Presenter(getServletContext());
                    }
                    m_wsdlPresenter904.presentWSDL(processor, request,
                                                   response);
                } else {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new ServletException(e);
        }
    }

    /**
     * Picks the file and content type from the query, reads it as UTF-8, replaces both
     * placeholders with the request's base URL and writes the result as UTF-8.
     */
    private void updateEndpointAddresses(HttpServletResponse response, HttpServletRequest request, WebServiceEndpoint endpoint, String queryString, String filePrefix) throws IOException {
        InputStream gifStream = null;
        File fileToStream = null;
        File wsdlFile = endpoint.getWebService().getWsdlFileAsFile();
        String lo = request.getLocale().getLanguage();
        // Each served file sits in the same directory as the endpoint's WSDL file, under the
        // prefixed name from doGet.
        if (queryString.equalsIgnoreCase(filePrefix + "stub.js")) {
            response.setContentType("text/plain");
            fileToStream =
                    new File(wsdlFile.getParentFile(), filePrefix + "stub.js");
        } else if (queryString.equalsIgnoreCase(filePrefix + "stub.html")) {
            response.setContentType("text/html");
            fileToStream =
                    new File(wsdlFile.getParentFile(), filePrefix + "stub.html");
        } else if (queryString.equalsIgnoreCase(filePrefix + "test_" + lo +
                                                ".js")) {
            response.setContentType("text/plain");
            fileToStream =
                    new File(wsdlFile.getParentFile(), filePrefix + "test_" +
                             lo + ".js");
        } else {
            // regular wsdl
            // in wsdl case - set it to wsdl file
            response.setContentType("text/xml");
            fileToStream = wsdlFile;
        }

        // Put endpoint url in the served file
        InputStream is = null;
        try {
            StringBuffer wsdlBuffer = null;
            if (gifStream != null) {
                is = new BufferedInputStream(gifStream);
                wsdlBuffer = readFromFile(is);
            } else if (fileToStream != wsdlFile) {
                // Locking on the interned canonical path makes threads reading the same file take
                // turns, because equal interned strings are one shared lock object.
                synchronized (fileToStream.getCanonicalPath().intern()) {
                    is =
                            new BufferedInputStream(new FileInputStream(fileToStream));
                    wsdlBuffer = readFromFile(is);
                }
            } else {
                is =
                        new BufferedInputStream(new FileInputStream(fileToStream));
                wsdlBuffer = readFromFile(is);
            }

            // Built from the request as received, so each client sees URLs for the scheme, host
            // and port it used.
            String dynamicPartOfUrl = getDynamicPartofUrl(request);

            StringHolder sh = new StringHolder();
            sh.setString(wsdlBuffer.toString());

            // The escaped token is replaced first, then the literal placeholder; each call
            // rewrites the whole text held in sh.
            replacePattern(sh, ENDPOINT_REPLACEMENT_PATTERN1, dynamicPartOfUrl);
            replacePattern(sh, ENDPOINT_REPLACEMENT_PATTERN2, dynamicPartOfUrl);

            OutputStream os = response.getOutputStream();
            // Written after the content type was set above, so the header goes out before the
            // body.
            os.write(sh.getString().getBytes("UTF-8"));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Reads line by line and appends "\n" to each line, so CRLF endings become LF and the result
     * ends with a newline even when the file did not.
     */
    private StringBuffer readFromFile(InputStream is) throws IOException {
        //read the wsdl stored earlier
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        StringBuffer wsdlBuffer = new StringBuffer();
        String wsdlContent;
        while ((wsdlContent = br.readLine()) != null) {
            wsdlBuffer.append(wsdlContent + "\n");
        }
        return wsdlBuffer;
    }

    private String getDynamicPartofUrl(HttpServletRequest request) {
        String contextPath = request.getContextPath();
        String scheme = request.getScheme();

        String serverName = request.getServerName();
        int serverPort = request.getServerPort();

        String dynamicPartOfUrl =
            getDynamicPartOfUrl(scheme, serverName, serverPort,
                                contextPath);
        return dynamicPartOfUrl;
    }

    /**
     * Package-visible so the URL rule can be called without a request object; the result is
     * scheme, "://", host, optional ":port" and context path.
     */
    String getDynamicPartOfUrl(String scheme, String serverName,
                               int serverPort, String contextPath) {


        // A missing leading slash is added; an empty context path from the root context becomes
        // "/".
        if (!contextPath.startsWith("/")) {
            // make sure the context path starts with "/"
            contextPath = "/" + contextPath;
        }
        // The port is omitted only for http on 80 and https on 443; for example, https on 8443
        // with context "app" gives the host followed by ":8443/app".
        String serverPortString = ":" + serverPort;
        if (scheme.equalsIgnoreCase("http") && serverPort == 80) {
            serverPortString = "";
        } else if (scheme.equalsIgnoreCase("https") && serverPort == 443) {
            serverPortString = "";
        }

        String dynamicPartOfUrl =
            scheme + "://" + serverName + serverPortString + contextPath;
        return dynamicPartOfUrl;
    }


    /**
     * Mutable wrapper so replacePattern can replace the text in place across successive calls.
     */
    private class StringHolder {
        private String m_theString;

        public String getString() {
            return m_theString;
        }

        public void setString(String ts) {
            m_theString = ts;
        }

    }

    /**
     * Compiles template as a regex on every call and replaces all matches; the replacement goes
     * through Matcher.replaceAll, so "$" and "\" in it are treated as group-reference syntax.
     */
    void replacePattern(StringHolder targetString, String template,
                        String replacement) {
        Pattern p = Pattern.compile(template);
        Matcher m = p.matcher(targetString.getString());
        targetString.setString(m.replaceAll(replacement));
    }


    /**
     * This method returns the enabled interceptors present in this WS.
     * Note that the interceptor name returned here is fixed and the same has to be defined in the portruntime interceptor implementation.
     */
    private List getEnabledInterceptors() {
        // Checks only the "reliability" and "security" interceptors, in that order, and returns
        // the names of those whose port runtime is enabled.
        ArrayList<String> list = new ArrayList<String>();
        if (isInterceptorEnabled("reliability")) {
            list.add("reliability");
        }
        if (isInterceptorEnabled("security")) {
            list.add("security");
        }
        return list;
    }

    /**
     * Looks up this endpoint's port runtime for the named interceptor in the shared interceptor
     * container.
     */
    private boolean isInterceptorEnabled(String interceptorName) {
        InterceptorContainer interceptorContainer =
            InterceptorContainerFactory.acquireInstance();
        WebServiceEndpoint endpoint =
            (WebServiceEndpoint)processor.getEndpoint();
        // The port identity combines application name, module name, service name, endpoint name
        // and the EJB flag, so it must match how the interceptor runtime registered the port.
        PortId portId =
            new PortId(processor.getAppName(), processor.getModuleName(),
                       endpoint.getWebService().getName(),
                       endpoint.getEndpointName(),
                       endpoint.implementedByEjbComponent());
        InterceptorPortRuntime portRuntime =
            interceptorContainer.getRuntime().getInterceptorPort(interceptorName,
                                                                 portId);
        ServerInterceptorPortRuntime serverInterceptorPortRuntime =
            (ServerInterceptorPortRuntime)portRuntime;
        // A missing port runtime for this interceptor counts as disabled.
        if (serverInterceptorPortRuntime == null) {
            return false;
        }
        return serverInterceptorPortRuntime.isenabled();
    }

    /**
     * The endpoint comes from the processor, so this may only be called after init has created it.
     */
    protected void registerWebServiceMBeans() throws Exception {
        registerWebServiceMBean((WebServiceEndpoint)processor.getEndpoint());
    }

    /**
     * Register mbean for a single webserivice
     * @param endpoint the endpoint
     * @throws Exception if there is any problem
     */
    protected void registerWebServiceMBean(WebServiceEndpoint endpoint) throws Exception {
        // MBean registration is skipped only when the system property is exactly "false"; an unset
        // property or any other value keeps it on.
        if (!"false".equals(System.getProperty("oracle.ws.mbeans", "true"))) {
            String appCfgName = processor.getModuleName();
            String appName = processor.getAppName();
            WebServicePort mgmtObj =
                new WebServicePort(getPortMBeanName(endpoint), appCfgName,
                                   appName, endpoint.implementedByEjbComponent(),
                                   endpoint, 
                                   endpoint.getDynamicEndpointNameHelper());
            // Copies the endpoint's expose-WSDL setting onto the management object before it is
            // wrapped and registered.
            mgmtObj.setexposeWsdl(endpoint.getExposeWsdl());

			ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
            Object mbean =
                mgmt.getMBeanFactory().createMBean(mgmtObj,
                                                   WebServicePortMBean.class);
            // Any MBean already registered under the same ObjectName is removed before this one is
            // registered.
            safeRegisterMBean(mgmt.getMBeanServer(), mgmtObj.getObjectName(),
                              mbean);

            //set the mbean as User Data of webserviceendpoint
            WebServicesDescriptorRuntime.setMbean(endpoint, mgmtObj);
            // The port object is stored on the endpoint before its operations are registered, and
            // start() runs only after every operation MBean is in place.
            registerWebServiceOperationMBeans(endpoint);
            mgmtObj.start();
        }
    }

    /**
     * The MBean name is the port's local name, falling back to the endpoint name when the endpoint
     * has no port QName.
     */
    private String getPortMBeanName(WebServiceEndpoint endpoint) {
        return endpoint.getPortName() == null ?
               endpoint.getEndpointName() :
               endpoint.getPortName().getLocalPart();
    }

    /**
     * Unregister mbean for a single webserivice
     * @param endpoint the endpoint
     */
    protected void unregisterWebServiceMBean(WebServiceEndpoint endpoint) {
        // Uses the same property test as registration so both sides agree on whether MBeans exist.
        if (!"false".equals(System.getProperty("oracle.ws.mbeans", "true"))) {
            try {
                WebServicePort mgmtObj =
                    WebServicesDescriptorRuntime.getMbean(endpoint);
                // Operation MBean names come from the port object stored on the endpoint at
                // registration; if that object is missing, the exception goes to the catch block
                // and is logged at fine level.
                ObjectName[] opBeans = mgmtObj.getoperations();

				ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
                MBeanServer mbs = mgmt.getMBeanServer();

                for (ObjectName on : opBeans) {
                    mbs.unregisterMBean(on);
                }

                // The port is stopped after its operation MBeans are unregistered and before its
                // own MBean is removed, reversing the registration order.
                mgmtObj.stop();
                mbs.unregisterMBean(mgmtObj.getObjectName());
            } catch (Exception e) {
                CommonMessages.fineMsgServletTrace(e);
            }
        }
    }

    /**
     * Fill up the values and register the mbeans for each operation in the service
     */
    protected void registerWebServiceOperationMBeans(WebServiceEndpoint endpoint) throws Exception {
        // Registers one MBean for each operation initBindingOperations added; the first failure
        // stops the loop and propagates.
        Iterator ops = endpoint.getOperations().iterator();
        while (ops.hasNext()) {
            WebServiceOperationInfo op =
                (WebServiceOperationInfo)ops.next();
            registerWebServiceOperationMBean(endpoint, op);
        }
    }

    /**
     * Register mbean for each of the operation
     * @param endpoint the endpoint
     * @param operation the operation
     * @throws Exception if there is any problem
     */
    protected void registerWebServiceOperationMBean(WebServiceEndpoint endpoint, WebServiceOperationInfo operation) throws Exception {
        String appCfgName = processor.getModuleName();
        String appName = processor.getAppName();

        // Carries operation name, input and output names and use, plus the same port MBean name as
        // the parent port, so operation and port MBeans share the port's name.
        WebServiceOperation mgmtObj =
            new WebServiceOperation(operation.getOperationName().getLocalPart(),
                                    operation.getInputName(),
                                    operation.getOutputName(),
                                    operation.getUse(),
                                    getPortMBeanName(endpoint), appCfgName,
                                    appName,
                                    endpoint.implementedByEjbComponent(),
                                    endpoint,
                                    endpoint.getDynamicEndpointNameHelper());

        ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
        Object mbean =
            mgmt.getMBeanFactory().createMBean(mgmtObj,
                                               WebServiceOperationMBean.class);
        // After registration the operation object is added to the endpoint's runtime list, which
        // the port's getoperations() reads during unregistration.
        safeRegisterMBean(mgmt.getMBeanServer(), mgmtObj.getObjectName(),
                          mbean);
        //set the mbean as User Data of webserviceendpoint

        WebServicesDescriptorRuntime.addMbean(endpoint, mgmtObj);
    }

    protected void safeRegisterMBean(MBeanServer mbs, ObjectName name,
                                     Object mbean) throws Exception {
        // Holding the server's monitor makes the unregister-then-register pair atomic against
        // other callers that also lock the same server.
        synchronized (mbs) {
            try {
                // Any error from removing a previous registration is ignored, so a missing or
                // stale MBean does not block the new one.
                MBeanHelper.unregister(mbs, name);
            } catch (Throwable e) {
                //doing nothing
            }
            mbs.registerMBean(mbean, name);
        }
    }

    /**
     * Creates the request SOAPMessage, streaming multipart attachments
     * when the tie asks for it.
     * @param request the HTTP request
     * @param headers the request MIME headers
     * @param processorContext the processor context
     * @return the request message
     * @throws IOException
     * @throws SOAPException
     * @throws WebServiceException
     */
    @Override
    protected SOAPMessage createSOAPMessage(HttpServletRequest request, 
            MimeHeaders headers, ProcessorContext processorContext) 
            throws IOException, SOAPException, WebServiceException {
        
        // The MTOM flag is stored in the message context before the message is built, for code
        // that reads it while building.
        if(processor.getEndpoint().isMtomSupported())
            processorContext.getMessageContext().setProperty("oracle.integration.platform.web.service.mtomConfig", Boolean.TRUE);   
        
        // The tie decides whether attachments are streamed; getting it can create the implementor
        // for this request context.
        Tie tie = processor.getImplementor(processorContext, (WebServiceEndpoint) 
            processor.getEndpoint()).getTie();
        ContentType ct = null;
        String contentType = null;
        SOAPMessage message;
        // Only POST requests have their Content-Type parsed; for other methods ct stays null, so
        // the multipart streaming branch is not taken.
        if ("POST".equals(request.getMethod())) {
            // the Content-Type is only parsed for POST requests
            try {
                contentType = WebServiceUtils.getContentType(headers);
                ct = new ContentType(contentType);
            } catch (ParseException e) {
                throw new SOAPException("Invalid Content-Type: " + contentType, e);
            }               
        }
        // Streaming applies only when the tie implements StreamingHandler and asks for it; an
        // empty AttachmentsImpl is put in the context in that case, even for non-multipart
        // requests.
        if (tie instanceof StreamingHandler && ((StreamingHandler) tie).streamAttachments()) {
            AttachmentsImpl attachments = new AttachmentsImpl();
            processorContext.getMessageContext().setProperty(
                "oracle.j2ee.ws.attachments", attachments);
            // Only multipart requests are split by MimeReader; the input stream first passes
            // through the endpoint's setupInputStream.
            if (ct != null && ct.getPrimaryType().equalsIgnoreCase("multipart")) {
                InputStream requestInputStream = request.getInputStream();
                requestInputStream = setupInputStream(processor.getEndpoint(), request, requestInputStream);
                message = readRequestWithStreamedAttachments(requestInputStream, ct);
            } else {
                message = super.createSOAPMessage(request, headers, 
                    processorContext);
            }
        } else {
            message = super.createSOAPMessage(request, headers, 
                processorContext);
        }
        // For a FastInfoset Content-Type, the fast infoset property is set on the message context
        // after the message is built, whichever branch built it.
        if (WebServiceUtils.isFastInfosetContentType(ct)) {
            processorContext.getMessageContext().setProperty(
                "oracle.webservices.soap.useFastInfoset", true);
        }
        return message;
    }

    /**
     * JAX-RPC requests should never have path info
     * @return false
     */
    @Override
    protected boolean allowPathInfo() {
       // Returning false tells the superclass that a JAX-RPC endpoint URL takes no extra path
       // segments.
       return false; 
    }

    /**
     * Defaults to SOAP 1.2; only an endpoint version string equal to SOAP_11's string form selects
     * 1.2's alternative, so null or unknown values give 1.2.
     */
    private SOAPVersion getSOAPVersionFromEndpoint(WebServiceEndpoint endpoint) {
        SOAPVersion endpointVersion = SOAPVersion.SOAP_12;
        if (SOAPVersion.SOAP_11.toString().equals(endpoint.getSoapVersion())) {
            endpointVersion = SOAPVersion.SOAP_11;
        }
        return endpointVersion;
    }
    
    /**
     * Disables SOAP body streaming for JAX-RPC messages.
     * @param properties the message creation properties
     */
    @Override
    protected void setSoapBodyStreaming(Map<String, Object> properties) {
        // Overrides the superclass so message creation for JAX-RPC never asks for a streamed SOAP
        // body.
        properties.put("oracle.webservices.soap.soapBodyStreaming", Boolean.FALSE);
    }
    
    /**
     * Retries reads that return zero bytes.
     */
    private static class ZeroReadFilterInputStream extends FilterInputStream {
        ZeroReadFilterInputStream(InputStream is) {
            super(is);
        }
        
        /**
         * Reads repeatedly while the count is zero, so callers get either at least one byte or -1
         * at end of stream.
         */
        public int read(byte[] buf, int off, int len) throws IOException {
            int cnt;
            do {
                cnt = super.read(buf, off, len);
            } while (cnt == 0);
            return cnt;
        }
    }    
}
