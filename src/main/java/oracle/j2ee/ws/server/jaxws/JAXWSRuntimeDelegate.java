/*
 * Adapts a provider-style SOAP endpoint to a JAX-WS service runtime. init reads class names and
 * databinding settings from the ProviderConfig and resolves the endpoint's enveloping style,
 * handler chain and any async response port type. From these it builds a tie model, a
 * ServiceEndpointRuntime and, when the endpoint declares an AsyncService, an
 * AsyncServiceRuntimeDelegate. processMessage turns each incoming provider MessageContext into a
 * JAX-WS SOAPMessageContext and sets up the per-thread SDO service name and ADFContext where
 * needed. It then dispatches to the async delegate or the runtime, and copies the response
 * message, attachments, headers and addressing properties back. init must complete before
 * processMessage or destroy, because both rely on fields that only init assigns.
 */
package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.api.databinding.DatabindingModeFeature;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.jws.HandlerChain;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.xml.WSDLLocator;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import oracle.adf.share.ADFContext;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.MessageContextHelper;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.async.CallbackClients;
import oracle.j2ee.ws.common.handlers.HandlerAdapter;
import oracle.j2ee.ws.common.handlers.HandlerChainParser;
import oracle.j2ee.ws.common.http.EndpointServletRequestWrapper;
import oracle.j2ee.ws.common.jaxb.OracleJrfWebservicesClient;
import oracle.j2ee.ws.common.jaxb.ServiceRefMapping;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.SOAPMessageContextImpl;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.WebServiceAttributes;
import oracle.j2ee.ws.common.metadata.EndpointAttributes;
import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.j2ee.ws.common.sdo.SDOHelper;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.wsdl.BaseWSDLLocator;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.server.deployment.Handler;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.MDSWsdlLocator;
import oracle.j2ee.ws.server.provider.ProviderConfigImpl;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.provider.ProviderServlet;
import oracle.webservices.portability.ResourceInjectionAdaptor;
import oracle.webservices.portability.SessionManager;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.Provider;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;

public class JAXWSRuntimeDelegate implements Provider {
    /**
     * Property names read from the ProviderConfig in init; the bean class name must be set, while
     * the interface and contract class names are optional.
     */
    public static final String SEI_PROPERTY = "JAX-WS.ServiceEndpointInterface";
    public static final String SEB_PROPERTY = "JAX-WS.ServiceEndpointBean";
    public static final String SEC_PROPERTY = "JAX-WS.ServiceEndpointContract";
    public static final String EJBLINK_PROPERTY = "JAX-WS.EjbLink";
    public static final String USE_DYNAMIC_SEI = "JAX-WS.USE_DYNAMIC_SEI_PROPERTY";
    public static final String CONFIGURED_HANDLERS = "JAX-WS.ConfiguredHandlers";
    public static final String USE_ACTION_PROPERTY = "JAX-WS.USE_ACTION_PROPERTY";
    public static final String WSDL_GEN_PROPERTY = "JAX-WS.WSDLGeneration";
    public static final String STATEFUL_SERVANT = "JAX-WS.Stateful.Servant";
    public static final String DEFAULT_FABRIC_SERVICE_REGISTER_IMPL = "oracle.integration.platform.blocks.sdox.JAXWSServiceRegister";

    /**
     * Message-context keys whose String values are handed to the async delegate as the request URI
     * and the caller's principal name.
     */
    private static final String REQUSTURI = "ws.lazyloading.requesturi";
    private static final String USERPRINCIPALNAME = "ws.lazyloading.userprincipalname";

    private ProviderConfig providerConfig;
    /**
     * Built at the end of init; serves every synchronous request and is also wrapped by the async
     * delegate.
     */
    private ServiceEndpointRuntime endpointRuntime;
    private Class endpointBeanClass;
    private String ejbLink;
    private ResourceInjectionAdaptor resourceInjectionAdaptor;
    private ProviderPort providerPort;
    private WebServiceEndpoint webServiceEndpoint;
    private ServletContext servletContext;
    /**
     * Stays null unless the endpoint declares an AsyncService; when set, processMessage routes
     * every request through it instead of endpointRuntime.
     */
    private AsyncServiceRuntimeDelegate asyncServiceRuntimeDelegate;

    public JAXWSRuntimeDelegate() {
    }

    /**
     * Order matters: the provider port and its WSDL are loaded before the enveloping style is
     * derived, and the handlers and WSDL port are ready before ServiceEndpointRuntime is created
     * from them.
     */
    public void init(ProviderConfig config) throws ProviderException {
        // Precondition: the container context must be a ServletContext, otherwise the cast throws
        // ClassCastException and init fails.
        servletContext = (ServletContext)config.getContainerContext();
        resourceInjectionAdaptor = PlatformAdapterManager.getInstance().createResourceInjectionAdaptor();
        // The adaptor is initialised against the servlet context here and later handed to
        // ServiceEndpointRuntime.
        resourceInjectionAdaptor.init(servletContext);
        providerConfig = config;
        String sei = config.getProperty(SEI_PROPERTY);
        String seb = config.getProperty(SEB_PROPERTY);
        String sec = config.getProperty(SEC_PROPERTY);
        // Default databinding mode; a mode set on the deployed endpoint overrides it further down.
        String databindingMode = config.getProperty("oracle.webservices.databinding.databindingMode");
        ejbLink = config.getProperty(EJBLINK_PROPERTY);

        Class endpointInterfaceClass = null, endpointContractClass = null;
        try {
            // Classes are loaded with initialize=false through the thread context class loader, so
            // their static initialisers do not run during init. SEB_PROPERTY is required, because
            // Class.forName needs a non-null name.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            endpointBeanClass = Class.forName(seb, false, cl);
            // With no configured interface name, the name is taken from the bean class's web
            // service attributes; it may still be null, which leaves endpointInterfaceClass null.
            if (sei == null) {
                sei = getEndpointInterfaceClass(endpointBeanClass);
            }
            if (sei != null)
                endpointInterfaceClass = Class.forName(sei, false, cl);
            if (sec != null)
                endpointContractClass = Class.forName(sec, false, cl);
        } catch (ClassNotFoundException cnfe) {
            // Any missing class aborts init with a ProviderException wrapping the cause.
            cnfe.printStackTrace();
            throw new ProviderException(cnfe);
        }
        ServiceEndpointInfo info = new ServiceEndpointInfo();
        info.setContractClass(endpointContractClass);
        info.setEndpointInterfaceClass(endpointInterfaceClass);
        info.setEndpointBeanClass(endpointBeanClass);

        // An empty ejbLink counts as unset, so only a non-empty link marks the servant as an EJB.
        if (ejbLink != null && !ejbLink.equals(""))
            info.setEjbServant(true);
        else
            info.setEjbServant(false);

        String useAction = config.getProperty(USE_ACTION_PROPERTY);

        // The comparison is exact and case-sensitive: "true" enables action-based dispatch, while
        // "TRUE" or "yes" leave it off.
        if (useAction != null && useAction.equals("true")) {
            info.setActionDispatch(true);
        }

        List<HandlerAdapter> handlers = new ArrayList<>();
        // Precondition: providerConfig is a ProviderConfigImpl, or this cast throws
        // ClassCastException.
        providerPort = ((ProviderConfigImpl)providerConfig).getProviderPort();
        if ( providerPort != null)
          webServiceEndpoint = providerPort.getWebServiceEndpoint();
        // webServiceEndpoint stays null when there is no provider port or the port has no
        // endpoint. In that case the schema mappings, the descriptor databinding mode and the
        // async service are all skipped.
        if ( webServiceEndpoint != null) {
            WebService webService = webServiceEndpoint.getWebService();
            if ( webService != null) {
                List<SchemaFileMapping> schemaFileMappings = webService.getSchemaFileMappings();
                // When the service has schema file mappings, the port's WSDL is fetched with an
                // MDSWsdlLocator built from the port's WSDL URL, those mappings and the
                // WEB-INF/wsdl folder under the deployment directory.
                if ( schemaFileMappings != null && providerConfig instanceof ProviderConfigImpl) {
                  File deploymentDirectory = null;
                  try {
                     deploymentDirectory = 
                             PlatformAdapterManager.getInstance().getDeploymentAdapter().getDeploymentDirectory(servletContext);
                  } catch (Exception e) {
                     // A failed lookup is only printed; with a null parent the File constructor
                     // yields the relative path WEB-INF/wsdl.
                     e.printStackTrace();
                  }
                  WSDLLocator wsdlLocator = new MDSWsdlLocator (providerConfig.getWSDLURL(providerPort.getPathInfo()).toExternalForm(),
                                                                   schemaFileMappings, 
                                                                   new File (deploymentDirectory, "WEB-INF/wsdl"));
                  ((ProviderConfigImpl)providerConfig).getWSDL(providerPort.getPathInfo(), wsdlLocator);
                }
            }
            // A databinding mode on the deployed endpoint takes precedence over the config
            // property.
            if (webServiceEndpoint.getDatabindingMode() != null){
                databindingMode = webServiceEndpoint.getDatabindingMode();
            }
        }
        //Set the enveloping style
        info.setEnvelopingStyle(getEndpointEvelopingStyle());
        // A null or blank mode falls back to the "eclipselink.jaxb" feature. A "jaxws-ri." prefix
        // is stripped before the feature is built, so "jaxws-ri.foo" yields a feature for "foo".
        if (databindingMode != null && !databindingMode.trim().equals("")) {
            if (databindingMode.startsWith("jaxws-ri.")) {
                databindingMode = databindingMode.substring("jaxws-ri.".length());
                info.setDatabindingFeature(new DatabindingModeFeature(databindingMode));
            }
            info.setDatabindingFeature(new DatabindingModeFeature(databindingMode));
        } else {
            info.setDatabindingFeature(new DatabindingModeFeature("eclipselink.jaxb"));
        }
        // The stored mode is the configured or stripped string, and it stays null or blank when
        // the default feature was chosen.
        info.setDatabindingMode(databindingMode);
        // The modeler uses the bean class's own class loader, not the context class loader that
        // loaded the classes above.
        ServiceEndpointTieModeler runtimeModeler = new ServiceEndpointTieModeler(info, endpointBeanClass.getClassLoader());
        QName serviceName = providerConfig.getWSDLService();
        QName portName = providerConfig.getWSDLPort();
        AsyncService asyncService = 
                webServiceEndpoint == null ? null : webServiceEndpoint.getAsyncService();
        if (asyncService != null) {
            // The configured service and port must exist in the WSDL, because each step of this
            // lookup chain is dereferenced without a check. The request port type found this way
            // is what the async service maps to its response port type.
            Definition definition = providerConfig.getWSDL(null);
            QName requestPortType =
                definition.getService(serviceName)
                          .getPort(portName.getLocalPart())
                          .getBinding()
                          .getPortType()
                          .getQName();
            QName responsePortType =
                asyncService.determineResponsePortTypeName(requestPortType);
            runtimeModeler.setResponsePortTypeName(responsePortType);
            // Callback client settings come from the servlet context; when there are none, the
            // async service is not given a ServiceRefMapping here.
            OracleJrfWebservicesClient oracleWebservicesClient =
                ProviderServlet.getCallbackClients(servletContext);
            if (oracleWebservicesClient != null) {
                ServiceRefMapping serviceRefMapping =
                     CallbackClients.getServiceRefMapping(oracleWebservicesClient,
                                                          asyncService.getResponseServiceRefName());
                asyncService.setServiceRefMapping(serviceRefMapping);
            }
        }
        //Set the endpoint's handlerchain if the servant implements a webservice which has a handler chain specified via annotation.
        handlers = getEndpointHandlerChain(info, serviceName, portName);

        // Precondition: buildRuntimeModel returns a ServiceEndpointTieModel, or this cast fails.
        ServiceEndpointTieModel runtimeMetadata = (ServiceEndpointTieModel)runtimeModeler.buildRuntimeModel();

       // Convert internal deployment model to ServiceEndpointModel
        DeploymentModelHelper.convert (webServiceEndpoint, runtimeMetadata);
        // The port's addressing support is updated only when the model carries an addressing
        // setting and a provider port exists.
        if ( runtimeMetadata.getAddressing() != null && providerPort != null)
        // set addresingOnly if the endpoint has Addressing enabled and Addressing Required
        providerPort.setJAXWSAddressingSupport( runtimeMetadata.getAddressing().isEnabled(),
                                                runtimeMetadata.getAddressing().isRequired());
        runtimeMetadata.ejbLink = ejbLink;
        SessionManager sessionManager = PlatformAdapterManager.getInstance().getProviderAdapter().createSessionManager(servletContext);
        // A null portName passes a null local part instead of failing.
        runtimeMetadata.setupWSDLPort(config.getWSDL(null), serviceName, portName == null ? null : portName.getLocalPart());
        endpointRuntime = new ServiceEndpointRuntime(runtimeMetadata, resourceInjectionAdaptor, sessionManager, handlers, config.getStatsCollector());
        // The async delegate wraps the same endpointRuntime, so both share one runtime model and
        // one set of handlers.
        if (asyncService != null) {
            asyncServiceRuntimeDelegate =
                new AsyncServiceRuntimeDelegate(providerPort, endpointRuntime);
        }
    }

    private List<HandlerAdapter> getEndpointHandlerChain(ServiceEndpointInfo info, QName service, QName port) {
        List<HandlerAdapter> handlerChain = new ArrayList<>();
        if (providerPort != null) {
            WebServiceEndpoint wse = providerPort.getWebServiceEndpoint();
            // Descriptor Handlers are added as they are, without re-parsing.
            if (wse != null && wse.getHandlerChain() != null) {
                for (Handler h : wse.getHandlerChain()) {
                    handlerChain.add(h);
                }
            }
        }
        if (handlerChain.isEmpty()) {
            try {
                EndpointAttributes epAttrs = new EndpointAttributes(info);
        
                Class annotatedClass = null;
                // An annotation on the bean class takes precedence over one on the contract class.
                HandlerChain hc = epAttrs.getEndpointAnnotation(HandlerChain.class);
                if (hc != null)
                    annotatedClass = info.getEndpointBeanClass();
                else {
                    hc = epAttrs.getContractAnnotation(HandlerChain.class);
                    if (hc != null) {
                        annotatedClass = info.getContractClass();
                    }
                }
        
                if (hc != null) {
                    URL hcConfigURL = null;
                    try {
                        // The file attribute is first tried as an absolute URL; a
                        // MalformedURLException means it is treated as a resource name.
                        hcConfigURL = new URL(hc.file());
                    } catch (MalformedURLException mue) {
                        //assume its a resource
                    }
                    if (hcConfigURL == null) {
                        //resolve the config. file relative to the annotated class's package
                        String configPath = annotatedClass.getPackage().getName().replaceAll("\\.", "/");
        
                        ClassLoader cl = Thread.currentThread().getContextClassLoader();
    
                        String handlerFilePath = BaseWSDLLocator.removeEmbeddedDotDots(configPath + '/' + hc.file());
                        // The resource is looked up through the thread context class loader, not
                        // through the annotated class's loader.
                        hcConfigURL = cl.getResource(handlerFilePath);
                    }
                    if (hcConfigURL != null) {
                        //parse the config. file and add the configured handlers
                        JAXWSLoggingUtil.log(Level.FINEST, JAXWSMessages.getString("OWS-50139",
                                      new Object[]{hcConfigURL.toExternalForm()}));
                        HandlerChainParser hcParser = new HandlerChainParser();
                        InputStream configStream = hcConfigURL.openStream();
                        String protocolBinding = info.getProtocolBinding();
                        // When the endpoint declares no protocol binding, the standard SOAP 1.1
                        // over HTTP transport URI is assumed.
                        if (protocolBinding == null)
                            protocolBinding = "http://schemas.xmlsoap.org/wsdl/soap/http";
                        List<HandlerAdapter> temp = hcParser.parse(configStream, service, port, protocolBinding);
                        // Each parsed adapter is wrapped in a deployment Handler, so the list
                        // holds the same type as descriptor-declared handlers.
                        for(HandlerAdapter h : temp) {
                            handlerChain.add(new Handler(h));
                        }
                    } else {
                        // No resource was found: a warning names the file and the annotated class,
                        // and the chain stays empty.
                        JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50140",
                                      new Object[]{hc.file(), annotatedClass.getName()}));
                    }
                }
            } catch (Throwable t) {
                JAXWSLoggingUtil.log(Level.WARNING, t.getMessage(), t);
            }
        }
        return handlerChain;
    }

    /**
     * Returns UNSPECIFIED when there is no provider port. A style already set on the port is
     * returned unchanged. Otherwise the style is derived from whichever binding the WSDL's binding
     * map yields first: SOAP 1.1 maps to SOAP11 and SOAP 1.2 maps to SOAP12.
     */
    private MessageEnvelopingStyle getEndpointEvelopingStyle() {
        MessageEnvelopingStyle endpointEnvStyle = MessageEnvelopingStyle.UNSPECIFIED;
        if (providerPort == null) {
            return endpointEnvStyle;
        }

        MessageEnvelopingStyle pPortEnvStyle = providerPort.getEnvelopingStyle();

        switch (pPortEnvStyle) {
            case UNSPECIFIED:
                //derive the enveloping style from the SOAP version of the first WSDL binding
                Definition wsdl = providerConfig.getWSDL(providerPort.getPathInfo());
                if (wsdl != null) {
                    Map wsdlBindings = wsdl.getAllBindings();
                    if (!wsdlBindings.isEmpty()) {
                        Binding wsdlBinding = (Binding)wsdlBindings.values().iterator().next();
                        SOAPVersion bindingVersion =
                            SOAPVersion.getSOAPVersion(wsdlBinding);
                        if (SOAPVersion.SOAP_11.equals(bindingVersion))
                            endpointEnvStyle = MessageEnvelopingStyle.SOAP11;
                        else
                            if (SOAPVersion.SOAP_12.equals(bindingVersion))
                                endpointEnvStyle = MessageEnvelopingStyle.SOAP12;
                    }
                }
                if (endpointEnvStyle == null)
                    endpointEnvStyle = MessageEnvelopingStyle.SOAP12;
                // The resolved style is written back to the port, so later calls take the default
                // branch. With no WSDL, no bindings or another SOAP version, UNSPECIFIED is
                // stored.
                providerPort.setEnvelopingStyle(endpointEnvStyle);
                break;
            default:
                endpointEnvStyle = pPortEnvStyle;
                break;
        }

        return endpointEnvStyle;
    }

    /**
     * Reads the endpoint interface name from the bean class's web service attributes; it may be
     * null when the bean names none.
     */
    private String getEndpointInterfaceClass(Class beanClass) {
        WebServiceAttributes wsAttribs = new WebServiceAttributes(beanClass);
        return wsAttribs.getEndpointInterface();
    }


    /**
     * Builds the JAX-WS context, sets the per-thread SDO service name and ADFContext when needed,
     * and dispatches the request. It syncs the response context back and, in finally, undoes only
     * the thread state this call itself set up.
     */
    public SOAPMessage processMessage(SOAPMessage req, MessageContext messageContext) throws ProviderException {
        SOAPMessage soapResponse = null;

        //Create jaxws equivalent context
        SOAPMessageContext soapMessageContext = createSOAPMessageContext(req, messageContext);
        // Copies the response SOAP XML setting from the provider context so the JAX-WS side sees
        // the same value.
        InternalMessageProperties.setResponseSoapXml(soapMessageContext, messageContext.getResponseSoapXml()); 
        boolean isServiceNameSet = false;
        if( webServiceEndpoint != null) {
            // The CData setting is copied only when it is false; when it is true, nothing is set
            // and the default behaviour applies.
            boolean convert = webServiceEndpoint.getConvertCData();
            if (!convert)
                InternalMessageProperties.setResponseConvertCData(soapMessageContext, convert);
            WebService webService = webServiceEndpoint.getWebService();
            if ( webService != null) {
               List<SchemaFileMapping> schemaFileMappings = webService.getSchemaFileMappings();
               if ( schemaFileMappings != null ) {
                  // The SDO service name is set only when schema mappings exist. isServiceNameSet
                  // makes the finally block remove only what was set here, so a reused thread does
                  // not keep this endpoint's name.
                  SDOHelper.setThreadLocalServiceName(webServiceEndpoint.getWsdlService(), endpointRuntime.getSDODatabindingSchemaLocation());
                  isServiceNameSet = true;
               }
            }
        }
        boolean calledInitADFContext = false;
        try {
            // A new ADFContext is created only when none is current, and the flag ensures that
            // only a context created here is removed afterwards.
            if (!ADFContext.hasCurrent()) {
                ADFContext.initADFContext(null, null, null, null);
                calledInitADFContext = true;
            }
            // The request URI and principal name are read from the provider context as Strings and
            // may be null when those properties are absent.
            if (asyncServiceRuntimeDelegate != null) {
                soapResponse =
                        asyncServiceRuntimeDelegate.processMessage(soapMessageContext,
                                        (String)messageContext.getProperty(REQUSTURI),
                                        (String)messageContext.getProperty(USERPRINCIPALNAME));
            } else {
                soapResponse = endpointRuntime.processMessage(soapMessageContext);
            }
            // The response context is synced on success, and in the catch below for the
            // provider-specific SOAPFaultException.
            processResponseContext(soapResponse,soapMessageContext,messageContext);
        } catch (SOAPFaultException sfe) {
            // A JAX-WS SOAPFaultException is rethrown unchanged, without syncing the response
            // context.
            throw sfe;
        } catch (oracle.webservices.SOAPFaultException sfe) {
            //copy response message to SoapMessageContext
            processResponseContext(soapResponse,soapMessageContext,messageContext);
            // The message and headers present in soapMessageContext at the time of the fault were
            // copied back before the fault is rethrown.
            throw sfe;
        } catch (Exception e) {
            // Every other exception, runtime ones included, is wrapped in a ProviderException.
            throw new ProviderException(e);
        } finally {
            if ( isServiceNameSet)
                SDOHelper.removeThreadLocalServiceName();
            if (calledInitADFContext)
                cleanupAdfContext();
        }
        return soapResponse;
    }

    /**
     * Detaches the current ADFContext from the thread. Any Throwable is swallowed, so this cleanup
     * in finally cannot replace the original result or exception.
     */
    private void cleanupAdfContext() {
        try {
            if (ADFContext.hasCurrent()) {
                ADFContext current = ADFContext.getCurrent();
                if (current != null) {
                    // setting the current ADF context to null.
                    current.removeAsCurrent();
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Syncs the response side back to the provider context: the current message, outbound
     * attachments, HTTP response headers and WS-Addressing properties.
     */
    private void processResponseContext(SOAPMessage soapResponse, SOAPMessageContext soapMessageContext,
                                        MessageContext messageContext) {
        // If handler changes the response then update it in the internal MessageContext
        messageContext.setProperty("oracle.j2ee.ws.context.Message", soapMessageContext.getMessage());
        MessageContextHelper.outboundAttachments(soapMessageContext);

        // synch the response header and response code access in handler and internal MessageContext instances
        Map<String,List<String>> resHeaders = (Map<String,List<String>>)soapMessageContext.get("javax.xml.ws.http.response.headers");
        // Headers placed in the JAX-WS response map are added to the servlet response. This needs
        // the servlet response property whenever the map is non-null. addHeader keeps existing
        // headers, so {"X-A": ["1","2"]} produces two X-A header lines; a null value list is
        // skipped.
        if ( resHeaders != null ) {
            HttpServletResponse httpRes = (HttpServletResponse)soapMessageContext.get("javax.xml.ws.servlet.response");
            for (String key : resHeaders.keySet()) {
                List<String> values = resHeaders.get(key);
                if (values != null)
                    for (String value : values)
                        httpRes.addHeader(key, value);
            }
        }
        MessageContextHelper.copyResponseWSAPropertiesFromJaxws(messageContext, soapMessageContext);
    }


    /**
     * Maps the provider context's servlet objects, security user and subject, HTTP request details
     * and selected settings onto a fresh SOAPMessageContextImpl. Most of them are put in
     * APPLICATION scope.
     */
    private static SOAPMessageContext createSOAPMessageContext(SOAPMessage soapReq, MessageContext messageContext) {
        //pick up the properties from InternalMessageContext and create jaxws equivalent
        //for each property from ic
        ServletContext servletCxt = (ServletContext)messageContext.getProperty("transport.http.servletContext");
        HttpServletRequest httpReq = (HttpServletRequest)messageContext.getProperty("transport.http.servletRequest");
        HttpServletResponse httpRes = (HttpServletResponse)messageContext.getProperty("transport.http.servletResponse");
        Principal user = (Principal)messageContext.getProperty("oracle.security.wss.authuser");
        Subject sub = (Subject)messageContext.getProperty("oracle.integration.platform.common.subject");
        SOAPMessageContextImpl soapMsgCxt = new SOAPMessageContextImpl(null, null);
        soapMsgCxt.setMessage(soapReq);
        // The response code and headers start as null; processResponseContext copies headers only
        // when something later puts a map here.
        soapMsgCxt.put("javax.xml.ws.http.response.code", null, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        soapMsgCxt.put("javax.xml.ws.http.response.headers", null, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        soapMsgCxt.put("javax.xml.ws.binding.attachments.inbound",
                       MessageContextHelper.inboundAttachments(soapReq), javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        // Outbound false marks this context as inbound while the request is processed.
        soapMsgCxt.put("javax.xml.ws.handler.message.outbound", Boolean.FALSE, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        // A fresh mutable map for outbound attachments, which processing of the request may fill.
        soapMsgCxt.put("javax.xml.ws.binding.attachments.outbound", new HashMap(), javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        soapMsgCxt.put("javax.xml.ws.servlet.context", servletCxt, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        soapMsgCxt.put("javax.xml.ws.servlet.response", httpRes, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        soapMsgCxt.put("oracle.security.wss.authuser", user, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        soapMsgCxt.put("oracle.integration.platform.common.subject", sub, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        // Without an HTTP request, none of the request, method, path, query or header properties
        // are present.
        if (httpReq != null) {
            // the request is wrapped because it is accessed by ADFContext and its
            // url is truncated using path-info
            soapMsgCxt.put("javax.xml.ws.servlet.request", new EndpointServletRequestWrapper(httpReq),
                           javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
            // The unwrapped request is kept under a separate key alongside the wrapped one.
            soapMsgCxt.put("oracle.j2ee.ws.server.HttpServletRequest.SessionFreeRequest",
                           httpReq, javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
            soapMsgCxt.put("javax.xml.ws.http.request.method", httpReq.getMethod(), javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
            soapMsgCxt.put("javax.xml.ws.http.request.pathinfo", httpReq.getPathInfo(), javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
            soapMsgCxt.put("javax.xml.ws.http.request.querystring", httpReq.getQueryString(), javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
            soapMsgCxt.put("javax.xml.ws.http.request.headers", httpHeaders(httpReq), javax.xml.ws.handler.MessageContext.Scope.APPLICATION);
        }
        // WSDL properties are not exposed through the SOAPMessageContext at runtime
        soapMsgCxt.put("javax.xml.ws.wsdl.description", null);
        soapMsgCxt.put("javax.xml.ws.wsdl.interface", null);
        soapMsgCxt.put("javax.xml.ws.wsdl.operation", null);
        soapMsgCxt.put("javax.xml.ws.wsdl.port", null);
        soapMsgCxt.put("javax.xml.ws.wsdl.service", null);
        // Copied even when absent, in which case the value is null.
        soapMsgCxt.put("oracle.integration.platform.request.processed.headers", messageContext.getProperty("oracle.integration.platform.request.processed.headers"));
        //Copy DISI Generation property, if specified as part of Initparams
        Object useDisi = messageContext.getProperty("useDisi");
        // useDisi is copied only when it is a Boolean; the instanceof test alone already excludes
        // null.
        if ( useDisi != null && useDisi instanceof Boolean)
          soapMsgCxt.put("useDisi", useDisi);
        // The tmpdir value is copied only together with a non-null config mode, and it may itself
        // be null.
        if (messageContext.getProperty("oracle.webservices.soap.xti.config.mode") != null) {
            soapMsgCxt.put("oracle.webservices.soap.xti.config.mode", messageContext.getProperty("oracle.webservices.soap.xti.config.mode"));
            soapMsgCxt.put("oracle.webservices.soap.xti.config.tmpdir", messageContext.getProperty("oracle.webservices.soap.xti.config.tmpdir"));
        }

        // WS-Addressing request properties are copied last, after all the base properties are in
        // place.
        MessageContextHelper.copyRequestWSAPropertiesToJaxws(messageContext, soapMsgCxt);
        return soapMsgCxt;
    }

    /**
     * Builds a name-to-values map, but getHeader returns only the first value for each name. For
     * example, "Accept: a" and "Accept: b" yield {"Accept": ["a"]}. Keys are case-sensitive and
     * keep the spelling the container reports.
     */
    private static Map<String,List<String>> httpHeaders(HttpServletRequest httpReq) {
        Map<String,List<String>> httpHeaders = new HashMap<String, List<String>>();
        for (Enumeration names = httpReq.getHeaderNames(); names.hasMoreElements();) {
            String hName = (String)names.nextElement();
            String hValue = httpReq.getHeader(hName);
            List<String> values = httpHeaders.get(hName);
            if ( values == null) {
                values = new ArrayList<String>();
                httpHeaders.put(hName, values);
            }
            values.add(hValue);
        }
        return httpHeaders;
    }

    /**
     * Precondition: init completed, since endpointRuntime is dereferenced directly. The async
     * delegate is destroyed after the runtime it wraps.
     */
    public void destroy() throws ProviderException {
        endpointRuntime.destroy();
        if (asyncServiceRuntimeDelegate != null) {
            asyncServiceRuntimeDelegate.destroy();
        }
    }
}
