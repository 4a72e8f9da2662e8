/*
 * Turns an annotated EJB class into a JAX-RPC web services descriptor. After the superclass parse,
 * the bean is run through an EJBEndpointAnnotationProcessor on a one-port RMI model. Any user WSDL
 * is then applied, and the first SEI mapping becomes deployment metadata, with @HandlerChain
 * handlers added to its port. A context root, WSDL path and mapping-file path are chosen, and a
 * descriptor is either built and stored on the adapter or merged into the existing one. It returns
 * null for beans that are not web services or when the processor cannot be loaded, and throws
 * ValidationException or InstantiationException for an unmatched service or a missing handler
 * file.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.wsdl.WSDLException;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.mapping.ServiceEndpointDeploymentMetadata;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.common.metadata.BaseEndpointMetadataBuilder;
import oracle.j2ee.ws.common.metadata.annotation.EJBEndpointAnnotationProcessor;
import oracle.j2ee.ws.common.metadata.annotation.HandlerBuilder;
import oracle.j2ee.ws.common.processor.config.RmiModelInfo;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.tools.api.EjbPort;
import oracle.j2ee.ws.common.tools.api.Handler;
import oracle.j2ee.ws.common.tools.api.Port;
import oracle.j2ee.ws.common.tools.api.PortType;
import oracle.j2ee.ws.common.tools.api.SoapPort;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.deployment.DescriptorElement;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptorModeler;
import oracle.j2ee.ws.server.wsdl.ContextWSDLLocator;
import oracle.webservices.portability.EjbAdapter;

public class JaxRpcEJBWebServiceAnnotationParser extends BaseEJBAnnotationParser {

	public JaxRpcEJBWebServiceAnnotationParser() {
	}

	@Override
	public WebServicesDescriptor parseAnnotatedBean(
			String earName, ClassInfo aClass,
			ClassLoader tempClassLoader, ClassLoader moduleClassLoader,
			EjbAdapter config, Context jarContext, AnnotationManager annotationManager)
	throws ValidationException, WSDLException, IOException,
			InstantiationException, NamingException {
		// reset runs before each parse; ejbName, endpointInterface and isAnnotationsOnClass are
		// read only after the superclass parse.
		reset();
		// Falls back to the temporary loader when no module loader is given; the annotation
		// processor and superclass parse use whichever is chosen.
		moduleClassLoader = moduleClassLoader != null ? moduleClassLoader : tempClassLoader;
		
		super.parseAnnotatedBean(earName, aClass, tempClassLoader, moduleClassLoader, 
				config, jarContext, annotationManager);

		// A null ejbName means the superclass found no bean to expose, so no descriptor is made.
		if(ejbName == null) {
			return null;
		}
		
		// if endpointInterface wasn't set and there were no annotations on the class
		// it must be a bad webservice class or something other than WebService/WebServiceProvider
		if(endpointInterface == null && !isAnnotationsOnClass) {
			return null;				
		}
		
		EJBEndpointAnnotationProcessor eap;
		
		try {
			// The processor needs classes from the module loader; if one is missing, the bean is
			// skipped with a warning instead of failing the deployment.
			eap = new EJBEndpointAnnotationProcessor(null, null, moduleClassLoader);
		} catch (NoClassDefFoundError e) {
			// a class needed by the annotation processor is not reachable; skip this bean
			JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50135"));
			return null;
		}
		
		// Generic type modeling is turned on before process runs, so the processor models the bean
		// with it.
		RmiModelInfo rmiModelInfo = createRmiModelInfo(aClass.getName(), endpointInterface, ejbName);
		rmiModelInfo.setGenericTypeModelingEnabled(true);
		eap.process(rmiModelInfo);
		
		String userWsdlLocation = eap.getUserSpecifiedWsdl();
		// A user WSDL location marks the model as WSDL-specified and updates its port info from
		// that WSDL.
		if(validString(userWsdlLocation)) {
			updateWSDLInfo(jarContext, rmiModelInfo, userWsdlLocation);
		}

		// Only the first SEI mapping, index 0, is used; the model built here has a single port
		// type.
		ServiceEndpointInterfaceMapping seiMapping = rmiModelInfo.getJavaWsdlMappingMetadata()
		.getServiceEndpointInterfaceMapping(0);
		ServiceEndpointDeploymentMetadata mapping =
			new ServiceEndpointDeploymentMetadata(seiMapping);
		
		// Handler files are loaded through the temporary loader, not the module loader.
		processHandlers(mapping, eap.getHandlerChainPath(), tempClassLoader, aClass);
		
		// context root from the descriptor overrides the ear name
		String context = earName;
		WebServicesDescriptor wd = config.getWebserviceDescriptor();
		String currentContext = null;
			if (wd != null) {
			currentContext = wd.getContextRoot();
		}
		if (validString(currentContext)) {
			context = currentContext;
		}
		// rmiModelInfo override
		if (validString(rmiModelInfo.getDefaultContextRoot())) {
			context = rmiModelInfo.getDefaultContextRoot();
		}
		
		String wsdlFileUri = userWsdlLocation;
		String serviceName = mapping.getWsdlServiceName().getLocalPart();	
		// Without a user WSDL the path comes from the service name, so service Hello gives
		// META-INF/wsdl/Hello.wsdl and META-INF/Hello-java-wsdl-mapping.xml.
		if (!validString(wsdlFileUri)) {
			// set the final WSDL location if no user-defined wsdl (based on service name)
			wsdlFileUri = "META-INF/wsdl/" + serviceName + ".wsdl"; 
		}
		
		String mappingFileLocation = "META-INF/" + serviceName + 
			"-" + "java-wsdl-mapping.xml";
	
		WebServicesDescriptorModeler wsm = new WebServicesDescriptorModeler(true);
		// Without a descriptor, one is built from the standard and proprietary descriptors and
		// stored on the adapter; otherwise the existing one is updated in place.
		if (wd == null) {                 
			wd = wsm.buildDescriptor(standardDD, proprietaryDD, mapping, DescriptorElement.J2EEMODE.J2EE14,
					wsdlFileUri, mappingFileLocation, context, jarContext);
			config.setWebserviceDescriptor(wd);
		} else {
			wsm.buildDescriptor(wd, mapping, DescriptorElement.J2EEMODE.J2EE14, wsdlFileUri, mappingFileLocation, context, jarContext);
		}
		
		// The descriptor must hold a web service named after the EJB; if not, parsing fails with
		// ValidationException.
		WebService ws = wd.findWebService(ejbName);	
		if(ws == null)  
			throw new ValidationException("Unable to find matching webservice for ejb name " + ejbName); 

		QNameUtils.codeThatMustBeRevisitedPortComponentName();
		// The endpoint is found by the port name in the mapping metadata.
		WebServiceEndpoint wse = ws.getEndpointByPortName(mapping.getPort().getName());
		
		// Generates the SEI only when the mapping says the bean has none.
		if(mapping.isSeiNeedsGeneration()) {
			generateServiceEndpointInterface(aClass, config, mapping, wse, tempClassLoader);
		}
		
		// When both the WSDL and the mapping file are user-supplied, the RMI model is not attached
		// to the endpoint.
		if(ws.isUserSuppliedWsdl() && ws.isUserSuppliedMappingFile())
			return wd;
		
		// set the rmi model on the endpoint
		wse.setWebServiceModelingInfo(rmiModelInfo);
		
		return wd;
	}
	
	/**
	 * Resolves the handler chain file in order: an absolute URI as given; otherwise under the
	 * endpoint class's package; then, for a non-generated SEI, under the SEI's package. An
	 * unparsable URI is looked up as given. File handlers come before those already on the port.
	 */
	private void processHandlers(ServiceEndpointDeploymentMetadata mapping, String handlerChainPath, 
			ClassLoader cl, ClassInfo endpointClass) throws InstantiationException {		
		// With no @HandlerChain path, the port's handlers stay as they are.
		if(handlerChainPath == null || handlerChainPath.equals(""))
			return;
		String path = handlerChainPath;

		InputStream is;
		// if it is an absolute URI then just resolve the resource as is. Otherwise,
		// prefix it with the package path of the Endpoint class		
		try {
			URI uri = new URI(path);			
			if(uri.isAbsolute()) {
				// just leave it as is
				is = cl.getResourceAsStream(path);
			} else {
				// A relative path gets a leading slash, so "h.xml" becomes "/h.xml" before the
				// package prefix is added.
				if(!path.startsWith("/"))
					path = "/" + path;
				String lookupPath = getPackageName(endpointClass.getName()) + path;
				is = cl.getResourceAsStream(lookupPath);
				if(is == null) {
					// For SEI com.acme.HelloIF and "/h.xml", the fallback lookup is
					// com/acme/h.xml; this applies only when the SEI is not generated.
					if (!mapping.isSeiNeedsGeneration()) {
						String seiPath = mapping.getServiceEndpointInterface();
						int index = seiPath.lastIndexOf(".");
						// Without a dot the whole SEI name is kept, so HelloIF gives
						// HelloIF/h.xml.
						if (index != -1) {
							seiPath = seiPath.substring(0,index);
						}
						lookupPath = seiPath.replace(".", "/") + path;
						is = cl.getResourceAsStream(lookupPath);
					}				
				}
			}
		} catch (URISyntaxException e) { 
			// not a valid URI, resolve the path as is
			is = cl.getResourceAsStream(path);
		}

		// Every lookup returned null, so deployment of this bean fails.
		if(is == null)
			throw new InstantiationException("Unable to find the handler chain file.  If a relative path is" +
					" given for the file attribute then the handler chain file must be located relative to the class file" +
			" in which the @HandlerChain annotation is declared");
		
		List<Handler> handlers = new ArrayList<Handler>();
		
		try {			
			// A file that fails to parse, or names a handler class that cannot be loaded, fails
			// deployment of this bean, as a missing file does.
			handlers = HandlerBuilder.loadJAXRPCHandlerChain(is);			
		} catch(Exception e) {
			InstantiationException ie = new InstantiationException("Unable to load the handler chain file " + path + ": " + e.getMessage());
			ie.initCause(e);
			throw ie;
		} finally {
			// The stream is closed whether or not loading worked; a close failure is ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		Port port = mapping.getPort();		
		Handler[] hArray = port.getHandlers();

		// Handlers already on the port are appended after the file's handlers, and the combined
		// array replaces the port's handlers.
		if(hArray != null) {
			@SuppressWarnings("unchecked")
			List<Handler> configuredHandlers = Arrays.asList(hArray);
			handlers.addAll(configuredHandlers);
		}
		
		port.setHandlers(handlers.toArray(new Handler[0]));
	}
	
	/**
	 * Marks the WSDL location as user-specified. A relative location is resolved through a
	 * ContextWSDLLocator over the JAR context, while an absolute URL gets a null locator.
	 */
	private void updateWSDLInfo(Context jarContext, RmiModelInfo rmiModelInfo,
			String userWsdlLocation) throws ValidationException {
		
		rmiModelInfo.setWsdlLocationSpecified(true);
		
		CommonMessages.finerWithWsdlSpecified(userWsdlLocation);

		// ContextWSDLLocator is only used when the location is relative
		ContextWSDLLocator cpwl = null;
		if(!isAbsoluteUrl(userWsdlLocation))
			cpwl = new ContextWSDLLocator(userWsdlLocation, jarContext);
		BaseEndpointMetadataBuilder.updatePortInfo(userWsdlLocation,
				rmiModelInfo, cpwl);
	}
	
	/**
	 * Builds a model with one port type whose SOAP port is an EJB 3.0 port. The EJB name serves as
	 * JNDI name, URI and port name, and factoryType is set to ejb30.
	 */
	private RmiModelInfo createRmiModelInfo(String implClass, String intfName, String ejbName) {
		RmiModelInfo modelInfo = new RmiModelInfo();
		PortType pt = new PortType();
		pt.setImpl(implClass);
		pt.setSei(intfName);
		SoapPort sp = new SoapPort();
		Properties runtimeProperties = new Properties();
		runtimeProperties.setProperty("factoryType", "ejb30");
		runtimeProperties.setProperty("ejbJndiName", ejbName);
		sp.setProprietaryProperties(runtimeProperties);
		sp.setUri(ejbName);
		sp.setUriDefault(true);
		pt.setPort(new EjbPort(sp, ejbName, null, "3.0"));
		modelInfo.add(pt);
		return modelInfo;
	}
}
