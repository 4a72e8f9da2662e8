/*
 * Turns the web service annotations on an endpoint class into deployment metadata and merges that
 * metadata into the module's web services descriptor. The public parseAnnotatedClass clears the
 * per-class fields, finds the annotation and picks the contract class. It then builds a
 * ServiceEndpointDeploymentMetadataBuilder and either checks a WSDL named by the annotation or
 * plans a generated one under WEB-INF/wsdl. Each resulting metadata entry is merged into one
 * shared WebServicesDescriptor, which is registered once on the WAR runtime and then validated.
 * init and the databinding setters must be called before parsing, and reset does not clear what
 * they set.
 */
package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.impl.jms.jrf.JmsJrfUtil;
import com.oracle.webservices.impl.jms.jrf.JmsWSDLUtils;
import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.jws.HandlerChain;
import javax.naming.Context;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.databinding.common.spi.DatabindingException;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointConfig;
import oracle.j2ee.ws.common.jaxws.WebServiceAttributes;
import oracle.j2ee.ws.common.jaxws.wsdl.AsyncServiceWsdlProcessor;
import oracle.j2ee.ws.common.jaxws.wsdl.ServiceEndpointContract;
import oracle.j2ee.ws.common.jaxws.wsdl.WSDLGenerator;
import oracle.j2ee.ws.common.jaxws.wsdl.WSDLGeneratorContext;
import oracle.j2ee.ws.common.mapping.EndpointMapping;
import oracle.j2ee.ws.common.mapping.ServiceEndpointDeploymentMetadata;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.metadata.annotation.HandlerBuilder;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.tools.api.Handler;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.deployment.DescriptorElement;
import oracle.j2ee.ws.server.deployment.PortComponent;
import oracle.j2ee.ws.server.deployment.ServiceEndpointDeploymentMetadataBuilder;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptorModeler;
import oracle.j2ee.ws.server.deployment.WebServicesXML;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.wsdl.ContextSchemaLocator;
import oracle.j2ee.ws.server.wsdl.ContextWSDLLocator;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaExtension;
import oracle.j2ee.ws.wsdl.extensions.partnerlink.PartnerLinkType;
import oracle.j2ee.ws.wsdl.extensions.partnerlink.Role;
import oracle.j2ee.ws.wsdl.factory.WSDLFactoryImpl;
import oracle.webservices.portability.ContainerWebServicesDescriptor;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.WarModuleRuntime;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WebServiceAnnotationParser {
    /**
     * Proprietary descriptor element from init; buildDescriptor uses it only when it creates a new
     * descriptor for the module.
     */
    protected Element proprietaryDD;
    /**
     * Standard webservices descriptor element from init; it feeds both the WebServicesXML given to
     * the metadata builder and the creation of a new descriptor.
     */
    protected Element standardDD;
    /**
     * Attributes of the web service annotation, read from the class itself or from the first
     * annotated interface; replaced on each parse.
     */
    protected WebServiceAttributes webServiceAttribs = null;
    /**
     * Set only when the annotation sits on the class itself. processUserSuppliedWsdl reads it to
     * decide whether to publish every port of the WSDL when the named service is missing.
     */
    protected boolean providerTypeWebService;
    /**
     * Name of the contract interface: either the annotation's endpointInterface attribute, or the
     * annotated interface found when the class has no annotation of its own.
     */
    protected String endpointInterface;
    /**
     * True only when the class itself carries the annotation; the public parseAnnotatedClass
     * returns null while it stays false.
     */
    protected boolean isAnnotationsOnClass;
    /**
     * Passed into every ServiceEndpointConfig; reset does not clear it, so it applies to every
     * class parsed afterwards.
     */
    protected String databindingMode;
    /**
     * External binding file for WSDL generation; null means none. Like databindingMode, it
     * persists across classes.
     */
    protected File bindingFile;

    /**
     * Clears only the per-class fields. The descriptor elements, databinding mode and binding file
     * survive, so one parser can process several classes in a row.
     */
    protected void reset() {
           endpointInterface = null;
           webServiceAttribs = null;
           providerTypeWebService = false;
           isAnnotationsOnClass = false;
    }

    /**
     * Either element may be null. When standardDD is null, no WebServicesXML reaches the metadata
     * builder.
     */
    public void init(Element owsxml, Element wsdd) {
        this.proprietaryDD = owsxml;
        this.standardDD = wsdd;
    }


    /**
     * True only when the string has a URI scheme. A value such as WEB-INF/wsdl/Echo.wsdl gives
     * false. A string that fails URI parsing also gives false, because the exception is swallowed,
     * so such a value is treated as relative.
     */
    protected static boolean isAbsoluteUrl(String urlLocation) {
       boolean isAbsolute = false;
       try {
            URI uri = new URI(urlLocation);
            isAbsolute = uri.isAbsolute();
            //if urlLocation is of the format /WEB-INF/wsdl/xxx.wsdl, uri.isAbsolute() should be false
       } catch (URISyntaxException e) {
       }
       return isAbsolute;
    }

    /**
     * Registers the schema extension serializers on top of the populated registry so that schema
     * extension elements in the WSDL are parsed, and turns verbose reader output off. With no
     * locator the URL is read directly; otherwise the locator resolves the document and its
     * relative imports.
     */
    protected static Definition readWSDL(String url, WSDLLocator locator)
    throws WSDLException {
        WSDLFactory wsdlFactory = WSDLFactory.newInstance(WSDLFactoryImpl.class.getName());
        ExtensionRegistry extensionRegistry =
            wsdlFactory.newPopulatedExtensionRegistry();
        SchemaExtension.registerSerializersAndTypes(extensionRegistry);
        WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
        wsdlReader.setExtensionRegistry(extensionRegistry);
        wsdlReader.setFeature("javax.wsdl.verbose", false);
        return (locator == null) ? wsdlReader.readWSDL(url) :
            wsdlReader.readWSDL(locator);
    }

    /**
     * Returns false for null, for an empty string and for a string of only whitespace.
     */
    public static boolean validString(String s) {
        return s != null && s.trim().length() != 0;
    }

    /**
     * Returns null when the implementation class has no annotation of its own, even if one of its
     * interfaces has one. Otherwise it picks the contract class and builds the artifacts. An
     * InstantiationException from building is rethrown as a ValidationException.
     */
    public WebServiceAnnotationParserResult parseAnnotatedClass (ClassInfo aClass,
                                             ClassLoader classLoader,
                                             Context jarContext,
                                             String servletName,
                                             WarModuleRuntime warConfig,
                                             AnnotationManager annotationMangager)
        throws ValidationException, WSDLException {
        reset();
        parseAnnotatedClass(aClass);
        ClassInfo endpointInterfaceClass = null;
        // An annotation found only on an interface still sets endpointInterface but leaves this
        // flag false, so such classes stop here with an info message.
        if (!isAnnotationsOnClass) {
            CommonMessages.infoImplMissingWebServiceAnnotation(aClass.getName());
            return null;
        }
        ClassInfo contractClass;
        // A blank endpointInterface attribute counts as absent, and the implementation class is
        // then its own contract.
        if (validString(endpointInterface)) {
            contractClass = AnnotationHelper.createClassInfo(endpointInterface, annotationMangager, classLoader);
            // The named interface must be loadable through the annotation manager or the class
            // loader; otherwise deployment of this class fails.
            if (contractClass == null) {
                throw new ValidationException("Could not load class " + endpointInterface);
            }
            endpointInterfaceClass = contractClass;
        } else {
            contractClass = aClass;
        }
        try {
            return generateDeploymentArtifacts(aClass, classLoader, contractClass, endpointInterfaceClass, jarContext, servletName, warConfig, annotationMangager);
        } catch (InstantiationException e) {
            throw new ValidationException(e);
        }
    }

    /**
     * Looks for the annotation on the class first. Only when it is absent does it scan the
     * implemented interfaces, taking the first annotated one and stopping there.
     */
    protected void parseAnnotatedClass(ClassInfo aClass) {
        webServiceAttribs = new WebServiceAttributes(aClass);
        if (!webServiceAttribs.isAnnotationPresent()) {
            // Interfaces are visited in the map's value order, so when several are annotated, that
            // order decides which one becomes the endpoint interface.
            Map<String, ClassInfo> interfaces = aClass.getInterfaces();
            Collection<ClassInfo> classInfos = interfaces.values();
            for (Iterator iterator = classInfos.iterator(); iterator.hasNext(); ) {
                ClassInfo intf = (ClassInfo) iterator.next();
                if (AnnotationHelper.getWebServiceAnnotation(intf) != null) {
                    this.endpointInterface = intf.getName();
                    webServiceAttribs = new WebServiceAttributes(intf);
                    break;
                }
            }
        } else {
            isAnnotationsOnClass = true;
            // The provider flag is read only in this branch, so for annotation-on-interface cases
            // it keeps the false value set by reset.
            endpointInterface = webServiceAttribs.getEndpointInterface();
            providerTypeWebService = webServiceAttribs.isProviderTypeImplementation();
        }

    }

    /**
     * Builds the default metadata from annotations and descriptors, resolves the WSDL source, and
     * then merges one or more metadata entries into the module descriptor. It returns the result
     * of the last entry merged.
     */
    private WebServiceAnnotationParserResult generateDeploymentArtifacts(ClassInfo aClass,
                                                 ClassLoader classLoader,
                                                 ClassInfo contractClass,
                                                 ClassInfo endpointInterfaceClass,
                                                 Context jarContext,
                                                 String servletName,
                                                 WarModuleRuntime warConfig,
                                                 AnnotationManager mgr)
        throws ValidationException, WSDLException, InstantiationException {

        // A null endpoint interface passes through getClassName as null, so the builder sees only
        // the implementation and contract class names.
        ServiceEndpointDeploymentMetadataBuilder builder = getEndpointDeploymentMetadataBuilder(getClassName(aClass), getClassName(contractClass), getClassName(endpointInterfaceClass), classLoader, servletName);
        ServiceEndpointDeploymentMetadata defaultDeploymentMetaData = builder.buildModel(mgr);
        String wsdlLocation = defaultDeploymentMetaData.getWsdlLocation();
        // Generation stays on unless a user WSDL was actually read. When processUserSuppliedWsdl
        // returns null because the WSDL could not be read, wsdlLocation keeps the annotation value
        // but a WSDL is still generated.
        boolean generateWSDL = true;
        List<ServiceEndpointDeploymentMetadata> deploymentMetadatas = null;

        if (wsdlLocation != null) {
            ProcessUserSuppliedWsdlResult result = processUserSuppliedWsdl(aClass.getName(), jarContext, classLoader, defaultDeploymentMetaData, wsdlLocation, builder, mgr);
            if (result != null) {
                generateWSDL = (result.getDefinition() == null) ? true : false;
                deploymentMetadatas = result.getDeploymentMetadatas();
            }
        } else {
            // For a WSDL service local part EchoService this gives WEB-INF/wsdl/EchoService.wsdl,
            // a module-relative path without a leading slash.
            wsdlLocation = "WEB-INF/wsdl/" + defaultDeploymentMetaData.getWsdlServiceName().getLocalPart() + ".wsdl";//the relative location for this generated wsdl
        }

        WebServicesDescriptorModeler wsm = new WebServicesDescriptorModeler(false);
        WebServicesDescriptor wsd = null;
        boolean firstParse = false;
        ContainerWebServicesDescriptor webServicesDescriptorAdapter = null;
        // Without a WAR runtime, a new descriptor is built for each call and no adapter is created
        // or registered.
        if (warConfig != null) {
            webServicesDescriptorAdapter = warConfig.getWebServicesDescriptor();
            // No adapter on the WAR yet means no earlier class of this module has been processed,
            // so the first merge must create and register one.
            if (webServicesDescriptorAdapter == null) {
                firstParse = true;
            } else {
                wsd = webServicesDescriptorAdapter.getInternal();
            }
        }

        // Holds only the default entry when there is no user WSDL, when it was unreadable, or when
        // the provider path was not taken.
        if (deploymentMetadatas == null) {
            deploymentMetadatas = new Vector<ServiceEndpointDeploymentMetadata>();
            deploymentMetadatas.add(defaultDeploymentMetaData);
        }
        WebServiceAnnotationParserResult result = null;
        // Each entry is merged into the same descriptor. After the first successful merge, the
        // descriptor is carried forward and firstParse is cleared, so the adapter is created at
        // most once per call.
        for (ServiceEndpointDeploymentMetadata deploymentMetadata : deploymentMetadatas) {
            result =  generateDeploymentArtifacts(wsd, wsm, deploymentMetadata, wsdlLocation, jarContext, generateWSDL, servletName,
                aClass, firstParse, warConfig, webServicesDescriptorAdapter, builder, classLoader);
            if (result != null) {
                wsd = result.getWebServicesDescriptor();
                firstParse = false;
            }
        }
        return result;
    }

    /**
     * Merges one metadata entry into the descriptor, keeps the container adapter pointing at it,
     * attaches a generated WSDL or marks the WSDL as user supplied, and validates the result.
     */
    private WebServiceAnnotationParserResult generateDeploymentArtifacts(WebServicesDescriptor wsd,
            WebServicesDescriptorModeler wsm,
            ServiceEndpointDeploymentMetadata deploymentMetaData,
            String wsdlLocation,
            Context jarContext,
            boolean generateWSDL,
            String servletName,
            ClassInfo aClass,
            boolean firstParse,
            WarModuleRuntime warConfig,
            ContainerWebServicesDescriptor webServicesDescriptorAdapter,
            ServiceEndpointDeploymentMetadataBuilder builder,
            ClassLoader classLoader) throws InstantiationException, WSDLException, ValidationException {
        // A fresh descriptor is built from both descriptor elements. An existing one is extended
        // in place, keeping its context root.
        if (wsd == null) {
            wsd = wsm.buildDescriptor(standardDD, proprietaryDD, deploymentMetaData, DescriptorElement.J2EEMODE.JAVAEE5, wsdlLocation, null, null, jarContext);
        } else {
            fixPortComponentName(deploymentMetaData, generateWSDL, wsd, servletName, aClass);
            wsm.buildDescriptor(wsd, deploymentMetaData, DescriptorElement.J2EEMODE.JAVAEE5, wsdlLocation, null, wsd.getContextRoot(), jarContext);
        }
        wsd.setJaxwsRuntime(true);

        // firstParse is only true when a WAR runtime exists without an adapter, so the new adapter
        // is stored on that runtime with its deployment context for later classes.
        if (firstParse) {
            DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
            webServicesDescriptorAdapter = deploymentAdapter.createContainerWebServicesDescriptor(warConfig);
            if (warConfig != null) {
                webServicesDescriptorAdapter.setDeploymentContext(
                    warConfig.getDeploymentContext());
                warConfig.setWebServicesDescriptor(webServicesDescriptorAdapter);
            }
        }

        // Updated on every pass so the adapter always refers to the latest descriptor object.
        if (webServicesDescriptorAdapter != null) {
            webServicesDescriptorAdapter.setInternal(wsd);
        }

        WebService ws = null;
        // When no WebService matches the servlet link, WSDL generation is skipped and ws stays
        // null, so neither branch below touches it.
        try {
            ws = getWebService(wsd, deploymentMetaData);
        } catch (ValidationException e) {
            generateWSDL = false;
        }
        if (generateWSDL) {
            // A DatabindingException fails deployment. Any other Throwable during generation is
            // only logged at INFO, and the endpoint continues without a generated WSDL object.
            try {
                generateWsdl(builder, ws, jarContext, classLoader, deploymentMetaData);
            } catch (DatabindingException de) {
                throw new ValidationException(de);
            } catch (Throwable e) {
                JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50148", new Object[]{aClass.getName(), e.getMessage()}), e);
            }
        } else if (ws != null) {
            // Reached when a user WSDL was read, or when generation was disabled above but a
            // WebService was still found.
            ws.setUserSuppliedWsdl(true);
        }

        if (wsd != null) {
            // now validate
            wsd.validate();
        }
        // Carries the descriptor forward so the caller's loop can merge the next metadata entry
        // into it.
        return new WebServiceAnnotationParserResult(wsd, deploymentMetaData, webServicesDescriptorAdapter);
    }

    private void fixPortComponentName(ServiceEndpointDeploymentMetadata deploymentMetaData, boolean generateWSDL, WebServicesDescriptor wsd, String servletName, ClassInfo aClass) {
    }

    /**
     * Null-safe so that an absent endpoint interface class becomes a null name.
     */
    protected String getClassName(ClassInfo info) {
        if (info == null) {
            return null;
        }
        return info.getName();
    }

    /**
     * Reads the annotated WSDL and aligns the metadata with it. Any read failure is logged and
     * yields null, so the caller generates a WSDL instead. The port type, service and port are
     * resolved in that order. A missing service or port falls back to the first one found, with a
     * warning, and when none exists a ValidationException is thrown. The mapping is changed in
     * place.
     */
    protected ProcessUserSuppliedWsdlResult processUserSuppliedWsdl(String aClass, Context jarContext, ClassLoader classLoader, ServiceEndpointDeploymentMetadata mapping, String wsdlLocation, ServiceEndpointDeploymentMetadataBuilder builder, AnnotationManager mgr) throws WSDLException, ValidationException {
        CommonMessages.finerWithWsdlSpecified(wsdlLocation);
        ContextWSDLLocator cpwl = null;
        List<ServiceEndpointDeploymentMetadata> deploymentMetadatas = new Vector<ServiceEndpointDeploymentMetadata>();
        // The list starts with the caller's default mapping; only the provider branch below
        // replaces its content.
        deploymentMetadatas.add(mapping);

        // don't create ContextWSDLLocator for absolute WSDL URL location
        if (!isAbsoluteUrl(wsdlLocation)) {
            // Relative locations are resolved against the jar context and class loader, so
            // relative imports inside the WSDL can be found as well.
            cpwl = new ContextWSDLLocator(wsdlLocation, jarContext, classLoader);
        }
        Definition def;
        try {
            def = readWSDL(wsdlLocation, cpwl);
        } catch (Exception e) {
            JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50150", new Object[]{wsdlLocation, e.getMessage()}));
            return null;
        }        
        
        // Only interface-based mappings are checked against the WSDL; other endpoint mapping kinds
        // skip this check.
        if (mapping.getEndpointMapping() instanceof ServiceEndpointInterfaceMapping) {
            WSDLMappingValidator wmv = new WSDLMappingValidator(def, (ServiceEndpointInterfaceMapping)mapping.getEndpointMapping());
            wmv.validate();
        }
        
        // With no port type from the annotations, it is taken from the binding of the matching
        // port in the named service, if both exist.
        QName qname = mapping.getWsdlPortType();
        if (qname == null) {
            Service service = def.getService(mapping.getWsdlServiceName());
            // For a provider endpoint whose named service is not in the WSDL, the default entry is
            // dropped and one entry is built for each port of each service. The method then
            // returns before the port type, service, port and JMS steps below.
            if (providerTypeWebService && service == null) {
                deploymentMetadatas.clear();
                Map services = def.getServices();
                if (services != null) {
                    Collection set = services.values();
                    if (set != null) {
                        Iterator iterator = set.iterator();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                Service nextService = (Service)iterator.next();
                                addService(deploymentMetadatas, nextService, builder, mgr, def);
                            }
                        }
                    }
                }
                return new ProcessUserSuppliedWsdlResult(def, deploymentMetadatas);
            }
            // Ports are looked up by the local part of the mapping's port QName, because WSDL port
            // names carry no namespace.
            Port port = (service == null) ? null : service.getPort(mapping.getPort().getName().getLocalPart());
            if (port != null) {
                qname = port.getBinding().getPortType().getQName();
                mapping.setWsdlPortType(qname);
                mapping.setWsdlBinding(port.getBinding().getQName());
            }
        }
        // A missing port type only produces a warning; deployment continues.
        PortType pt = def.getPortType(qname);
        if (pt == null) {
            CommonMessages.warningWsdlAnnotationMismatch(aClass, wsdlLocation, "PortType: " + qname);
        }

        qname = mapping.getWsdlServiceName();
        // When the named service is absent, the first key of the services map is used instead and
        // the mapping is renamed to it. For example, a mapping for EchoService against a WSDL
        // defining only OtherService becomes OtherService.
        Service svc = def.getService(qname);
        if (svc == null) {
            Map services = def.getServices();
            if (services != null) {
                Set set = services.keySet();
                if (set != null) {
                    Iterator iterator = set.iterator();
                    if (iterator != null) {
                        if (iterator.hasNext()) {
                            svc = (Service)services.get(iterator.next());
                            mapping.setWsdlServiceName(svc.getQName());
                            JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50128", new Object[]{qname, wsdlLocation, svc.getQName()}));
                        }
                    }
                }
            }
        }
        // Reached when the WSDL defines no services at all.
        if (svc == null) {
            throw new ValidationException(CommonMessages.getString("OWS-00502", new Object[]{aClass, wsdlLocation, "Service: " + qname}));
        }

        qname = mapping.getPort().getName();
        // The same fallback applies to ports: the first port of the chosen service is used, and
        // its name is given the service's namespace.
        Port port = svc.getPort(qname.getLocalPart());
        if (port == null) {
            Map ports = svc.getPorts();
            if (ports != null) {
                Collection collection = ports.values();
                if (collection != null) {
                    Iterator iterator = collection.iterator();
                    if (iterator != null) {
                        if (iterator.hasNext()) {
                            port = (Port)iterator.next();
                            mapping.getPort().setName(getPortQName(svc, port));
                            JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50152", new Object[]{qname, wsdlLocation, port.getName(), svc.getQName()}));
                        }
                    }
                }
            }
        }
        // Reached when the chosen service has no ports.
        if (port == null) {
            throw new ValidationException(CommonMessages.getString("OWS-00502", new Object[]{aClass, wsdlLocation, "Port: " + qname.getLocalPart() + " specified in service " + svc.getQName()}));
        }
        //For JMS, need do extra work to fix jms extensibility elements
        Binding b = port.getBinding();
        // The binding always comes from the port that was finally chosen, replacing any value set
        // earlier.
        mapping.setWsdlBinding(b.getQName());
        // Still unset when the service or port was found only by the fallback above; it is then
        // taken from the binding of the chosen port.
        if (mapping.getWsdlPortType() == null)
            mapping.setWsdlPortType(b.getPortType().getQName());
        // Collects the binding's elements in the SOAP over JMS namespace, so it can tell whether
        // the WSDL already describes the JMS transport.
        Collection<ExtensibilityElement> soapJmsExts =
            JmsWSDLUtils.getAllExtensibilityElementsByNameSpace(b.getExtensibilityElements(), "http://www.w3.org/2010/soapjms/");
        // If the annotations already supplied a JMS feature and the binding has no SOAP/JMS
        // elements, the binding in the definition is rewritten from that feature. Without a
        // feature, one is built from the elements found in the WSDL.
        if (mapping.getJMSTransportServiceFeature() != null) {
            if (soapJmsExts == null || soapJmsExts.size() == 0) {
                JmsWSDLUtils.resetWSDLBinding(def, b.getQName(), mapping.getJMSTransportServiceFeature());
            }
        } else {
            mapping.setJMSTransportServiceFeature(JmsJrfUtil.createJMSTransportServiceFeature(soapJmsExts));
        }

        return new ProcessUserSuppliedWsdlResult(def, deploymentMetadatas);
    }



    /**
     * Builds a fresh metadata entry from the builder for each port, so each one starts from the
     * same annotation defaults. It then overrides the service, port name and port type from the
     * WSDL and chooses the port component name from the descriptor when possible.
     */
    private void addService(List<ServiceEndpointDeploymentMetadata> deploymentMetadatas, Service service, ServiceEndpointDeploymentMetadataBuilder builder, AnnotationManager mgr, Definition def) throws ValidationException  {
        Map ports = service.getPorts();
        if (ports != null) {
            Collection collection = ports.values();
            if (collection != null) {
                Iterator iterator = collection.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Port port = (Port)iterator.next();
                        ServiceEndpointDeploymentMetadata deploymentMetadata = builder.buildModel(mgr);
                        deploymentMetadata.setWsdlServiceName(service.getQName());
                        deploymentMetadata.getPort().setName(getPortQName(service, port));
                        deploymentMetadata.setWsdlPortType(port.getBinding().getPortType().getQName());
                        //get this from deployment descriptors
                        QName portQName = getPortQName(service, port);
                        // A matching WebService in the descriptors supplies the port component
                        // name. More than one matching component is an error; none, or no
                        // WebService, falls back to a generated name.
                        WebService ws = builder.findWebService(service.getQName(), portQName);
                        if (ws != null) {
                            List<PortComponent> portComponents = ws.getPortComponents(service.getQName(), portQName);
                            if (portComponents.size() > 1) {
                                QNameUtils.codeThatMustBeRevisited();
                                throw new ValidationException("Mulitple port components found with service name " +
                                    service.getQName() + " and port name " + portQName);
                            }
                            if (portComponents.size() > 0) {
                                deploymentMetadata.setPortComponentName(portComponents.get(0).getName());
                            } else {
                                deploymentMetadata.setPortComponentName(getPortComponentName(service, port));
                            }
                        } else {
                            deploymentMetadata.setPortComponentName(getPortComponentName(service, port));
                        }
                        deploymentMetadatas.add(deploymentMetadata);
                        //especial treatment for JMS
                        if (deploymentMetadata.getJMSTransportServiceFeature() != null) {
                            Collection<ExtensibilityElement> soapJmsExts =
                                JmsWSDLUtils.getAllExtensibilityElementsByNameSpace(port.getBinding().getExtensibilityElements(), "http://www.w3.org/2010/soapjms/");
                            if (soapJmsExts == null || soapJmsExts.size() == 0) {
                                JmsWSDLUtils.resetWSDLBinding(def, port.getBinding().getQName(), deploymentMetadata.getJMSTransportServiceFeature());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The name is derived only from the service QName and the port's local name.
     */
    private String getPortComponentName(Service service, Port port) {
        QNameUtils.codeThatMustBeRevisitedPortComponentName();
        return EndpointMapping.generatePortComponentName(service.getQName(), port.getName());
    }

    /**
     * WSDL port names are plain names, so the QName borrows the service's namespace; for example,
     * port EchoPort in service {urn:x}EchoService gives {urn:x}EchoPort.
     */
    private QName getPortQName(Service service, Port port) {
        return getPortQName(service, port.getName());
    }

    private QName getPortQName(Service service, String port) {
        return new QName(service.getQName().getNamespaceURI(), port);

    }

    /**
     * Null-safe; a null class yields a null package.
     */
    protected String getClassPackage(ClassInfo cls) {
        if (cls == null) {
            return null;
        }
        return getPackageName(cls.getName());
    }

    /**
     * Takes everything before the last dot: a.b.C gives a.b, and a name with no dot gives an empty
     * string. The argument must not be null.
     */
    public static String getPackageName(String clsName) {
        int dot = clsName.lastIndexOf(".");
        if (dot != -1) {
            return clsName.substring(0, dot);
        }
        return "";
    }

    //This method must update the endpoint metadata model i.e. set the handler chains appropriately
    //based on the deployment descriptor / handlerchain annotation.
    protected void processHandlerChain(ServiceEndpointDeploymentMetadata mapping, Context jarContext, HandlerChain hc, String hcPath, ClassLoader cl) throws InstantiationException, IOException, SAXException {
        // Without the annotation, the port's handlers are left as they are.
        if (hc == null) {
            return;
        }
        // A path without a scheme is resolved under the package path, with a slash inserted if
        // needed. For example, handlers.xml with hcPath a/b gives a/b/handlers.xml, and /x/h.xml
        // gives a/b/x/h.xml. A path that fails URI parsing is used unchanged.
        String handlerChainPath = hc.file();
        try {
            URI uri = new URI(handlerChainPath);
            if (!uri.isAbsolute()) {
                if (!handlerChainPath.startsWith("/")) {
                    handlerChainPath = "/" + handlerChainPath;
                }
                handlerChainPath = hcPath + handlerChainPath;
            }
        } catch (URISyntaxException e) {
        }

        // The class loader is tried first, then the deployment adapter reading from the jar
        // context; if both fail, an InstantiationException is thrown.
        InputStream is = cl.getResourceAsStream(handlerChainPath);
        if (is == null) {
            DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
            byte[] bytes = deploymentAdapter.readFromContext(jarContext, handlerChainPath, false);
            if (bytes != null) {
                is = new ByteArrayInputStream(bytes);
            }
        
            if (is == null) {
                throw new InstantiationException("Unable to locate handler chain file using the path: " + handlerChainPath);
            }
        }
        
        // Handlers are selected for this mapping's service, port and protocol binding, and the
        // result replaces the port's handler array.
        List<Handler> handlers = HandlerBuilder.loadHandlerChain(is, mapping.getWsdlServiceName(), mapping.getPort().getName(), mapping.getProtocolBindingUri());
        mapping.getPort().setHandlers(handlers.toArray(new Handler[0]));
    }

    /**
     * The implementation class's annotation takes precedence. Only when it has none is the
     * endpoint interface consulted, and the base path then switches to the interface's package.
     * aClass must not be null.
     */
    protected void processHandlerChain(ClassInfo aClass, ClassInfo endpointInterfaceClass, ServiceEndpointDeploymentMetadata deploymentMetaData, Context jarContext, ClassLoader classLoader) throws InstantiationException, IOException, ValidationException {
        String classPackage = getClassPackage(aClass);
        // Package a.b becomes path a/b. The default package gives an empty base, so a relative
        // file name resolves to /handlers.xml.
        String hcPath = classPackage.replace(".", "/");

        HandlerChain hc = (HandlerChain)AnnotationHelper.getAnnotation(aClass, HandlerChain.class, classLoader);
        if (hc == null && endpointInterfaceClass != null) {
            hc = (HandlerChain)AnnotationHelper.getAnnotation(endpointInterfaceClass, HandlerChain.class, classLoader);
            hcPath = getClassPackage(endpointInterfaceClass).replace(".", "/");
        }
        try {
            processHandlerChain(deploymentMetaData, jarContext, hc, hcPath, classLoader);
        } catch (SAXException e) {
            throw new ValidationException("Failed parsing handler chain", e);
        }
    }

    /**
     * Collects the class names and the databinding mode into a ServiceEndpointConfig. A null
     * servlet name marks the endpoint as an EJB servant.
     */
    private ServiceEndpointDeploymentMetadataBuilder getEndpointDeploymentMetadataBuilder(String aClass, String contractClass, String endpointInterfaceClass, ClassLoader classLoader, String servletName) throws ValidationException {
        ServiceEndpointConfig info = new ServiceEndpointConfig();

        info.setEndpointBeanClass(aClass);
        info.setContractClass(contractClass);
        info.setEndpointInterfaceClass(endpointInterfaceClass);
        info.setEjbServant(servletName == null);
        info.setDatabindingMode(databindingMode);
        return getEndpointDeploymentMetadataBuilder(info, classLoader, servletName);
    }

    /**
     * Wraps the document that owns the standard descriptor element. That document must be an
     * XMLDocument; a failed cast or any construction error becomes a ValidationException. Without
     * a standard descriptor, the builder receives null.
     */
    protected ServiceEndpointDeploymentMetadataBuilder getEndpointDeploymentMetadataBuilder(
        ServiceEndpointConfig info, ClassLoader classLoader, String servletName) throws ValidationException {
        WebServicesXML wsxml = null;
        if (standardDD != null) {
            try {
                wsxml = new WebServicesXML((XMLDocument)standardDD.getOwnerDocument());
            } catch (Exception e) {
                throw new ValidationException(e);
            }
        }
        return new ServiceEndpointDeploymentMetadataBuilder(info, classLoader, servletName, wsxml);
    }


    /**
     * The WebService is found by the servlet link name in the metadata. A failed lookup is
     * reported as an exception, which the caller uses to skip WSDL generation.
     */
    private WebService getWebService(WebServicesDescriptor wsd, ServiceEndpointDeploymentMetadata deploymentMetaData) throws ValidationException {
        WebService ws;
        ws = wsd.findWebService(deploymentMetaData.getServletLinkName());
        if (ws == null) {
            throw new ValidationException("Unable to find WebService by servlet link " + deploymentMetaData.getServletLinkName() + " in the deployment descriptor");
        }
        return ws;
    }
    /**
     * Gets the generator context from the builder's modeler. For async endpoints, the context is
     * converted first. It then sets a schema locator over the jar context and class loader,
     * applies any external binding file, generates the WSDL, adds partner links, and finally
     * attaches the service WSDL to the WebService if there is one.
     */
    protected void generateWsdl(ServiceEndpointDeploymentMetadataBuilder builder, WebService ws, Context jarContext, ClassLoader classLoader, ServiceEndpointDeploymentMetadata deploymentMetaData) throws WSDLException, ValidationException, DatabindingException {
        WSDLGeneratorContext wsdlContext = builder.getWsdlModeler(deploymentMetaData).getWSDLGeneratorContext();
        if (deploymentMetaData.isAsyncResponse()) {
            AsyncServiceWsdlProcessor processor = new AsyncServiceWsdlProcessor();
            processor.convert(wsdlContext, deploymentMetaData.getAsyncService(), classLoader, false);
        }
        
        wsdlContext.setSchemaLocator(new ContextSchemaLocator(jarContext, classLoader));

        WSDLGenerator wsdlGenerator = new WSDLGenerator(wsdlContext);
        
        if (bindingFile != null) {
            try {
                // A binding file that cannot be opened is reported as a DatabindingException,
                // which the caller treats as fatal.
                wsdlGenerator.setExternalBindingFile(new FileInputStream(bindingFile));
            } catch (Exception e) {
                throw new DatabindingException(e.getMessage(), e);
            }
        }
        ServiceEndpointContract wsdlContract = wsdlGenerator.generate();
        addPartnerLinks(deploymentMetaData.isAsyncResponse(), wsdlContext, wsdlContract);
        if (ws != null) {
            ws.setWsdlObject(wsdlContract.getServiceWSDL());
        }
    }
    
    /**
     * For async responses, partner links come from the request and response pair. Otherwise each
     * SEI flagged for publishing adds its own partnerLinkType. The plnk prefix is declared only
     * once on the service WSDL.
     */
    public static void addPartnerLinks(boolean isAsyncResponse, WSDLGeneratorContext wsdlContext, ServiceEndpointContract wsdlContract) {
        if (isAsyncResponse) {
            addAsyncPartnerLinks(wsdlContext, wsdlContract);
        } else {
            List<ServiceEndpointInterfaceMapping> serviceEndpointInterfaces = wsdlContext.getServiceEndpointInterfaces();
            for (ServiceEndpointInterfaceMapping sei : serviceEndpointInterfaces) {
                if (sei.isPublishPartnerLink()) {
                    if (wsdlContract.getServiceWSDL().getNamespace("plnk") == null) {
                        wsdlContract.getServiceWSDL().addNamespace("plnk", "http://schemas.xmlsoap.org/ws/2003/05/partner-link/");
                    }
                    PartnerLinkType plt = getSEIPartnerLink(sei);
                    wsdlContract.getServiceWSDL().addExtensibilityElement(plt);                
                }
            }
        }
    }

    /**
     * Missing names default from the port type's local part: port type Echo gives link name Echo
     * and role EchoProvider.
     */
    private static PartnerLinkType getSEIPartnerLink(ServiceEndpointInterfaceMapping sei) {
        String partnerLinkName = sei.getPartnerLinkName();
        if (partnerLinkName == null) {
            partnerLinkName = sei.getWsdlPortType().getLocalPart();
        }
        String partnerLinkRoleName = sei.getPartnerLinkRoleName();
        if (partnerLinkRoleName == null) {
            partnerLinkRoleName = sei.getWsdlPortType().getLocalPart() + "Provider";
        }
        PartnerLinkType plt = new PartnerLinkType();
        plt.setName(partnerLinkName);
        plt.addRole(new Role(partnerLinkRoleName, sei.getWsdlPortType()));
        return plt;
    }

    /**
     * Requires exactly two interfaces, the request SEI first and the response SEI second. Any
     * other count logs a warning and adds nothing.
     */
    private static void addAsyncPartnerLinks(WSDLGeneratorContext wsdlContext, ServiceEndpointContract wsdlContract) {
        Definition serviceWSDL = wsdlContract.getServiceWSDL();
        List<ServiceEndpointInterfaceMapping> serviceEndpointInterfaces = wsdlContext.getServiceEndpointInterfaces();
        if (serviceEndpointInterfaces.size() != 2) {
            JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50154", new Object[]{serviceEndpointInterfaces.size()}));
            return;
        }
        ServiceEndpointInterfaceMapping sei = serviceEndpointInterfaces.get(0);
        ServiceEndpointInterfaceMapping response = serviceEndpointInterfaces.get(1);
        QName seiPortType = sei.getWsdlPortType();
        String seiPortTypeLocalPart = seiPortType.getLocalPart();

        // The link gets the provider role from the request SEI, and the callback role added below
        // points at the response port type.
        PartnerLinkType partnerLink = getSEIPartnerLink(sei);
        if (serviceWSDL.getNamespace("plnk") == null) {
            serviceWSDL.addNamespace("plnk", "http://schemas.xmlsoap.org/ws/2003/05/partner-link/");
        }
        Role callbackRole = new Role();
        String callbackRoleName = response.getAsyncService().getResponsePartnerLinkRole();
        if (callbackRoleName == null) {
            //If a portType name is defined has PortType1 the Role name is constructed by appending the string "Requestor" to 
            //The PortType name e.g. PortType1Requestor
            callbackRoleName = seiPortTypeLocalPart + "Requestor";
        }
        callbackRole.setName(callbackRoleName);
        callbackRole.setPortTypeName(response.getWsdlPortType());
        partnerLink.addRole(callbackRole);
        serviceWSDL.addExtensibilityElement(partnerLink);
    }

    /**
     * Pairs the parsed WSDL definition with the metadata entries to deploy; a non-null definition
     * tells the caller not to generate a WSDL.
     */
    protected class ProcessUserSuppliedWsdlResult {

        private Definition definition;
        private List<ServiceEndpointDeploymentMetadata> deploymentMetadatas;

        public ProcessUserSuppliedWsdlResult(Definition definition,
            List<ServiceEndpointDeploymentMetadata> deploymentMetadatas) {
            this.definition = definition;
            this.deploymentMetadatas = deploymentMetadatas;
        }

        public Definition getDefinition() {
            return definition;
        }

        public List<ServiceEndpointDeploymentMetadata> getDeploymentMetadatas() {
            return deploymentMetadatas;
        }
    }

    public String getDatabindingMode() {
        return databindingMode;
    }

    /**
     * Read when the next metadata builder is created, so it must be set before parseAnnotatedClass
     * to take effect.
     */
    public void setDatabindingMode(String databindingMode) {
        this.databindingMode = databindingMode;
    }

    public File getBindingFile() {
        return bindingFile;
    }

    /**
     * Opened during WSDL generation for each endpoint that gets a generated WSDL; null skips the
     * external binding step.
     */
    public void setBindingFile(File bindingFile) {
        this.bindingFile = bindingFile;
    }
}
