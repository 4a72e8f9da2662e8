/*
 * Builds or updates an in-memory model of the standard and proprietary web services deployment
 * descriptors for one endpoint, driven by a ServiceEndpointDeploymentMetadata. Each
 * buildDescriptor overload finds or adds the matching webservice-description. It then either fills
 * a new port component and endpoint from the metadata or merges an existing one: values set in the
 * descriptor are copied into the metadata, and blanks are filled from it. Once the model exists,
 * both overloads reconcile endpoint settings with the WSM policy references on the metadata and
 * then register policy subjects with the WSAPolicyHelper singleton. The metadata is changed along
 * the way, so the merge must run before the policy steps read it.
 */
package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.api.MEXRequestProcessingServiceFeature;
import com.oracle.webservices.api.MTOMEncodeFaultServiceFeature;
import com.oracle.webservices.api.MaxRequestSizeFeature;
import com.oracle.webservices.api.POXHttpBindingServiceFeature;
import com.oracle.webservices.api.RequestProcessingServiceFeature;
import com.oracle.webservices.api.SOAPRequestProcessingServiceFeature;
import com.oracle.webservices.api.SchemaValidationFeature;
import com.oracle.webservices.api.TestPageProcessingServiceFeature;
import com.oracle.webservices.api.WSDLRequestProcessingServiceFeature;
import com.oracle.webservices.api.WSLoggingLevelFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.Context;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceFeature;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.mapping.MethodOperationMapping;
import oracle.j2ee.ws.common.mapping.ServiceEndpointDeploymentMetadata;
import oracle.j2ee.ws.common.mapping.SoapBodyStyle;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.SOAPVersionException;
import oracle.j2ee.ws.common.tools.api.EjbPort;
import oracle.j2ee.ws.common.tools.api.Port;
import oracle.j2ee.ws.common.tools.api.SoapPort;
import oracle.j2ee.ws.common.tools.api.WSIFDbPort;
import oracle.j2ee.ws.common.tools.api.WSIFEjbPort;
import oracle.j2ee.ws.common.tools.api.WSIFJavaPort;
import oracle.j2ee.ws.common.wsm.LocalPolicyRefSourceType;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.j2ee.ws.common.wsm.tools.WSAPolicyHelper;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.wsm.metadata.feature.AbstractPolicyFeature;
import oracle.wsm.metadata.feature.PolicyReferenceFeature;
import oracle.wsm.metadata.feature.PropertyFeature;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Instances hold only the EJB flag, which is passed to OracleWebServicesXML and
 * WebServicesDescriptor and decides whether the built descriptor gets the WEB-INF deployment
 * subname.
 */
@SuppressWarnings("deprecation")
public class WebServicesDescriptorModeler {

    /**
     * Set once by the constructor; when false, the descriptor built by the Element overload gets
     * the WEB-INF deployment subname.
     */
    private boolean isEJBWS = false;
    /**
     * Compared exactly against SOAPVersion's double version number in getDefaultPortName; any
     * other value yields a Soap12 port name.
     */
    private static final double SOAPV_11 = 1.1;

    /**
     * Pass true when the endpoint is implemented by an EJB.
     */
    public WebServicesDescriptorModeler(boolean isEJBWebService) {
        this.isEJBWS = isEJBWebService;
    }

    /**
     * Defaults to a servlet, non-EJB, web service.
     */
    public WebServicesDescriptorModeler() {
        this(false);
    }

    /**
     * The proprietary servlet deployment model create it's own standard web
     * services deployment descriptors
     */
    public WebServicesDescriptor buildDescriptor(WebServicesDescriptor descriptor,
            ServiceEndpointDeploymentMetadata endpointMapping, DescriptorElement.J2EEMODE j2eeMode,
            String wsdlFileLocation, String mappingFileLocation, String contextRoot, Context context) {

        // With no existing model, this delegates to the Element overload with null standard and
        // proprietary descriptors, which creates both from scratch; the eight arguments select
        // that overload.
        if (descriptor == null) {
            return buildDescriptor(null, null, endpointMapping, j2eeMode, wsdlFileLocation, mappingFileLocation,
                    contextRoot, context);
        }
        // Used only when no existing webservice-description matches and a new one must be created.
        QName wsName = endpointMapping.getWsdlServiceName();

        // Matching tries the WSDL location first, then the endpoint link name; see the static
        // findWebService.
        WebService ws = findWebService(endpointMapping, j2eeMode, (List) descriptor.getWebServices());
        // With no match, a new description with this service name and these files is filled from
        // the metadata alone; with a match, the existing description is merged with the metadata,
        // so descriptor values win.
        if (ws == null) {
            ws = new WebService(wsName, wsdlFileLocation, mappingFileLocation);
            ws.setJ2EEMODE(j2eeMode);
            populatePortComponent(ws, endpointMapping, j2eeMode);
            descriptor.addWebService(ws);
        } else {
            updateStandardDeploymentDescriptor(ws, endpointMapping, wsdlFileLocation, mappingFileLocation, j2eeMode,
                    context);
        }

        // make sure the WebServiceEndpoint instance is also configured and set
        // it only if it has been overridden.
        applyEndpointConfigurationToPolicyReferences(ws, endpointMapping);

        // Must follow the policy reconciliation, because it registers the reference array that
        // step just wrote back onto the metadata.
        buildOWSMDescriptor(endpointMapping);

        // Here the caller's context root always replaces the descriptor's, unlike the Element
        // overload, which keeps a root already in the proprietary descriptor.
        descriptor.setContextRoot(contextRoot);
        // So now we have a model from the descriptors, we now re-parse the
        // implementation
        descriptor.reparseProprietaryDescriptor();

        return descriptor;
    }

    /**
     * Reconciles endpoint settings with the WSM assembly policy references, each keyed by its
     * feature's seed policy name. If a matching PolicyReferenceFeature exists, it wins and its
     * enabled flag or property value is copied onto the endpoint or its WebService. Otherwise an
     * implied policy feature built from the endpoint's current setting is appended. The max
     * request size and logging level features are appended whenever their reference is absent; the
     * others only when the endpoint setting is on.
     */
    private void applyEndpointConfigurationToPolicyReferences(WebService ws,
            ServiceEndpointDeploymentMetadata endpointMapping) {
        // Looked up by the port's QName; everything below dereferences wse, so an endpoint for
        // this port must already exist in ws.
        WebServiceEndpoint wse = ws.getEndpointByPortName(endpointMapping.getPort().getName());

        // Keeps every existing reference in its original order; implied features are appended
        // after them.
        List<AbstractPolicyFeature> policyReferences = new ArrayList<AbstractPolicyFeature>();
        // Only PolicyReferenceFeature entries are indexed, by URI; a later entry with the same URI
        // replaces the earlier one in the map, but both stay in the list.
        Map<String, PolicyReferenceFeature> policyRefMap = new HashMap<String, PolicyReferenceFeature>();

        if (endpointMapping.getWsmAssemblyPolicyReferences() != null) {
            for (AbstractPolicyFeature f : endpointMapping.getWsmAssemblyPolicyReferences()) {
                if (f instanceof PolicyReferenceFeature) {
                    PolicyReferenceFeature prf = (PolicyReferenceFeature) f;
                    policyRefMap.put(prf.getURI(), prf);
                }
                policyReferences.add(f);
            }
        }

        // MaxRequestSizeFeature
        PolicyReferenceFeature prf = policyRefMap.get(MaxRequestSizeFeature.getSeedPolicyName());
        // -1 is written first, so a present but disabled reference, or one without a
        // max.request.size property, leaves the size at -1. An enabled one with max.request.size
        // 1048576 sets 1048576, and a non-numeric value throws NumberFormatException out of this
        // method.
        if (prf != null) {
            wse.setMaxRequestSize(-1L);
            if (prf.isEnabled()) {
                for (PropertyFeature pf : prf.getProperties()) {
                    if ("max.request.size".equals(pf.getName())) {
                        wse.setMaxRequestSize(Long.parseLong(pf.getValue()));
                    }
                }
            }
        } else {
            // With the reference absent, a feature carrying the endpoint's current size is always
            // appended, so the size appears in the policy list even when it was never configured.
            WebServiceFeature f = MaxRequestSizeFeature.builder().maxRequestSize(wse.getMaxRequestSize()).build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // MEXRequestProcessingServiceFeature
        prf = policyRefMap.get(MEXRequestProcessingServiceFeature.getSeedPolicyName());
        // MEX, MTOM fault encoding, test page and WSDL exposure are written to the parent
        // WebService rather than to the endpoint.
        if (prf != null) {
            wse.getWebService().setMexEnabled(prf.isEnabled());
        } else if (wse.isMexEnabled()) {
            WebServiceFeature f = MEXRequestProcessingServiceFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // MTOMEncodeFaultServiceFeature
        prf = policyRefMap.get(MTOMEncodeFaultServiceFeature.getSeedPolicyName());
        if (prf != null) {
            wse.getWebService().setMtomEncodeFaultEnabled(prf.isEnabled());
        } else if (wse.isMtomEncodeFault()) {
            WebServiceFeature f = MTOMEncodeFaultServiceFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // POXHttpBindingServiceFeature
        prf = policyRefMap.get(POXHttpBindingServiceFeature.getSeedPolicyName());
        if (prf != null) {
            // A disabled POX reference turns REST support off, even if the port metadata had
            // enabled it.
            wse.setRestSupported(prf.isEnabled());
        } else if (wse.isRestSupported()) {
            WebServiceFeature f = POXHttpBindingServiceFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // RequestProcessingServiceFeature
        prf = policyRefMap.get(RequestProcessingServiceFeature.getSeedPolicyName());
        if (prf != null) {
            // A disabled reference here calls setEnabled(false) on the endpoint itself.
            wse.setEnabled(prf.isEnabled());
        } else if (wse.isEnabled()) {
            WebServiceFeature f = RequestProcessingServiceFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // SchemaValidationFeature
        prf = policyRefMap.get(SchemaValidationFeature.getSeedPolicyName());
        if (prf != null) {
            // Only input validation is controlled by this feature; the reference's enabled flag is
            // copied as is.
            wse.setSchemaValidateInput(prf.isEnabled());
        } else if (wse.isSchemaValidateInput()) {
            WebServiceFeature f = SchemaValidationFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // SOAPRequestProcessingServiceFeature
        prf = policyRefMap.get(SOAPRequestProcessingServiceFeature.getSeedPolicyName());
        if (prf != null) {
            // A disabled reference turns SOAP support off on the endpoint.
            wse.setSoapSupported(prf.isEnabled());
        } else if (wse.isSoapSupported()) {
            WebServiceFeature f = SOAPRequestProcessingServiceFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // TestPageProcessingServiceFeature
        prf = policyRefMap.get(TestPageProcessingServiceFeature.getSeedPolicyName());
        if (prf != null) {
            wse.getWebService().setExposeTestPage(prf.isEnabled());
        } else if (wse.getExposeTestPage()) {
            WebServiceFeature f = TestPageProcessingServiceFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // WSDLRequestProcessingServiceFeature
        prf = policyRefMap.get(WSDLRequestProcessingServiceFeature.getSeedPolicyName());
        if (prf != null) {
            wse.getWebService().setExposeWSDL(prf.isEnabled());
        } else if (wse.getExposeWsdl()) {
            WebServiceFeature f = WSDLRequestProcessingServiceFeature.builder().build();
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // WSLoggingLevelFeature
        prf = policyRefMap.get(WSLoggingLevelFeature.getSeedPolicyName());
        if (prf != null) {
            // null is written first, so a disabled reference, a missing logging.level property or
            // a value Level.parse rejects leaves no level. For example, FINE sets Level.FINE.
            wse.setLoggingLevel(null);
            if (prf.isEnabled()) {
                for (PropertyFeature pf : prf.getProperties()) {
                    if ("logging.level".equals(pf.getName())) {
                        try {
                            wse.setLoggingLevel(Level.parse(pf.getValue()));
                        } catch (Exception e) {
                            // an unparsable level leaves the logging level unset
                        }
                    }
                }
            }
        } else {
            // With the reference absent, a logging feature is always appended: it carries the
            // endpoint's level name when set, otherwise the builder's default.
            WebServiceFeature f = null;
            Level level = wse.getLoggingLevel();
            if (level != null) {
                f = WSLoggingLevelFeature.builder().loggingLevel(level.getName()).build();
            } else {
                f = WSLoggingLevelFeature.builder().build();
            }
            policyReferences.add(WSMPolicyHelper.TypeConverter.toPolicyFeature(f,
                    LocalPolicyRefSourceType.IMPLIED_FEATURE));
        }

        // The rebuilt array replaces the metadata's references through getEndpointMapping(), so
        // buildOWSMDescriptor reads the merged list.
        if (policyReferences.size() > 0) {
            endpointMapping.getEndpointMapping().setWsmAssemblyPolicyReferences(
                    policyReferences.toArray(new AbstractPolicyFeature[policyReferences.size()]));
        }
    }

    /**
     * Adds the JMS transport policy when the metadata has a JMS transport feature and no reference
     * yet has its URI. It then registers the assembly references under the service and port name,
     * and the callback references under a port type, with the WSAPolicyHelper singleton.
     */
    private void buildOWSMDescriptor(ServiceEndpointDeploymentMetadata endpointMapping) {
        if (endpointMapping.getJMSTransportServiceFeature() != null) {
            List<AbstractPolicyFeature> policyReferences = new ArrayList<AbstractPolicyFeature>();
            // found stops a second copy being added when the list already holds the JMS transport
            // policy URI.
            boolean found = false;
            if (endpointMapping.getWsmAssemblyPolicyReferences() != null) {
                for (AbstractPolicyFeature policyRef : endpointMapping.getWsmAssemblyPolicyReferences()) {
                    policyReferences.add(policyRef);
                    if (policyRef instanceof PolicyReferenceFeature) {
                        PolicyReferenceFeature prf = (PolicyReferenceFeature) policyRef;
                        if ("oracle/jms_transport_service_policy".equals(prf.getURI())) {
                            found = true;
                        }
                    }
                }
            }
            if (!found) {
                // now add the JMS transport policy
                WebServiceFeature[] wsfeatures = new WebServiceFeature[] {
                        endpointMapping.getJMSTransportServiceFeature() };
                // Converting a one-element array yields the single policy feature at index 0,
                // which is appended after the existing references.
                AbstractPolicyFeature[] jmspf = WSMPolicyHelper.TypeConverter.toPolicyFeatures(wsfeatures);
                policyReferences.add(jmspf[0]);
                // Written back only when the JMS policy was added; otherwise the metadata's array
                // is left as it was.
                endpointMapping.getEndpointMapping().setWsmAssemblyPolicyReferences(
                        policyReferences.toArray(new AbstractPolicyFeature[policyReferences.size()]));
            }
        }
        if (endpointMapping.getWsmAssemblyPolicyReferences() != null) {
            // we are assuming there is a type and a port
            String portName = endpointMapping.getPortComponentName();
            if (endpointMapping.getPort() != null && endpointMapping.getPort().getName() != null) {
                portName = endpointMapping.getPort().getName().getLocalPart();
            }
            WSAPolicyHelper.getInstance().addPolicySubject(endpointMapping.getWsdlServiceName(), portName,
                    endpointMapping.getWsmAssemblyPolicyReferences());
        }
        // Callback references go to the async service's response port type when an async service
        // exists, otherwise to the endpoint's own WSDL port type.
        if (endpointMapping.getWsmAssemblyCallbackPolicyReferences() != null) {
            if (endpointMapping.getAsyncService() != null) {
                // the async service's response port type is the callback port.
                WSAPolicyHelper.getInstance().addCallbackPolicySubject(
                        endpointMapping.getAsyncService().getResponsePortTypeName(),
                        endpointMapping.getWsmAssemblyCallbackPolicyReferences());
            } else {
                // then we are assuming that the port type is the callback port.
                WSAPolicyHelper.getInstance().addCallbackPolicySubject(endpointMapping.getWsdlPortType(),
                        endpointMapping.getWsmAssemblyCallbackPolicyReferences());
            }
        }

    }

    /**
     * Creates or loads the standard model (WebServicesXML) and the proprietary model
     * (OracleWebServicesXML), merges the endpoint metadata into them and wraps both in a new
     * WebServicesDescriptor. A null standardDD means a fresh descriptor built only from metadata;
     * a given element is loaded from its owner document and merged. Failures while loading or
     * wrapping are printed and rethrown as IllegalStateException.
     */
    public WebServicesDescriptor buildDescriptor(Element standardDD, Element proprietaryDD,
            ServiceEndpointDeploymentMetadata endpointMapping, DescriptorElement.J2EEMODE j2eeMode,
            String wsdlFileLocation, String mappingFileLocation, String contextRoot, Context context) {
        WebServicesXML wxml = null;
        WebService ws = null;
        OracleWebServicesXML oxml = null;

        // For a fresh model, addWebService returns null when the metadata has no WSDL service name
        // or the add throws, and that null becomes an error here.
        if (standardDD == null) {
            wxml = new WebServicesXML(j2eeMode);
            ws = addWebService(wxml, endpointMapping, wsdlFileLocation, mappingFileLocation);
            if (ws == null) {
                throw new IllegalStateException("No web service could be added for "
                        + endpointMapping.getWsdlServiceName());
            }
            ws.setJ2EEMODE(j2eeMode);
            populatePortComponent(ws, endpointMapping, j2eeMode);
        } else {
            try {
                // The whole owner document is wrapped, not just the element; the cast needs an
                // Oracle parser XMLDocument, and a ClassCastException surfaces as the
                // IllegalStateException below.
                wxml = new WebServicesXML((XMLDocument) standardDD.getOwnerDocument());
                ws = updateStandardDeploymentDescriptor(wxml, endpointMapping, wsdlFileLocation, mappingFileLocation,
                        j2eeMode, context);

            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
        // Applies the metadata's databinding mode to the webservice-description in both branches.
        ws.setDatabindingMode(endpointMapping.getDatabindingMode());

        // Without a proprietary descriptor, one is created from the standard model and takes the
        // caller's context root.
        if (proprietaryDD == null) {
            oxml = new OracleWebServicesXML(wxml, j2eeMode);
            oxml.setContextRoot(contextRoot);
        } else {
            // The oracle proprietary descriptor may override the context root

            try {
                oxml = new OracleWebServicesXML(wxml, proprietaryDD, j2eeMode, isEJBWS);
                String databindingMode = oxml.getDatabindingMode();

                // A proprietary descriptor without a databinding mode falls back to jaxws, which
                // updateWebService applies only to an endpoint that has no mode of its own.
                if (databindingMode == null) {
                    databindingMode = "jaxws";
                }
                // The caller's context root is used only when the proprietary descriptor has none,
                // so a configured root is kept.
                String cr = oxml.getContextRoot();
                if (cr == null) {
                    oxml.setContextRoot(contextRoot);
                }
                // Copies descriptor-side configuration, such as binding, UDDI mapping, endpoint
                // id, async and JMS settings, back into the metadata.
                updateWebService(ws, endpointMapping, databindingMode);

            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }

        }

        WebServicesDescriptor wsd = null;
        try {
            // Both models are combined here; for a servlet web service the descriptor is placed
            // under WEB-INF.
            wsd = new WebServicesDescriptor(oxml, wxml);
            wsd.setEJBWebService(isEJBWS);
            if (!isEJBWS)
                wsd.setDeploymentSubname("WEB-INF");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        // make sure the WebServiceEndpoint instance is also configured
        applyEndpointConfigurationToPolicyReferences(ws, endpointMapping);

        // Runs after the policy reconciliation above, so it registers the merged reference list.
        buildOWSMDescriptor(endpointMapping);

        return wsd;
    }

    /**
     * Copies the endpoint configuration found in the descriptors back into
     * the ServiceEndpointDeploymentMetadata.
     *
     * @param ws
     * @param endpointMapping
     * @param databindingMode
     */
    private void updateWebService(WebService ws, ServiceEndpointDeploymentMetadata endpointMapping,
            String databindingMode) {
        // make the endpointMapping point to what is in the descriptors

        // Assume the port name will map to the name
        WebServiceEndpoint wse = ws.getEndpointByPortName(endpointMapping.getPort().getName());
        // Does nothing when the descriptor has no endpoint for the port's QName.
        if (wse != null) {
            // if you have a databindingMode set in a Java annotation or in XML,
            // this value is no longer configurable by the oracle XML.
            if (wse.getDatabindingMode() == null) {
                wse.setDatabindingMode(databindingMode);
            }
            // Descriptor values override the metadata; a null on the descriptor side leaves the
            // metadata value unchanged rather than clearing it.
            if (wse.getBindingName() != null) {
                endpointMapping.setWsdlBinding(wse.getBindingName());
            }
            if (wse.getUddiPublicationMapping() != null) {
                endpointMapping.setUddiPublicationMapping(wse.getUddiPublicationMapping());
            }

            // The endpoint's policy references are marked complete whether or not the descriptor
            // listed any.
            wse.getPolicyRefs().setMetadataComplete(true);

            if (wse.getEndpointIdentifier() != null) {
                endpointMapping.setEndpointIdentifier(wse.getEndpointIdentifier());
            }
            // now override any configuration stuff
            if (wse.getAsyncService() != null) {
                endpointMapping.setAsyncService(wse.getAsyncService());
            }
            if (wse.getJMSTransportServiceFeature() != null) {
                endpointMapping.setJMSTransportServiceFeature(wse.getJMSTransportServiceFeature());
            }

        }
    }

    /**
     * Note if this method returns null it means no matching web service was
     * found and none could be added.
     *
     * @param wxml
     * @param endpointMapping
     * @param j2eeMode
     * @param context
     */
    private WebService updateStandardDeploymentDescriptor(WebServicesXML wxml,
            ServiceEndpointDeploymentMetadata endpointMapping, String wsdlFile, String mappingFile,
            DescriptorElement.J2EEMODE j2eeMode, Context context) {

        // An existing description found by WSDL location or link name is reused; one is added only
        // when nothing matches, so descriptions are not duplicated.
        WebService ws = findWebService(wxml, endpointMapping, j2eeMode);

        if (ws == null) {
            ws = addWebService(wxml, endpointMapping, wsdlFile, mappingFile);
        }

        // The merge runs on both found and newly added descriptions before the description is
        // returned.
        updateStandardDeploymentDescriptor(ws, endpointMapping, wsdlFile, mappingFile, j2eeMode, context);
        return ws;
    }

    /**
     * This will find the WebService Element in the webservices.xml that
     * matches the wsdl location or the link name of the
     * ServiceEndpointDeploymentMetadata, Otherwise it will return null.
     */
    private WebService findWebService(WebServicesXML wxml, ServiceEndpointDeploymentMetadata endpointMapping,
            DescriptorElement.J2EEMODE mode) {
        List<WebService> webservices = wxml.getWebServices();
        return findWebService(endpointMapping, mode, webservices);

    }

    /**
     * Resolves the link name to match: the EJB name for an EjbPort, otherwise the servlet link
     * name, falling back to the service implementation bean when that is null. A WSDL location
     * match beats a link match, and within each pass the first description in list order is
     * returned.
     */
    private static WebService findWebService(ServiceEndpointDeploymentMetadata endpointMapping,
            DescriptorElement.J2EEMODE mode, List<WebService> webservices) {
        Port p = endpointMapping.getPort();
        String link = endpointMapping.getServletLinkName();
        if (p instanceof EjbPort) {
            link = ((EjbPort) p).getEjbName();
        }
        if (link == null) {
            link = endpointMapping.getServiceImplBean();
        }
        // First look for a web service with the same wsdl as ourself
        for (WebService ws : webservices) {
            String wsdlFileURI = ws.getWSDLFileURI();
            if (wsdlFileURI != null && wsdlFileURI.equals(endpointMapping.getWsdlLocation())) {
                return ws;
            }
        }

        // Second look for a web service whose endpoint links to our ejb or
        // servlet
        for (WebService ws : webservices) {
            // The second pass compares each endpoint link with its #fragment stripped; for
            // example, link Foo#Bar is compared as Foo.
            for (WebServiceEndpoint wse : ws.getEndpoints()) {
                if (wse.getLinkName() != null) {
                    String l = getSimpleLinkName(wse.getLinkName());
                    // l is never null here, so a null link, which happens only when all three
                    // sources were null, just fails to match and the loop continues.
                    if (l.equals(link)) {
                        return ws;
                    }
                }

            }
        }
        // null tells callers to create a new description.
        return null;
    }

    /**
     * Returns the text before the first '#', or the whole name when there is none; for example,
     * Foo#Bar gives Foo and Foo gives Foo.
     */
    private static String getSimpleLinkName(String linkName) {
        int hashIndex = linkName.indexOf("#");
        if (hashIndex == -1) {
            return linkName;
        }
        return linkName.substring(0, hashIndex);
    }

    /**
     *
     * @param ws
     *            - The JAXB object that represents a webservices-description
     *            element
     *
     */
    private void updateStandardDeploymentDescriptor(WebService ws,
            ServiceEndpointDeploymentMetadata endpointMapping, String wsdlFile, String mappingFile,
            DescriptorElement.J2EEMODE j2eeMode, Context context) {
        // Lets make sure we update and fall back to the
        // ServiceEndpointDeploymentMetadata current values in the Java
        // annotations
        endpointMapping.getPortComponentName();
        // A blank or missing WSDL URI in the descriptor is filled with the generated file
        // location. A configured one marks the WSDL as user supplied when the deployment context
        // can read it or when the metadata names a WSDL location.
        if (!validString(ws.getWSDLFileURI())) {
            ws.setWSDLFileURI(wsdlFile);
        } else {
            // Check whether the configured wsdl file exists.
            try {
                // Without a context the file check is skipped; a failed lookup is only logged at
                // INFO and leaves the flag as it was.
                if (context != null) {
                    if (isInContext(context, ws.getWSDLFileURI())) {
                        ws.setUserSuppliedWsdl(true);
                    }
                }
            } catch (Exception e) {
                JAXWSLoggingUtil.log(Level.INFO,
                        JAXWSMessages.getString("OWS-50137",
                                new Object[] { ws.getWSDLFileURI() }));
            }

            // Independent of the file check, a non-blank WSDL location from the metadata alone is
            // enough to treat the WSDL as user supplied.
            if (validString(endpointMapping.getWsdlLocation())) {
                // if the file in the ServiceEndpointDeploymentMetadata (Java
                // annotation) is not null, then lets at least default it to
                // this user supplied value.
                ws.setUserSuppliedWsdl(true);
            }

        }
        // Same rule for the mapping file, except that a configured URI always counts as user
        // supplied, with no existence check.
        if (!validString(ws.getMappingFileURI())) {
            ws.setMappingFileURI(mappingFile);
        } else {
            ws.setUserSuppliedMappingFile(true);
        }

        // The port component is located from the metadata's endpoint mapping; a new one, with its
        // endpoint, is built when absent, otherwise the existing one is merged field by field.
        PortComponent pc = ws.getPortComponent(endpointMapping.getEndpointMapping());
        if (pc == null) {
            populatePortComponent(ws, endpointMapping, j2eeMode);
        } else {
            updatePortComponent(ws, pc, endpointMapping, j2eeMode);
        }
    }

    /**
     * Returns whether the descriptor can be read from the given context.
     */
    public static boolean isInContext(Context context, String descriptor) throws InstantiationException {
        // Asks the platform's deployment adapter to read the descriptor from the JNDI context; any
        // non-null result counts as present, and adapter exceptions propagate to the caller.
        DeploymentAdapter adapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
        if (adapter.readFromContext(context, descriptor, true) != null) {
            return true;
        }
        return false;
    }

    /**
     * Update those portcomponent configuration without conflicting with the
     * ServiceEndpointDeploymentMetadata values.
     *
     * @param pc
     * @param endpointMapping
     * @param j2eeMode
     */
    private void updatePortComponent(WebService ws, PortComponent pc,
            ServiceEndpointDeploymentMetadata endpointMapping, DescriptorElement.J2EEMODE j2eeMode) {
        endpointMapping.getWsdlPortType();
        // Each field follows one rule: a value set in the descriptor overrides the metadata, and a
        // blank descriptor value is filled from the metadata. For example, an SEI in the
        // descriptor replaces the annotation's SEI.
        if (validString(pc.getSei())) {
            endpointMapping.setServiceEndpointInterface(pc.getSei());

        } else {
            pc.setSei(endpointMapping.getServiceEndpointInterface());
        }

        // The WSDL service name is filled from the metadata only for a generated WSDL; with a user
        // supplied WSDL a missing value stays missing.
        if (pc.getWsdlService() != null) {
            endpointMapping.setWsdlServiceName(pc.getWsdlService());
        } else if (!ws.isUserSuppliedWsdl()) {
            // If the developer did not supply this service by configuring the
            // WSDL then default it to the ServiceEndpointDeploymentMetadata.
            pc.setWsdlService(endpointMapping.getWsdlServiceName());
        }

        // isEnableMTOM is compared with null, so unset is distinct from false and only unset is
        // filled from the metadata.
        if (pc.isEnableMTOM() != null) {
            endpointMapping.setEnableMTOM(pc.isEnableMTOM());
        } else {
            pc.setEnableMTOM(endpointMapping.isEnableMTOM());
        }

        if (pc.getWSATConfig() != null) {
            endpointMapping.setWSATConfig(pc.getWSATConfig());
        } else {
            pc.setWSATConfig(endpointMapping.getWSATConfig());
        }
        // A blank protocol binding on both sides leaves both unset.
        if (validString(pc.getProtocolBinding())) {
            endpointMapping.setProtocolBindingURI(pc.getProtocolBinding());
        } else if (validString(endpointMapping.getProtocolBindingUri())) {
            pc.setProtocolBinding(endpointMapping.getProtocolBindingUri());
        }
        // A blank ejb-link in the descriptor is treated as absent.
        String ejbLink = null;
        if (validString(pc.getEJBLink())) {
            ejbLink = pc.getEJBLink();
        }
        Port p = endpointMapping.getPort();
        // For an EJB port, a missing ejb-link is created from the port's EJB name, while a
        // configured one renames the port's EJB; the implementation class always comes from the
        // metadata.
        if (p instanceof EjbPort) {
            if (ejbLink == null) {
                pc.setLink(PortComponent.Link.createEJBLink(((EjbPort) p).getEjbName()));

            } else {
                ((EjbPort) p).setEjbName(ejbLink);

            }
            pc.setEJBImplClassName(endpointMapping.getServiceImplBean());
        }
        // After this, the port's QName matches the descriptor's wsdl-port, and the endpoint lookup
        // below depends on that key.
        if (pc.getWsdlPort() != null) {
            p.setName(pc.getWsdlPort());
        } else if (!ws.isUserSuppliedWsdl()) {
            pc.setWsdlPort(p.getName());
        }

        // Descriptor handlers replace the port's handlers entirely; only when the descriptor has
        // none are the port's handlers copied into the port component.
        List<Handler> ddHandlers = pc.getHandlers();
        if (ddHandlers != null && !ddHandlers.isEmpty()) {

            List<oracle.j2ee.ws.common.tools.api.Handler> configuredHandlers = new ArrayList<oracle.j2ee.ws.common.tools.api.Handler>();
            for (Handler h : ddHandlers) {
                configuredHandlers.add(new oracle.j2ee.ws.common.tools.api.Handler(h));

                p.setHandlers(configuredHandlers.toArray(new oracle.j2ee.ws.common.tools.api.Handler[0]));
            }
        } else {
            // copy the port handlers to the port component
            oracle.j2ee.ws.common.tools.api.Handler[] handlers = p.getHandlers();
            if (handlers != null && handlers.length > 0) {
                for (oracle.j2ee.ws.common.tools.api.Handler handler : handlers) {
                    pc.addHandler(new Handler(handler));
                }
            }
        }

        // Looked up after the port may have been renamed above, so a wsdl-port set in the
        // descriptor is used as the key.
        WebServiceEndpoint wse = ws.getEndpointByPortName(endpointMapping.getPort().getName());
        if (wse != null) {
            // These take precedence over the java annotations
            if (wse.getAsyncService() != null) {
                endpointMapping.setAsyncService(wse.getAsyncService());
            } else {
                wse.setAsyncService(endpointMapping.getAsyncService());
            }
            // The no-default getter decides the case; when it is blank, the metadata's sub-context
            // URI is written to the endpoint.
            if (validString(wse.getEndpointAddressSubContextUriNoDefault())) {
                endpointMapping.setEndpointAddressSubContextUri(wse.getEndpointAddressSubContextUri());
            } else {
                wse.setEndpointAddressSubContextURI(endpointMapping.getEndpointAddressSubContextUri());
            }
            // Binding and port type follow the same rule as service and port: they are filled from
            // the metadata only for a generated WSDL, otherwise the descriptor's value wins and is
            // copied to the metadata.
            if (wse.getBindingName() == null) {
                if (!ws.isUserSuppliedWsdl()) {
                    wse.setBinding(endpointMapping.getWsdlBinding());
                }
            } else {
                endpointMapping.setWsdlBinding(wse.getBindingName());
            }
            if (wse.getPortTypeName() == null) {
                if (!ws.isUserSuppliedWsdl()) {
                    wse.setPortTypeName(endpointMapping.getWsdlPortType());
                }
            } else {
                endpointMapping.setWsdlPortType(wse.getPortTypeName());
            }
            // In JAVAEE5 mode the port component's enable-mtom setting is
            // used; otherwise the endpoint's mtom support and the Java
            // annotation setting are merged.
            if (DescriptorElement.J2EEMODE.JAVAEE5.equals(j2eeMode)) {
                wse.setMtomSupported(pc.isEnableMTOM());
            } else if (wse.isMtomSupported()) {
                endpointMapping.setEnableMTOM(true);
            } else if (endpointMapping.isEnableMTOM() != null && endpointMapping.isEnableMTOM()) {
                wse.setMtomSupported(true);
            }

            // Set the jmsTransportServiceFeature precedence
            if (wse.getJMSTransportServiceFeature() != null) {
                if (endpointMapping.getJMSTransportServiceFeature() == null) {
                    endpointMapping.setJMSTransportServiceFeature(wse.getJMSTransportServiceFeature());

                }
            } else {
                wse.setJMSTransportServiceFeature(endpointMapping.getJMSTransportServiceFeature());
            }

        }

    }

    /**
     * Null, empty and whitespace-only strings all count as unset; for example, "  " is not valid.
     */
    private boolean validString(String fileURI) {
        return (fileURI != null && fileURI.trim().length() > 0);
    }

    /**
     * Builds a new port component and its WebServiceEndpoint from the metadata and adds them to
     * ws; does nothing when the metadata has no port. A port without a name is given a default
     * name first, and that name becomes the component's wsdl-port.
     */
    private void populatePortComponent(WebService ws, ServiceEndpointDeploymentMetadata endpointMapping,
            DescriptorElement.J2EEMODE j2eeMode) {
        Port port = endpointMapping.getPort();
        if (port != null) {
            boolean isEJB = false;
            String linkName = null;
            QName portName = port.getName();
            // compute a default port name when none is set
            if (portName == null) {
                // The default name uses the port type's namespace, or null when the metadata has
                // no port type; see getDefaultPortName.
                QName portType = endpointMapping.getWsdlPortType();
                portName = getDefaultPortName(portType != null ? portType.getNamespaceURI() : null, port);
                // Written back to the port so later lookups by port name find this endpoint.
                port.setName(portName);
            }
            // EJB ports link by EJB name, all others by servlet link name.
            if (port instanceof EjbPort) {
                isEJB = true;
                linkName = ((EjbPort) port).getEjbName();
            } else {
                linkName = endpointMapping.getServletLinkName();
            }
            String portComponentName = endpointMapping.getPortComponentName();
            PortComponent pc = ws.addPortComponent(portComponentName, portName,
                    endpointMapping.getServiceEndpointInterface(), null, isEJB, linkName);

            addPortComponentHandlers(pc, port);

            if (isEJB) {
                pc.setEJBImplClassName(endpointMapping.getServiceImplBean());
            }
            // Need to set the wsdlService name here because we need to link back
            // to the wsdl:service that is in question.
            pc.setWsdlService(endpointMapping.getWsdlServiceName());
            pc.setJ2EEMODE(j2eeMode);
            // The endpoint wraps the port component created just above.
            WebServiceEndpoint wse = new WebServiceEndpoint(pc);
            // Only JAVAEE5 mode copies MTOM, async, WS-AT and protocol binding from the metadata;
            // EJB endpoints also take the sub-context URI, while servlet endpoints take the
            // implementation class and link name.
            if (j2eeMode.equals(DescriptorElement.J2EEMODE.JAVAEE5)) {
                pc.setEnableMTOM(endpointMapping.isEnableMTOM());
                wse.setMtomSupported(pc.isEnableMTOM());
                wse.setMtomThreshold(endpointMapping.getMtomThreshold());
                wse.setAsyncService(endpointMapping.getAsyncService());
                wse.setWSATConfig(endpointMapping.getWSATConfig());
                if (isEJB) {
                    wse.setEndpointAddressSubContextURI(endpointMapping.getEndpointAddressSubContextUri());
                } else {
                    wse.setServletImplClassName(endpointMapping.getServiceImplBean());
                    wse.setServletLinkName(endpointMapping.getServletLinkName());
                }
                pc.setProtocolBinding(endpointMapping.getProtocolBindingUri());
            }

            // Merge the policy references unless the endpoint's policy
            // references are already metadata complete.
            if (!wse.getPolicyRefs().isMetadataComplete()) {
                wse.mergePolicyReference(endpointMapping.getPolicyReferences());
                wse.getPolicyRefs().setMetadataComplete(true);
            }

            // For SOAP ports, a non-null port URI overrides any sub-context URI set above, and
            // REST support comes from the port.
            if (port instanceof SoapPort) {
                // preserve the context path from the port metadata.
                String uri = ((SoapPort) port).getUri();
                if (uri != null) {
                    wse.setEndpointAddressSubContextURI(uri);
                }
                wse.setRestSupported(((SoapPort) port).isRestSupport());
            }
            // Binding, port type, UDDI mapping, endpoint id and JMS feature are set in every mode,
            // unlike the JAVAEE5-only block above.
            wse.setBinding(endpointMapping.getWsdlBinding());
            wse.setPortTypeName(endpointMapping.getWsdlPortType());
            wse.setJ2EEMODE(j2eeMode);

            wse.setUddiPublicationMapping(endpointMapping.getUddiPublicationMapping());

            wse.setEndpointIdentifier(endpointMapping.getEndpointIdentifier());
            wse.setJMSTransportServiceFeature(endpointMapping.getJMSTransportServiceFeature());

            // Populate in the WebServiceEndpoint `wse` the list of
            // operations,
            List<MethodOperationMapping> methodOperationMappings = endpointMapping.getMethodOperationMapping();
            // Operations are added before the endpoint is registered with ws, so it is fully
            // populated when added.
            processPortType(endpointMapping, methodOperationMappings, wse);
            ws.addWebServiceEndpoint(wse);

        }
    }

    /**
     * Adds one operation per method mapping, named in the port type's namespace. Nothing is done
     * without a port type, and a mapping with a null operation name or namespace is logged as a
     * warning and skipped.
     */
    private void processPortType(ServiceEndpointDeploymentMetadata endpointMapping,
            List<MethodOperationMapping> methodOperationMappings, WebServiceEndpoint wse) {
        if (endpointMapping.getWsdlPortType() == null)
            return;
        String portTypeNamespace = endpointMapping.getWsdlPortType().getNamespaceURI();
        if (methodOperationMappings != null) {

            for (MethodOperationMapping methodOperationMapping : methodOperationMappings) {
                methodOperationMapping.getInputElementName();
                methodOperationMapping.getWsdlOperation();
                QName inputMessage = methodOperationMapping.getInputMessage();
                String inputMessageString = null;
                // Message names use QName.toString, which gives the {namespace}local form, for
                // example {urn:a}GetIn.
                if (inputMessage != null) {
                    inputMessageString = inputMessage.toString();
                }
                QName outputMessage = methodOperationMapping.getOutputMessage();
                String outputMessageString = null;
                if (outputMessage != null) {
                    outputMessageString = outputMessage.toString();
                }
                SoapBodyStyle inputSoapBodyStyle = methodOperationMapping.getInputSoapBodyStyle();
                String use;
                // The value passed as use is rpc for an RPC input body style and literal
                // otherwise, including when the style is null.
                if (inputSoapBodyStyle != null && inputSoapBodyStyle.isRpc()) {
                    use = "rpc";
                } else {
                    use = "literal";
                }
                if (portTypeNamespace != null && methodOperationMapping.getWsdlOperation() != null) {
                    wse.addOperation(new QName(portTypeNamespace, methodOperationMapping.getWsdlOperation()),
                            inputMessageString, outputMessageString, methodOperationMapping.getInputElementName(), use);
                } else {
                    StringBuffer msg = new StringBuffer();
                    msg.append("PortTypeNamespace=" + portTypeNamespace);
                    msg.append(" wsdl Operation=" + methodOperationMapping.getWsdlOperation());
                    msg.append(" java method name=" + methodOperationMapping.getJavaMethodName());
                    msg.append(" wsdl port type" + endpointMapping.getWsdlPortType());
                    JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50138",
                            new Object[] { msg.toString() }));

                }

            }
        }
    }

    /**
     * Wraps each of the port's handlers in a descriptor Handler and adds it to the port component
     * in order; null or empty handlers add nothing.
     */
    private void addPortComponentHandlers(PortComponent pc, Port port) {
        oracle.j2ee.ws.common.tools.api.Handler[] handlers = port.getHandlers();
        if (handlers != null && handlers.length != 0) {
            // create Handlers
            for (oracle.j2ee.ws.common.tools.api.Handler handler : handlers) {
                Handler h = new Handler(handler);
                pc.addHandler(h);
            }
            return;
        }

    }

    /**
     * Chooses the local name from the port class: the WSIF EJB, Java and DB ports get fixed names,
     * and SOAP ports combine transport and version. For example, a SOAP 1.2 port with a JMS
     * address gives JmsSoap12, and a SOAP 1.1 port without one gives HttpSoap11. Any other port
     * gives UnknownPort, and the WSIF checks run first.
     */
    private QName getDefaultPortName(String namespace, Port port) {
        if (port instanceof WSIFEjbPort)
            return new QName(namespace, "WsifEjb");
        if (port instanceof WSIFJavaPort)
            return new QName(namespace, "WsifJava");
        if (port instanceof WSIFDbPort)
            return new QName(namespace, "WsifDb");
        if (port instanceof SoapPort) {
            SoapPort sp = (SoapPort) port;
            String version = sp.getSoapVersion();
            SOAPVersion sv;
            try {
                // An unknown version string is printed and treated as SOAP 1.1.
                sv = SOAPVersion.getSOAPVersionForVersionFailIfUnknown(version);
            } catch (SOAPVersionException e) {
                e.printStackTrace();
                // Default to soap 1.1
                sv = SOAPVersion.SOAP_11;
            }
            double soapVersion = sv.getVersionNumberAsDouble();
            String name;
            // Exact double comparison: only a version number of exactly 1.1 gives Soap11, and
            // every other value gives Soap12.
            if (soapVersion == SOAPV_11)
                name = "Soap11";
            else
                name = "Soap12";

            // A non-null JMS address selects the Jms prefix, otherwise Http.
            if (sp.getJmsAddress() != null)
                name = "Jms" + name;
            else
                name = "Http" + name;
            return new QName(namespace, name);

        }
        return new QName(namespace, "UnknownPort");
    }

    /**
     * Returns null when the metadata has no WSDL service name or adding the description throws;
     * the exception is printed, not rethrown, so callers must handle null.
     */
    private WebService addWebService(WebServicesXML wxml, ServiceEndpointDeploymentMetadata endpointMapping,
            String wsdlFile, String mappingFile) {
        try {
            if (endpointMapping.getWsdlServiceName() == null) {
                return null;
            }
            return wxml.addWebServiceDescription(endpointMapping.getWsdlServiceName(), wsdlFile, mappingFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
