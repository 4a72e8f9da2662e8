/*
 * Serves a provider endpoint's WSDL over HTTP. presentWSDL checks the processor type and hands off
 * to handle. handle takes the cached definition or reads it from the provider's WSDL URL, then
 * clones it. It then lets the service invocation info and any JMS transport adjust the copy, and
 * adds the policy advertisement. Finally it either writes one requested document or processes
 * imports and rewrites port addresses before writing the whole WSDL. A WSDLException from handle
 * is turned into a 404 HTML page, and static helpers classify xsd/xsdlist schema-list query
 * requests.
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;
import com.oracle.webservices.impl.jms.jrf.JmsWSDLUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.integration.platform.common.mgmt.DefaultPolicyBinding;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.async.CallbackClientPolicyModeler;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.util.WSDLUtils;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.server.WSDLPresenterBase;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.webservices.ServiceInvocationInfo;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderProcessorInfo;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicySet;

/**
 * Methods such as getOutputStreamWriter, getRequestAddress, getParameter, getWsdlFactory,
 * getSinglePort, getFullURL and writeWsdl are not declared here, so they come from
 * WSDLPresenterBase.
 */
public class ProviderWSDLHandler extends WSDLPresenterBase{
    
 private ServletContext servletContext;
 
 /**
  * Stays null when the one-argument constructor is used, and is passed on as it is to each
  * WSDLImportHandler.
  */
 ImportLocationProcessor importProcessor;

 public ProviderWSDLHandler(ServletContext cxt) {
     this.servletContext = cxt;
 }
 
    public ProviderWSDLHandler(ServletContext cxt, ImportLocationProcessor importProcessor) {
        this.servletContext = cxt;
        this.importProcessor = importProcessor;
    }

 @Override
 public void presentWSDL(WebServiceProcessor processor, HttpServletRequest request,
                           HttpServletResponse response) throws IOException, ServletException {
     // isAssignableFrom on the runtime class lets ProviderProcessor subclasses through. Any other
     // processor fails with IllegalArgumentException before anything is written to the response.
     if (!ProviderProcessor.class.isAssignableFrom(processor.getClass())) {
         throw new IllegalArgumentException("Invalid config object type: " +
                                            processor.getClass() + "; Required type is " +
                                            ProviderProcessor.class.getName());
     }

     // The writer is obtained before handling, so the WSDL and the error page go to the same
     // response stream.
     OutputStreamWriter writer = this.getOutputStreamWriter(response);
     try {
         handle((ProviderProcessor)processor, request, writer);
     } catch (WSDLException e) {
         // Only WSDLException becomes the 404 page. IOException and ServletException from handle
         // propagate to the caller.
         printNoWSDLMessage(response, writer, e.getMessage());
     }
 }


    public void handle(ProviderProcessor processor, HttpServletRequest request,
                       OutputStreamWriter writer) throws IOException, ServletException, WSDLException {
        // pathInfo keys both the cached definition and the WSDL URL lookup, and it may be null
        // when the request has no extra path.
        String pathInfo = request.getPathInfo();
        
        ProviderConfig providerConfig = processor.getProviderConfig();


        // The cast requires the config to be a ProviderConfigImpl; any other implementation fails
        // here with ClassCastException.
        ProviderPort providerPort =
            ((ProviderConfigImpl)providerConfig).getProviderPort();
        Definition def = providerPort.getCachedWSDL(pathInfo);
        URL wsdlFileURL = providerConfig.getWSDLURL(pathInfo);

        // Either source is enough. The cached definition is preferred, and the URL is read only
        // when nothing is cached.
        if (def == null && wsdlFileURL == null) {
            throw new WSDLException("INVALID_WSDL",
                                    "there is no WSDL associated with the provider: " +
                                    providerConfig.getProviderName());
        }

        try {
            // read the WSDL only when the def is not defined
            if(def == null) {
                def = WSDLUtils.getWSDLDefinition(wsdlFileURL);
            }
            //make a copy of WSDL Definition to prevent from changing original Definition object hold in memory
            def = WSDLUtils.cloneWSDLDefinition(def, false);
        } catch (WSDLException we) {
            // The failure is logged and rethrown unchanged, so presentWSDL answers with the 404
            // page carrying its message.
            CommonMessages.severeCannotReadWSDL(we);
            throw we;
        }
        
        // Custom advertisement and the JMS binding reset act on the clone before policy markup is
        // added.
        this.doCustomAdvertisement(def,providerConfig,request);
        //add PS to the WSDL from service attachment
        try {
          addPolicy(def, providerPort, processor, request);
        } catch (AdvertisementException ae) {
            CommonMessages.severeCannotReadWSDL(ae);
            // Wrapping the policy failure as a WSDLException with OTHER_ERROR routes it to the
            // same 404 page instead of a servlet error.
            throw new WSDLException("OTHER_ERROR",
                                    "A policy advertisement error occurred while retrieving the WSDL associated with the provider: " +
                                    providerConfig.getProviderName(), ae);
        }
        //replace the soap address in the returned WSDL
        String requestAddress = getRequestAddress(request, pathInfo);
        
        // Get the schema file mappings from the provider's web service.
        List<SchemaFileMapping> schemaFileMappings = null;

        
        WebServiceEndpoint webServiceEndpoint =
            providerPort.getWebServiceEndpoint();
        // If the endpoint or its web service is missing, schemaFileMappings stays null and the
        // import handler receives null.
        if (webServiceEndpoint != null) {
            WebService webService = webServiceEndpoint.getWebService();
            if (webService != null) {
                schemaFileMappings = webService.getSchemaFileMappings();
            }
        }

        WSDLImportHandler importHandler = new WSDLImportHandler(servletContext,
                                                                getWsdlFactory(),
                                                                wsdlFileURL,
                                                                writer, request, importProcessor,
                                                                schemaFileMappings);
        // A non-null value from getParameter makes writeDocument write just that document, with no
        // port address rewriting. Otherwise process handles imports, and doLeftOverPorts rewrites
        // addresses and writes the full WSDL.
        String parameter = getParameter(request);
        if (parameter != null) {
            importHandler.writeDocument(def);
        } else {
            importHandler.process(def);
            doLeftOverPorts(providerPort, requestAddress, providerConfig, request,
                            pathInfo, def, writer);
        }

    }

    private void doCustomAdvertisement(Definition def, ProviderConfig config, HttpServletRequest request) {
        ServiceInvocationInfo sInfo = config.getServiceInvocationInfo();
        if (sInfo != null) {
            try {
                // Looks up a public advertiseWSDL(Definition, HttpServletRequest) on the
                // invocation info's runtime class by reflection. If no such method exists,
                // getMethod throws and control reaches the catch below.
                Method advertiseWSDLMethod = sInfo.getClass().getMethod("advertiseWSDL", Definition.class, HttpServletRequest.class);
                if (advertiseWSDLMethod != null) {
                    advertiseWSDLMethod.setAccessible(true);
                    advertiseWSDLMethod.invoke(sInfo, def, request);
                }
            } catch (Throwable t) {
                
                // Any failure here, including a missing method or an exception thrown inside
                // advertiseWSDL, is only logged as a warning and the WSDL is still served.
                CommonMessages.warningMessage("Provider Custom WSDL Advertisement failed - " + t.getMessage());
            }
        }
        
        // Reset the WSDL binding when the provider uses a native JMS transport
        ProviderPort providerPort = ((ProviderConfigImpl)config).getProviderPort();
        // The JMS binding is reset only when the port, its endpoint and a JMS transport feature
        // are all present.
        if(providerPort!=null){
            if(providerPort.getWebServiceEndpoint()!=null){
                JMSTransportServiceFeature feature = providerPort.getWebServiceEndpoint().getJMSTransportServiceFeature();
                if(feature!=null)
                    JmsWSDLUtils.resetWSDLBinding(def, providerPort.getBindingName(), feature);
            }
        }
    }

    private void doLeftOverPorts(ProviderPort providerPort, String requestAddress,
                                 ProviderConfig providerConfig,
                                 HttpServletRequest request, String pathInfo,
                                 Definition wsdlDefinition,
                                 OutputStreamWriter writer) throws IOException,
                                                                   ServletException {
        // Builds a map from local port name to advertised address, starting with the port that
        // serves this request.
        ProviderDescription pd = providerPort.getProviderDescription();
        Map<String, String> portAddressMap = new HashMap<String, String>();
        String addressForDefaultSinglePort = null;
        // For example, a port named {ns}EchoPort puts the entry "EchoPort" mapped to the request
        // address.
        if (providerPort.getPortName() != null) {
            String portName = providerPort.getPortName().getLocalPart();
            portAddressMap.put(portName, requestAddress);
        } else {
            // If this is a port with no name, we will place the address into
            // the default wsdl:service.

            addressForDefaultSinglePort = requestAddress;
        }
        // Adds the addresses of the description's other named ports, so each port in the WSDL can
        // get its own URL.
        populatePortAddressMap(pd, providerConfig, request, portAddressMap);

        QName wsdlServiceName = providerConfig.getWSDLService(pathInfo);
        
        
        replaceAddress(wsdlDefinition, wsdlServiceName, providerConfig,
                       portAddressMap, addressForDefaultSinglePort, request);

        // The WSDL service name is passed to writeWsdl only when the config has registered path
        // infos; otherwise null is passed.
        boolean dynamicServices =
            !((ProviderConfigImpl)providerConfig).getRegisteredPathInfos().isEmpty();
        
        writeWsdl(writer, wsdlDefinition,
                  (dynamicServices ? wsdlServiceName : null));
    }
    /**
     * Deep unless xsdlist is "shallow" in any letter case. For example, ?xsd&xsdlist gives true
     * and ?xsd&xsdlist=shallow gives false. The lowercase parameter name is checked before the
     * uppercase one.
     */
    public static boolean isDeepSchemaListRequest(HttpServletRequest request){
        if(!isSchemaListRequest(request)){
            return false;
        }
        String xsdlist = request.getParameter("xsdlist");
        if (xsdlist == null){
            xsdlist = request.getParameter("XSDLIST");
        }
        return !"shallow".equalsIgnoreCase(xsdlist);            
    }
    /**
     * Only the exact all-lowercase or all-uppercase parameter names are recognised; a mixed-case
     * name such as "Xsd" is not.
     */
    public static boolean isSchemaListRequest(HttpServletRequest request){
        String xsd = null;
        String xsdlist = null;
        xsd = request.getParameter("xsd");
        if (xsd == null){
            xsd = request.getParameter("XSD");
        }
        xsdlist = request.getParameter("xsdlist");
        if (xsdlist == null){
            xsdlist = request.getParameter("XSDLIST");
        }
        if (xsd == null){
            return false;
        }
        // Needs xsd present but blank after trimming, and xsdlist present with any value. For
        // example, ?xsd=&xsdlist gives true, ?xsd=a.xsd&xsdlist gives false, and ?xsdlist alone
        // gives false.
        return (xsd.trim().isEmpty() && xsdlist != null);        
    }
    
    /**
     * Splits on '&' and then '=' into a name-to-value map, dropping a leading '?'. For example,
     * "?a=1&b" gives {a=1, b=""}. A repeated name keeps its last value, and a null query string
     * gives an empty map.
     */
    private static Map<String, String> parseQueryStringForParams(String queryString){
        Map<String, String> paramMap = new HashMap<String,String>();
        if(queryString == null){
            return paramMap;
        }
        if(queryString.startsWith("?")){
            queryString = queryString.substring(1);
        }
        String[] paramList = queryString.split("&");
        for(String param : paramList){
            if(param.contains("=")){
                String[] nameAndValue = param.split("=");
                paramMap.put(nameAndValue[0], nameAndValue[1]);
            }else{
                paramMap.put(param, "");
            }
        }
        return paramMap;
    }
    private void populatePortAddressMap(ProviderDescription pd,
                                        ProviderConfig providerConfig,
                                        HttpServletRequest request,
                                        Map<String, String> portAddressMap) {
        // Skips the current port, compared with equals, and any port with no name. Each remaining
        // port's address is built by getFullURL from the request and that port's own pathInfo.
        // Ports sharing a local name overwrite one another, so the last one wins.
        Iterator itr = pd.getProviderPorts().iterator();
        while (itr.hasNext()) {
            ProviderPort anotherPort = (ProviderPort)itr.next();
            if (!anotherPort.equals(((ProviderConfigImpl)providerConfig).getProviderPort()) &&
                anotherPort.getPortName() != null) {
                String address =
                    getFullURL(request, anotherPort.getPathInfo());
                portAddressMap.put(anotherPort.getPortName().getLocalPart(),
                                   address);
            }
        }

    }

    private void addPolicy(Definition def, ProviderPort providerPort,
                           ProviderProcessor processor,
                           HttpServletRequest request) throws AdvertisementException {
        boolean dynamicEndpointHasAddressing = false;
        ProviderPort dynamicEndpoint = null;
        String pathInfo = request.getPathInfo();
        // Falls back to the port's own pathInfo when the request has none. If both are null, the
        // interceptor pipeline lookup is skipped.
        if(pathInfo == null){
            pathInfo = providerPort.getPathInfo();
        }
        if (pathInfo != null) {
            ProviderConfig providerConfig = processor.getProviderConfig();
            ProviderInterceptorPipeline providerInterceptorPipeline = 
                    providerConfig.getProviderInterceptorPipeline(pathInfo);
            if (providerInterceptorPipeline != null) {

                ProviderProcessorInfo ppi = providerInterceptorPipeline.getProcessor();

                if (ppi != null) {
                    // The pipeline's processor endpoint is treated as a dynamic endpoint. When
                    // present, it replaces providerPort both for the markup check and as the
                    // policy subject source.
                    dynamicEndpoint = (ProviderPort)ppi.getEndpoint();

                }
                if (dynamicEndpoint != null) {
                    dynamicEndpointHasAddressing =
                            dynamicEndpoint.isJAXWSAddressingEnabled();
                }
            }
        }
        
        boolean isDynamicService = false;
        // isDynamicService is true when the config holds a dynamic service endpoint for this
        // pathInfo.
        if(processor != null){
            ProviderConfig pc = processor.getProviderConfig();
            if(pc != null){
                isDynamicService = (((ProviderConfigImpl)pc).getDynamicServiceEndpoint(pathInfo)) != null;
            }
        }

        if (def != null &&
            needPolicyMarkup((dynamicEndpoint != null) ? dynamicEndpoint :
                             providerPort, pathInfo,
                             dynamicEndpointHasAddressing, isDynamicService)) {

            PolicySubject ps = null;
            if (dynamicEndpoint != null) {
                ps = dynamicEndpoint.getWsBindingModel();
            } else {
                ps = providerPort.getWsBindingModel(pathInfo);
            }

            // 0: no default addressing policy, 1: optional, 2: required
            int addDefaultAddressingPolicy = 0;
            // Cleared only when the effective policy set already references an addressing policy.
            // In that case no default addressing policy is added.
            boolean noAddressingPolicy = true;


            PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
            // Lookup and registration run under the cache's lock, so threads that also lock the
            // cache cannot both register a default binding for the same subject and path.
            synchronized (pcache) {
                PolicyBinding policyBinding = pcache.lookupPolicyBinding(ps, pathInfo);
                if (policyBinding == null) {
                    pcache.registerPolicyBinding(new DefaultPolicyBinding(ps, null),
                                                 pathInfo, null, true);
                }
            }
            // A binding exists for this subject and path at this point, because an empty
            // DefaultPolicyBinding is registered just above when none was found.
            IPolicySet policySet = pcache.getPolicySet(ps, pathInfo);
            if (policySet != null &&
                policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.ADDRESSING)) {
                noAddressingPolicy = false;
            }

            // The port's own addressing settings are checked before the dynamic endpoint's.
            // Enabled and required gives 2, and enabled but optional gives 1. The else branch runs
            // only when dynamicEndpointHasAddressing is true, which is set only when
            // dynamicEndpoint is non-null.
            if (noAddressingPolicy &&
                providerPort.isJAXWSAddressingEnabled()) {
                if (providerPort.isJAXWSAddressingRequired()) {
                    addDefaultAddressingPolicy = 2;
                } else {
                    addDefaultAddressingPolicy = 1;
                }
            } else if (noAddressingPolicy && dynamicEndpointHasAddressing) {
                if (dynamicEndpoint.isJAXWSAddressingRequired()) {
                    addDefaultAddressingPolicy = 2;
                } else {
                    addDefaultAddressingPolicy = 1;
                }
            }


            // The request attribute is used only when it holds a CallbackClientPolicyModeler; any
            // other value is ignored and the modeler starts as null.
            Object soaCallbackPS =
                request.getAttribute("soa-callback-policy-subject");
            CallbackClientPolicyModeler callbackClientPolicyModel =
                (soaCallbackPS != null &&
                 soaCallbackPS instanceof CallbackClientPolicyModeler) ?
                (CallbackClientPolicyModeler)
                soaCallbackPS : null;

            if (providerPort != null) {
                WebServiceEndpoint wsDeplEndpoint =
                    providerPort.getWebServiceEndpoint();
                if (wsDeplEndpoint != null) {
                    AsyncService async = wsDeplEndpoint.getAsyncService();
                    // When the endpoint has an async service with a service ref mapping, a modeler
                    // is created if none came from the request, and the policy subject is added to
                    // it.
                    if (async != null &&
                        async.getServiceRefMapping() != null) {
                        if (callbackClientPolicyModel == null) {
                            callbackClientPolicyModel =
                                    new CallbackClientPolicyModeler();
                        }
                        callbackClientPolicyModel.addPolicySubjectFromAsyncService(async,
                                                                                   ps);
                    }
                }
            }

            // Advertisement itself is done by the processor, using the subject, the addressing
            // level 0, 1 or 2, and the callback modeler, which may be null.
            processor.advertiseWSDL(def, ps, addDefaultAddressingPolicy,
                                    callbackClientPolicyModel, request);


        }

    }


    private void printNoWSDLMessage(HttpServletResponse response,
                                    OutputStreamWriter writer,
                                    String message) throws IOException {
        // The 404 status and HTML content type are set first, and the writer is closed at the end,
        // so nothing more can be appended to the response.
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        response.setContentType("text/html; charset=UTF-8");
        writer.write("<html><head><title> Web Service</title>\n");
        writer.write("</head><body>\n");
        writer.write("<h2>" + message + "</h2>\n");
        writer.write("</body></html>\n");
        writer.close();

    }


    /**
     * The definition passed in is the clone made in handle, so address rewriting changes only the
     * copy being served.
     */
    private void replaceAddress(Definition wsdl, QName providerServiceName,
                                ProviderConfig providerConfig,
                                Map<String, String> portAddressMap,
                                String addressForDefaultSinglePort,
                                HttpServletRequest request) {
        ProviderPort providerPort =
            ((ProviderConfigImpl)providerConfig).getProviderPort();
        boolean dynamicServices =
            !((ProviderConfigImpl)providerConfig).getRegisteredPathInfos().isEmpty();
        String wsdlLocation =
            providerPort.getProviderDescription().getWsdlFileLocation();
        
        
        PortURLPatternMappings portMappings =
            providerPort.getContextPortMappings();

        // The single-port shortcut applies only when the current port has no name. Then that one
        // port gets the request address directly; otherwise the overload maps addresses by port
        // name using the context port mappings and the WSDL file location.
        Port singlePort = getSinglePort(wsdl);
        if (singlePort != null && addressForDefaultSinglePort != null) {
            replaceAddress(singlePort, addressForDefaultSinglePort);
        } else {
            replaceAddress(wsdl, portMappings, wsdlLocation, request,
                           portAddressMap, dynamicServices,
                           addressForDefaultSinglePort);
        }

    }
    
}
