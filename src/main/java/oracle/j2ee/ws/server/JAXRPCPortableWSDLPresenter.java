/*
 * Serves the WSDL of a JAX-RPC endpoint. The WSDL is read with policy and schema extensions
 * registered, and the endpoint's policies are advertised into it when its policy set holds
 * references. It is then written in one of two ways. When the request carries a parameter, the
 * definition is written as-is. Otherwise imports are processed and port addresses are rewritten to
 * URLs built from the request before the document is written.
 */
package oracle.j2ee.ws.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.integration.platform.common.mgmt.DefaultPolicyBinding;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.provider.PortURLPatternMappings;
import oracle.j2ee.ws.server.provider.WSDLImportHandler;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaExtension;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.wsdl.WSDLFactoryImpl;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.wsdl.extensions.PolicyExtensionSerializer;
import oracle.wsm.policy.wsdl.extensions.PolicyReferenceExtensionSerializer;

import org.xml.sax.InputSource;

public class JAXRPCPortableWSDLPresenter extends WSDLPresenterBase {

    /**
     * Gives the import handler and the port-to-URL-pattern mappings their servlet context and
     * configuration.
     */
    private ServletConfig servletConfig;

    public JAXRPCPortableWSDLPresenter(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    /**
     * Writes wsdl to the client.
     *
     * @param processor processor of the endpoint, must be a JAXRPCProcessor
     * @param request   the wsdl request
     * @param response  the response the wsdl is written to
     * @throws IOException      error writing wsdl
     * @throws ServletException error writing wsdl
     */
    @Override
    public void presentWSDL(WebServiceProcessor processor,
                            HttpServletRequest request,
                            HttpServletResponse response) throws IOException, ServletException {
        // Subclasses of JAXRPCProcessor are accepted as well.
        if (!(JAXRPCProcessor.class.isAssignableFrom(processor.getClass()))) {
            throw new IllegalArgumentException("Invalid config object type: " + processor.getClass() +
                                               "; Required type is " + JAXRPCProcessor.class.getName());
        }
        presentWSDL((JAXRPCProcessor)processor, request, getOutputStreamWriter(response));
    }

    public void presentWSDL(JAXRPCProcessor processor,
                            HttpServletRequest request,
                            OutputStreamWriter writer) throws IOException, ServletException {
        try {
            WSDLFactory wsdlFactory = WSDLFactoryImpl.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");

            // Serializers must be registered before the reader is made so policy and schema
            // extension elements parse into extension objects.
            ExtensionRegistry extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();
            new PolicyExtensionSerializer().registerSerializer(extensionRegistry);
            new PolicyReferenceExtensionSerializer().registerSerializer(extensionRegistry);
            SchemaExtension.registerSerializersAndTypes(extensionRegistry);

            WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
            wsdlReader.setExtensionRegistry(extensionRegistry);
            WebServiceEndpointInfo endpoint = processor.getEndpoint();

            Definition definition;
            // The stream is closed right after parsing; the WSDL URL's external form is the base
            // URI for resolving relative references.
            try (InputStream wsdlStream = endpoint.getWsdlAsStream()) {
                InputSource wsdlSource = new InputSource(wsdlStream);
                definition = wsdlReader.readWSDL(endpoint.getWSDL().toExternalForm(), wsdlSource);
            }
            // Addressing flag passed to advertiseWSDL: 1 by default, set to 0 when there is no
            // policy set or it lacks an addressing reference.
            int addAddressing = 1;
            // The endpoint must be a WebServiceEndpointModel, or this cast throws
            // ClassCastException.
            PolicySubject ps = ((WebServiceEndpointModel)endpoint).getWsBindingModel();
            if (ps != null) {
                PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
                PolicyBinding policyBinding = pcache.lookupPolicyBinding(ps);
                // A default binding is registered for the subject when the cache holds none.
                if (policyBinding == null) {
                    pcache.registerPolicyBinding(new DefaultPolicyBinding(ps, null), null, true);
                }

                IPolicySet policySet = pcache.getPolicySet(ps);
                if (policySet == null || !policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.ADDRESSING)) {
                    addAddressing = 0;
                }


                // Policies are advertised only for a parsed definition whose policy set holds some
                // reference.
                if (definition != null && needPolicyMarkup((WebServiceEndpointModel)endpoint)) {
                    processor.advertiseWSDL(definition, ps, addAddressing, request);
                }
            }

            WSDLImportHandler importHandler =
                new WSDLImportHandler(this.servletConfig.getServletContext(), getWsdlFactory(), endpoint.getWSDL(),
                                      writer, request);

            // With a request parameter, the definition is written as parsed, with no import
            // processing or address rewriting.
            if (getParameter(request) != null) {
                importHandler.writeDocument(definition);
            } else {
                // Imports are handled first; the service's full endpoint list is then needed to
                // rewrite every port's address.
                importHandler.process(definition);
                WebServicesDescriptor descriptor = processor.getDescriptor();
                WebService webService = descriptor.getWebService(endpoint.getWebServiceQName());
                Collection<WebServiceEndpoint> endpoints = webService.getEndpoints();
                doLeftOverPorts(descriptor, endpoint, endpoints, definition, request, writer);
            }
        } catch (AdvertisementException e) {
            CommonMessages.severeCannotReadWSDL(e);
            throw new ServletException(new WSDLException("OTHER_ERROR",
                                                         "A policy advertisement error occurred while retrieving the WSDL : " +
                                                         request.getRequestURL(), e));
        } catch (WSDLException e) {
            throw new ServletException(e);
        }
    }

    /**
     * Builds a map from port local name to address, then rewrites the definition's addresses and
     * writes it. The endpoint that received the request gets the request address; the other
     * endpoints of the service get full URLs from their sub-context URIs.
     */
    private void doLeftOverPorts(WebServicesDescriptor wsd,
                                 WebServiceEndpointInfo currentEndpoint,
                                 Collection<WebServiceEndpoint> allEndpoints, Definition def,
                                 HttpServletRequest request,
                                 OutputStreamWriter writer) throws IOException, ServletException {
        String requestAddress = getRequestAddress(request);
        Map<String, String> portAddressMap = new HashMap<String, String>();
        String addressForDefaultSinglePort = null;
        // Without a port name the request address is handed to replaceAddress as the single
        // default port's address instead of going into the map.
        if (currentEndpoint.getPortName() != null) {
            String portName = currentEndpoint.getPortName().getLocalPart();
            portAddressMap.put(portName, requestAddress);
        } else {
            //wsdl in 1-1 with service and single endpoint - no need to compute here
            addressForDefaultSinglePort = requestAddress;
        }
        populatePortAddressMap(currentEndpoint, allEndpoints, request, portAddressMap);
        // The service name is read but not used.
        currentEndpoint.getServiceName();
        PortURLPatternMappings portMappings = PortURLPatternMappings.create(this.servletConfig, wsd);

        replaceAddress(def, portMappings, null, request, portAddressMap, false, addressForDefaultSinglePort);
        writeWsdl(writer, def);
    }

    private void populatePortAddressMap(WebServiceEndpointInfo currentEndpoint,
                                        Collection<WebServiceEndpoint> allEndpoints, HttpServletRequest request,
                                        Map<String, String> portAddressMap) {
        Iterator itr = allEndpoints.iterator();
        while (itr.hasNext()) {
            WebServiceEndpoint anotherPort = (WebServiceEndpoint)itr.next();
            // Skips the requesting endpoint and any endpoint without a port name; a later
            // duplicate local port name overwrites an earlier one.
            if (!anotherPort.equals(currentEndpoint) && anotherPort.getPortName() != null) {
                String address = getFullURL(request, anotherPort.getEndpointAddressSubContextUri());
                portAddressMap.put(anotherPort.getPortName().getLocalPart(), address);
            }
        }
    }

    /**
     * True only when the endpoint's binding model has a policy set that holds some reference.
     */
    private boolean needPolicyMarkup(WebServiceEndpointModel endpoint) {
        PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
        IPolicySet policySet = pcache.getPolicySet(endpoint.getWsBindingModel());
        return policySet != null && policySet.hasReference(null, null);
    }

    private String getEndpointURLPrefix(HttpServletRequest request) {
        String scheme = request.getScheme();
        String host = request.getServerName();
        int port = request.getServerPort();
        String contextPath = request.getContextPath();
        // An empty context path becomes "/", so the prefix always ends in a path.
        if (!contextPath.startsWith("/")) {
            contextPath = "/" + contextPath;
        }
        String portString = ":" + port;

        // Only 80 for http and 443 for https are dropped; the scheme comparison ignores case.
        if (scheme.equalsIgnoreCase("http") && port == 80) {
            portString = "";
        } else if (scheme.equalsIgnoreCase("https") && port == 443) {
            portString = "";
        }
        return scheme + "://" + host + portString + contextPath;
    }
}
