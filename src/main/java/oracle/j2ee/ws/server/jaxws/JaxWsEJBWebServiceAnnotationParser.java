/*
 * Turns an annotated EJB class into a JAX-WS web services descriptor for deployment. Both public
 * overloads lead to one private method, which first calls reset() and then runs the base class
 * parse. That parse fills the inherited fields read here, such as ejbName, endpointInterface and
 * databindingMode. The method then picks the contract class and the context root.
 * generateDeploymentArtifacts builds the endpoint metadata, uses a user-supplied WSDL or names one
 * to generate, and creates or extends the descriptor. It ends by either generating the WSDL or
 * validating the descriptor.
 */
package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationInfo;
import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import java.io.IOException;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointConfig;
import oracle.j2ee.ws.common.mapping.ServiceEndpointDeploymentMetadata;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.BaseEJBAnnotationParser;
import oracle.j2ee.ws.server.deployment.DescriptorElement;
import oracle.j2ee.ws.server.deployment.ServiceEndpointDeploymentMetadataBuilder;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptorModeler;
import oracle.webservices.annotations.Deployment;
import oracle.webservices.portability.EjbAdapter;

public class JaxWsEJBWebServiceAnnotationParser extends BaseEJBAnnotationParser {

    /**
     * Used only when the annotations give no wsdlLocation. With this default and a service local
     * part of "Foo", the location becomes "META-INF/wsdl/Foo.wsdl".
     */
    private String wsdlLocationPrefix = "META-INF/wsdl/";



    /**
     * Overload for callers that already hold a descriptor. The EjbAdapter is null here, so the
     * given wsd is extended instead of being read from an adapter.
     */
    public WebServicesDescriptor parseAnnotatedBean(
            String earName,
            ClassInfo aClass,
            ClassLoader tempClassLoader,
            ClassLoader moduleClassLoader,
            WebServicesDescriptor wsd,
            Context jarContext,
            AnnotationManager annotationManager) throws ValidationException, WSDLException, IOException, InstantiationException, NamingException {
        return parseAnnotatedBean(earName, aClass, tempClassLoader, moduleClassLoader, null, wsd, jarContext, annotationManager);
    }
 
    /**
     * Overload for callers with an EJB package adapter. The descriptor is null here, so it is
     * taken from the adapter or built new.
     */
    @Override
    public WebServicesDescriptor parseAnnotatedBean(
            String earName,
            ClassInfo aClass,
            ClassLoader tempClassLoader,
            ClassLoader moduleClassLoader,
            EjbAdapter ejbPackage, 
            Context jarContext,
            AnnotationManager annotationManager) throws ValidationException, WSDLException, IOException, InstantiationException, NamingException {
        return parseAnnotatedBean(earName, aClass, tempClassLoader, moduleClassLoader, ejbPackage, null, jarContext, annotationManager);
    }
 
    /**
     * Returns null, and so skips the bean, when the base parse set no ejbName or when the class
     * itself carries no web service annotation. Throws ValidationException when a named
     * endpointInterface cannot be loaded.
     */
    private WebServicesDescriptor parseAnnotatedBean(
            String earName,
            ClassInfo aClass,
            ClassLoader tempClassLoader,
            ClassLoader moduleClassLoader,
            EjbAdapter ejbPackage, 
            WebServicesDescriptor wsd, 
            Context jarContext,
            AnnotationManager annotationManager) throws ValidationException, WSDLException, IOException, InstantiationException, NamingException {
        
        // Must come before the base parse, because the inherited fields checked below are instance
        // state that the parse fills again on each call.
        reset();

        ClassInfo contractClass = aClass;
        ClassInfo endpointInterfaceClass = null;

        super.parseAnnotatedBean(earName, aClass, tempClassLoader, moduleClassLoader, ejbPackage, jarContext, annotationManager);

        if (ejbName == null) {
            return null;
        }

        if (!isAnnotationsOnClass) {
            CommonMessages
                    .infoImplMissingWebServiceAnnotation(aClass.getName());
            return null;
        }

        // When an endpoint interface is named, the contract comes from that interface and not from
        // the bean class.
        if (validString(endpointInterface)) {

            endpointInterfaceClass = AnnotationHelper.createClassInfo(endpointInterface, annotationManager, tempClassLoader);
            
            aClass. getClassInfoManager().getClassInfo(endpointInterface);

            if (endpointInterfaceClass == null) {
                throw new ValidationException("Could not load endpointInterface "
                        + endpointInterface);
            }
            contractClass = endpointInterfaceClass;
        }

        String contextRoot = determineContextRoot(aClass, earName);

        return generateDeploymentArtifacts(aClass, tempClassLoader,contractClass, endpointInterfaceClass, 
                ejbPackage, wsd, contextRoot, jarContext, annotationManager);
    }

    /**
     * Takes contextPath from the Deployment annotation; a missing or blank value falls back to the
     * EAR name. For example, contextPath "  " trims to empty, becomes null, and then becomes
     * earName.
     */
    private String determineContextRoot(ClassInfo aClass, String earName) {
        String contextRoot = null;

        AnnotationInfo annotation = aClass.getAnnotation(Deployment.class.getName());
        if (annotation != null) {
            contextRoot = annotation.getStringProperty("contextPath");
        }
        if (contextRoot != null) {
            if (contextRoot.trim().length() == 0) {
                contextRoot = null;
            }
        }

        if (contextRoot == null) {
            contextRoot = earName;
        }
        return contextRoot;
    }

    private WebServicesDescriptor generateDeploymentArtifacts(
            ClassInfo aClass, 
            ClassLoader classLoader,
            ClassInfo contractClass,
            ClassInfo endpointInterfaceClass, 
            EjbAdapter config,
            WebServicesDescriptor wsd, 
            String context, Context jarContext, AnnotationManager annotationManager) throws ValidationException, WSDLException {
        
        // Describes the bean as an EJB servant. endpointInterfaceClass is null when no endpoint
        // interface was named.
        ServiceEndpointConfig seConfig = new ServiceEndpointConfig();
        seConfig.setContractClass(getClassName(contractClass));
        seConfig.setEjbServant(true);
        seConfig.setEndpointBeanClass(getClassName(aClass));
        seConfig.setEndpointInterfaceClass(getClassName(endpointInterfaceClass));
        seConfig.setDatabindingMode(databindingMode);        
        ServiceEndpointDeploymentMetadataBuilder builder = getEndpointDeploymentMetadataBuilder(seConfig,
                                                                    classLoader, null);
        ServiceEndpointDeploymentMetadata deploymentMetaData = builder.buildModel(annotationManager);
        processSEIGeneration (deploymentMetaData, seConfig);
        String wsdlLocation = deploymentMetaData.getWsdlLocation();

        boolean generateWSDL = true;
        Definition userSuppliedWsdlDef = null;

        // Generation is skipped only if processing the user WSDL returns a Definition. A null
        // result, or a result without a Definition, still leads to generating the WSDL.
        if (wsdlLocation != null) {
            WebServiceAnnotationParser.ProcessUserSuppliedWsdlResult result = processUserSuppliedWsdl(
                    seConfig.getEndpointBeanClass(), jarContext, classLoader,
                    deploymentMetaData, wsdlLocation, builder, annotationManager);
            if (result != null) {
                userSuppliedWsdlDef = result.getDefinition();
            }
            generateWSDL = (userSuppliedWsdlDef == null) ? true : false;
        }else {
            wsdlLocation = wsdlLocationPrefix + deploymentMetaData.getWsdlServiceName().getLocalPart() + ".wsdl";
        }
        
        // A failing handler chain does not stop deployment. It is logged as a warning, and the
        // stack trace is printed only when FINE logging is enabled.
        try {
            processHandlerChain(aClass,
                    endpointInterfaceClass, deploymentMetaData, jarContext, classLoader);
        } catch (Exception e) {
            JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages
                    .getString("OWS-50155", new Object[] { e.getMessage() }));
            if (CommonMessages.isLoggable(Level.FINE)) {
                e.printStackTrace();
            }
        }

        WebServicesDescriptorModeler wsm = new WebServicesDescriptorModeler(true);

        // When an adapter is given, its descriptor replaces the wsd argument, even if that
        // argument is non-null.
        if (config != null) {
            wsd = config.getWebserviceDescriptor();
        }

        // The new descriptor is stored back in the adapter, so a later call with the same adapter
        // gets it from getWebserviceDescriptor and adds to it.
        if (wsd == null) {
            wsd = wsm.buildDescriptor(standardDD, proprietaryDD,
                    deploymentMetaData, DescriptorElement.J2EEMODE.JAVAEE5, wsdlLocation,
                    null, context, jarContext);

            if (config != null) {
                config.setWebserviceDescriptor(wsd);
            }
            wsd.setJaxwsRuntime(true);
        } else {
            // Extends the existing descriptor in place and keeps that descriptor's own context
            // root; the computed context is not used on this path.
            wsm.buildDescriptor(wsd, deploymentMetaData,
                    DescriptorElement.J2EEMODE.JAVAEE5, wsdlLocation, null,
                    wsd.getContextRoot(), jarContext);
            wsd.setJaxwsRuntime(true);
        }

        // Throws ValidationException if the descriptor holds no web service for this ejbName, so
        // nothing after this runs.
        WebService ws = getWebService(wsd, deploymentMetaData);
        
        postProcess(ws, deploymentMetaData, config, aClass, classLoader);
        
        // A failed WSDL generation, even a Throwable, is logged at INFO together with the
        // exception, and the descriptor is still returned.
        if (generateWSDL) {
            try {
                // generate wsdl, if exception occurs, log and continue
                generateWsdl(builder, ws, jarContext, classLoader, deploymentMetaData);
            } catch (Throwable e) {
                JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString(
                        "OWS-50148", new Object[] { aClass.getName(), 
                                e.getMessage()}), e);
            }
        } else {
            // On the user-WSDL path, the web service is flagged as having a user-supplied WSDL and
            // the descriptor is validated instead of generating a WSDL.
            if (ws != null) {
                ws.setUserSuppliedWsdl(true);
            }
            // validate wsd
            if (wsd != null)
                wsd.validate();
        }
        return wsd;
    }

    /**
     * Matches the web service by the EJB link name taken from the inherited ejbName field.
     */
    protected WebService getWebService(WebServicesDescriptor wsd, ServiceEndpointDeploymentMetadata deploymentMetaData) throws ValidationException {
        WebService ws = wsd.findWebService(ejbName); 
        if (ws == null) {
            throw new ValidationException(
                "Unable to find WebService by ejb link name " + ejbName + " in the deployment descriptor");
        }
        return ws;
    
    }

    private void postProcess(WebService ws, ServiceEndpointDeploymentMetadata deploymentMetaData, 
            EjbAdapter config, ClassInfo aClass, ClassLoader classLoader) throws ValidationException {
        // Provider-style implementations get javax.xml.ws.Provider recorded as the EJB's endpoint
        // interface.
        if (deploymentMetaData.isProviderTypeImplementation()) {
            updateEJBEndpointInterface(config,
                "javax.xml.ws.Provider", ejbName);
        }
        // The generated interface is tied to the endpoint whose port name matches the metadata's
        // port.
        if (deploymentMetaData.isSeiNeedsGeneration()) {
            WebServiceEndpoint wse = ws.getEndpointByPortName(deploymentMetaData.getPort().getName());
            generateServiceEndpointInterface(aClass, config,
                deploymentMetaData, wse, classLoader);
        }
    }

    public String getWsdlLocationPrefix() {
        return wsdlLocationPrefix;
    }

    /**
     * Changes only the default location used for services whose annotations name no WSDL. Set it
     * before parsing.
     */
    public void setWsdlLocationPrefix(String wsdlLocationPrefix) {
        this.wsdlLocationPrefix = wsdlLocationPrefix;
    }

    
}
