/*
 * Builds the deployment metadata for one JAX-WS service endpoint from its configured classes and
 * their annotations. buildModel picks a modeler: a plain EndpointModeler when the contract class
 * carries @WebServiceProvider, otherwise a WSDLGenerationModeler. The modeler's result becomes the
 * endpoint mapping. The WSDL location then comes from a matching webservices.xml entry, with the
 * modeler as fallback, and an address sub-context URI is derived only for EJB endpoints. The
 * chosen modeler is kept in a field, so getEndpointModeler returns null until buildModel has run.
 */
package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import java.util.List;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceProvider;

import oracle.j2ee.ws.common.jaxws.EndpointModeler;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointConfig;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.WebServiceAttributes;
import oracle.j2ee.ws.common.jaxws.wsdl.WSDLGenerationModeler;
import oracle.j2ee.ws.common.mapping.ServiceEndpointDeploymentMetadata;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.webservices.annotations.Deployment;

public class ServiceEndpointDeploymentMetadataBuilder {

	private ServiceEndpointConfig seConfig;

	private ClassLoader classLoader;
	/**
	 * Assigned only by buildModel; determineWsdlLocation falls back to it, so it must be set
	 * before that call.
	 */
	private EndpointModeler endpointModeler;
	/**
	 * A null link name marks the endpoint as EJB-based; see isEjb.
	 */
	private String servletLinkName;
	/**
	 * May be null, in which case every descriptor lookup is skipped and modeler or annotation
	 * values are used instead.
	 */
	private WebServicesXML webservicesXML;

	public ServiceEndpointDeploymentMetadataBuilder(ServiceEndpointConfig seInfo, ClassLoader classLoader,
			String servletLinkName, WebServicesXML webservicesXML) {
		this.seConfig = seInfo;
		this.classLoader = classLoader;
		this.servletLinkName = servletLinkName;
		this.webservicesXML = webservicesXML;
	}

	/**
	 * Steps run in order: the endpoint mapping must be stored before the WSDL location is written
	 * onto it, and before the sub-context URI lookup, which may read the mapping's port type.
	 */
	public ServiceEndpointDeploymentMetadata buildModel(AnnotationManager mgr) throws ValidationException {
		ServiceEndpointDeploymentMetadata deploymentMetadata = new ServiceEndpointDeploymentMetadata();
		boolean providerType = false;

		WebServiceProvider wsProvider = (WebServiceProvider) AnnotationHelper.getAnnotation(
				AnnotationHelper.createClassInfo(seConfig.getContractClass(), mgr, classLoader),
				WebServiceProvider.class, classLoader);

		// Only the contract class is checked for @WebServiceProvider; the endpoint bean class is
		// not consulted here.
		providerType = (wsProvider != null);

		ClassInfo seiClassInfo = AnnotationHelper.createClassInfo(seConfig.getEndpointInterfaceClass(), mgr,
				classLoader);

		ClassInfo implClassInfo = AnnotationHelper.createClassInfo(seConfig.getEndpointBeanClass(), mgr, classLoader);

		ClassInfo contractClassInfo = AnnotationHelper.createClassInfo(seConfig.getContractClass(), mgr, classLoader);

		// Provider endpoints are modelled from the implementation class alone, while SEI-based
		// endpoints also need the interface, the contract class and the databinding mode.
		if (providerType) {
			this.endpointModeler = new EndpointModeler(implClassInfo, this.classLoader, mgr
					.parsePolicyAnnotationsForWsmAssembly());
		} else {
			this.endpointModeler = new WSDLGenerationModeler(seiClassInfo, implClassInfo, contractClassInfo,
					this.classLoader, seConfig.getDatabindingMode(), mgr.parsePolicyAnnotationsForWsmAssembly());
		}
		deploymentMetadata.setEndpointMapping(this.endpointModeler.buildModel());

		deploymentMetadata.setProviderTypeImplementation(providerType);

		deploymentMetadata.setServletLinkName(this.servletLinkName);

		deploymentMetadata.getEndpointMapping().setWsdlLocation(determineWsdlLocation(deploymentMetadata));

		deploymentMetadata.setEndpointAddressSubContextUri(determineEndpointAddressSubContextUri(deploymentMetadata,
				providerType, mgr));

		// Copied only when non-null, so a port component name already on the metadata is not
		// cleared.
		String pcn = deploymentMetadata.getEndpointMapping().getPortComponentName();
		if (pcn != null) {
			deploymentMetadata.setPortComponentName(pcn);
		}
		return deploymentMetadata;
	}

	private String determineWsdlLocation(ServiceEndpointDeploymentMetadata deploymentMetadata) {
		String wsdlLocation = null;

		if (this.webservicesXML != null) {
			QName wsdlServiceName = deploymentMetadata.getWsdlServiceName();
			QName wsdlPortName = deploymentMetadata.getPort().getName();
			WebService matchedWebService = findWebService(wsdlServiceName, wsdlPortName);
			if (matchedWebService != null) {
				wsdlLocation = matchedWebService.getWSDLFileURI();
			}
		}
		if (wsdlLocation == null) {
			wsdlLocation = this.endpointModeler.getWsdlLocation();
		}
		return wsdlLocation;
	}

	/**
	 * Returns the first descriptor entry matching the service and port names, or null when there
	 * is no descriptor or no match. If two entries match, the first is used and warning OWS-50136
	 * is logged with the port, the service and the chosen entry's name.
	 */
	public WebService findWebService(QName wsdlServiceName, QName wsdlPortName) {
		WebService matchedWebService = null;
		List<WebService> webServices;
		if (this.webservicesXML == null) {
			return null;
		}
		webServices = this.webservicesXML.findWebServices(wsdlServiceName, wsdlPortName);
		if (webServices.size() < 1) {
			return null;
		} else {
			matchedWebService = webServices.get(0);
			if (webServices.size() > 1) {
				JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50136", new Object[] { wsdlPortName,
						wsdlServiceName, matchedWebService.getName() }));
			}
			return matchedWebService;
		}
	}

	/**
	 * Endpoints without a servlet link are treated as EJB endpoints.
	 */
	private boolean isEjb() {
		return servletLinkName == null;
	}

	private String determineEndpointAddressSubContextUri(ServiceEndpointDeploymentMetadata deploymentMetadata,
			boolean providerType, AnnotationManager mgr) {
		if (!isEjb()) {
			return null;
		}
		ClassInfo classInfo;
		classInfo = AnnotationHelper.createClassInfo(seConfig.getEndpointBeanClass(), mgr, classLoader);
		String uri = null;
		
	    Deployment deployment = (Deployment) AnnotationHelper.getAnnotation(classInfo, Deployment.class, classLoader);
	    if (deployment == null) {
	    	classInfo = AnnotationHelper.createClassInfo(seConfig.getContractClass(), mgr, classLoader);
	    	if (classInfo != null) {
	    		deployment = (Deployment) AnnotationHelper.getAnnotation(classInfo, Deployment.class, classLoader);
	    	}
	    }
		
	    if (deployment != null) {
	    	uri = deployment.uriPath();
		}
	    if (uri == null || uri.length() == 0) {
		    // Fall back to the port type name, then to the WSDL service name.
			uri = getSimplePortTypeName(deploymentMetadata, mgr);
		    if (uri == null) {
				QName wsdlServiceName = deploymentMetadata.getWsdlServiceName();
				if (wsdlServiceName != null) {
					uri = wsdlServiceName.getLocalPart();
				}
			}
		}
		return uri;
	}

	private String determinePortComponentName(ServiceEndpointDeploymentMetadata deploymentMetadata,
			AnnotationManager mgr) {
		String servletLinkName = deploymentMetadata.getServletLinkName();

		if (this.webservicesXML != null && servletLinkName != null) {
			String portComponentNameByServletLink = this.webservicesXML
					.getPortComponentNameByServletLink(servletLinkName);

			if (portComponentNameByServletLink != null) {
				return portComponentNameByServletLink;
			}
		}

		QNameUtils.codeThatMustBeRevisitedPortComponentName();
		String pcn = getSimplePortCompName(mgr);
		if (pcn == null) {
			pcn = AnnotationHelper.getSimpleClassName(this.seConfig.getContractClass());
		}
		return pcn;
	}

	private WebServiceAttributes getWebServiceAttributes(AnnotationManager mgr, String effectiveWSClass) {
		ClassInfo classInfo;
		classInfo = AnnotationHelper.createClassInfo(effectiveWSClass, mgr, classLoader);
		javax.jws.WebService ws = (javax.jws.WebService) AnnotationHelper.getAnnotation(classInfo, javax.jws.WebService.class, classLoader);
		WebServiceProvider provider = (WebServiceProvider) AnnotationHelper.getAnnotation(classInfo, WebServiceProvider.class, classLoader);
		ServiceMode serviceMode = (ServiceMode) AnnotationHelper.getAnnotation(classInfo, ServiceMode.class, classLoader);
		return new WebServiceAttributes(ws,provider,serviceMode);
	}
	
	/**
	 * Takes the port type name from the contract class's annotations, then falls back to the local
	 * part of the mapping's WSDL port type. It therefore needs the endpoint mapping already set.
	 */
	private String getSimplePortTypeName(ServiceEndpointDeploymentMetadata deploymentMetadata, AnnotationManager mgr) {
		WebServiceAttributes wsa = getWebServiceAttributes(mgr, this.seConfig.getContractClass());
		String pcn = wsa.getPortTypeName(null);
		if (pcn == null) {
			QName wsdlPortType = deploymentMetadata.getEndpointMapping().getWsdlPortType();
			if (wsdlPortType != null)
				pcn = wsdlPortType.getLocalPart();
		}
		return pcn;
	}

	private String getSimplePortCompName(AnnotationManager mgr) {
		WebServiceAttributes wsa = getWebServiceAttributes(mgr, this.seConfig.getEndpointBeanClass());
		return wsa.getName();
	}

	/**
	 * Builds a new WSDLGenerationModeler from the configuration and copies the service name,
	 * binding, location, port type, port, async and JMS settings from the given metadata onto the
	 * mapping it built. It returns the modeler, not the mapping, and leaves the endpointModeler
	 * field unchanged.
	 */
	public WSDLGenerationModeler getWsdlModeler(ServiceEndpointDeploymentMetadata deploymentMetaData) throws ValidationException {
		WSDLGenerationModeler wsdlGenerationModeler = new WSDLGenerationModeler(new ServiceEndpointInfo(this.seConfig,
				this.classLoader), this.classLoader);
		ServiceEndpointInterfaceMapping serviceEndpointInterfaceMapping = wsdlGenerationModeler.buildModel();

		serviceEndpointInterfaceMapping.setWsdlServiceName(deploymentMetaData.getWsdlServiceName());
		serviceEndpointInterfaceMapping.setWsdlBinding(deploymentMetaData.getWsdlBinding());
		serviceEndpointInterfaceMapping.setWsdlLocation(deploymentMetaData.getWsdlLocation());
		serviceEndpointInterfaceMapping.setWsdlPortType(deploymentMetaData.getWsdlPortType());
		serviceEndpointInterfaceMapping.setPort(deploymentMetaData.getPort());
		serviceEndpointInterfaceMapping.setAsyncService(deploymentMetaData.getAsyncService());
		serviceEndpointInterfaceMapping
		.setJMSTransportServiceFeature(deploymentMetaData.getJMSTransportServiceFeature());

		return wsdlGenerationModeler;
	}

	/**
	 * Null until buildModel has been called.
	 */
	public EndpointModeler getEndpointModeler() {
		return this.endpointModeler;
	}

}
