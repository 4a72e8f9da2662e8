/*
 * Holds the per-endpoint model of a provider-based web service: its service, port, binding and
 * port-type names, where its WSDL comes from, its policy, its operations and its runtime switches.
 * Most switch getters resolve in the same order: the attached WebServiceEndpoint answers when it
 * has a features array, otherwise the ProviderConfig's ServiceInvocationInfo is asked for this
 * port's path info, otherwise a local field or fixed default applies. toFeatures packs these
 * resolved switches into WebServiceFeature objects, while updateConfiguration turns a policy set
 * into features and pushes them onto the endpoint, which those getters then consult first.
 * Operations are added from WSDL port-type and binding data and are later searched to map SOAP
 * messages back to operation models. Methods that call m_providerConfig without a null check
 * expect setProviderConfig to have run first.
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.api.CacheBinaryContentFeature;
import com.oracle.webservices.api.FastInfosetServiceFeature;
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
import com.oracle.webservices.api.jms.JMSTransportServiceFeature;
import com.sun.xml.ws.api.server.WSEndpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.MTOMFeature;

import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.j2ee.ws.common.mgmt.util.FabricUtilCommon;
import oracle.j2ee.ws.common.policy.PolicyReferences;
import oracle.j2ee.ws.common.schema.SchemaHelper;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.common.wsdl.WSDLHelper;
import oracle.j2ee.ws.common.wsm.EffectivePolicySetFeature;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.j2ee.ws.saaj.util.mime.StreamingAttachmentsConfig;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.WSBindingModelProvider;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModelHelper;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.ServiceInvocationInfo;
import oracle.webservices.WebServiceEndpointRuntimeData;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.provider.DynamicEndpointNameHelper;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.wsdl.extensions.PolicyExtensionSerializer;
import oracle.wsm.policy.wsdl.extensions.PolicyReferenceExtensionSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provider implementation of service/port model information.
 */
public class ProviderPort extends PropertiesContainer implements
		WebServiceEndpointModel {

	/**
	 * Used when no <code>operationQName</code> may be determined.
	 */
	public static final QName UNKNOWN_QNAME = new QName("http://unknown/",
			"unknown");

	/**
	 * meta-data about the Provider implementation.
	 */
	private ProviderDescription providerDescription;

	/**
	 * the WS-Policy descriptor
	 */
	private Element policy;

	/**
	 * the WS-Policy references
	 */
	private PolicyReferences policyReferences;

	/**
	 * exposed operations
	 */
	private List<ProviderOperation> operations = new ArrayList<ProviderOperation>();

	/**
	 * Only stored and handed back by setRuntimeData and getRuntimeData; nothing else here reads
	 * it.
	 */
	private WebServiceEndpointRuntimeData m_runtimeData; // delegate

	/**
	 * Source of per-path settings: WSDL lookups and ServiceInvocationInfo queries are keyed by
	 * m_pathInfo, and getDynamicServicePolicy also casts it to ProviderConfigImpl.
	 */
	private ProviderConfig m_providerConfig;

	/**
	 * the wsdl:binding qname of the endpoint.
	 */
	private QName m_binding;

	/**
	 * The JAX-WS "Port name".
	 */
	private QName wsdlPort;

	/**
	 * fully qualified name of the implementation class.
	 */
	private String implementationClass;

	/**
	 * path info identifying this endpoint.
	 */
	private String m_pathInfo;

	/** the encoding style **/
	private String m_style = "document";

	/** the qname of the web service **/
	private QName m_webServiceName;

	/**
	 * portable name for the Provider components to which the endpoint
	 * corresponds.
	 */
	private String providerName;

	/**
	 * servlet that corresponds to the Provider.
	 */
	private String servletLink;

	/**
	 * endpoint WSDL - this can change as in-memory WSDL changes.
	 */
	private URL wsdl;

	/** enable test page? */
	private boolean exposeTestPage = true;
	/**
	 * Logging level to use, null unless specified.
	 * 
	 * The logging levels are the ones defined in java.util.logging.Level.
	 */
	private Level loggingLevel = null;

	/**
	 * ejb that corresponds to the Provider.
	 */
	private String ejbLink;

	/**
	 * indicates whether or not the Provider is implemented by an EJB component
	 * or a class.
	 */
	private boolean implementedByEJB;

	/**
	 * the topology node path of the endpoint.
	 */
	private String topologyNodePath;

	/**
	 * the exposed WSDL definition, if set.
	 */
	private Definition exposedDefinition;

	/**
	 * expose WSDL?
	 */
	private boolean exposeWSDL = true;

	/**
	 * Max request size, -1 unless specified.
	 */
	private long maxRequestSize = -1;

	/**
	 * Created in the constructor and replaced by refreshWsBindingModel; getWsBindingModel(null),
	 * hasPolicyReference and getDynamicServicePolicy read whichever instance is current.
	 */
	private WSBindingModelProvider m_bindingModelProvider = null;

	/**
	 * Temporary storage for generated WSDL Definition.
	 */
	private Definition generatedWSDL;

	/**
	 * When set, isJaxwsEndpoint returns true, and when it also has a features array, most switch
	 * getters take its answer before looking at the provider configuration.
	 */
	private WebServiceEndpoint webServiceEndpoint;

	/**
	 * Starts as UNSPECIFIED and setEnvelopingStyle maps null to UNSPECIFIED; isRestSupported reads
	 * it only when neither the endpoint nor the invocation info decided.
	 */
	private MessageEnvelopingStyle envelopingStyle = MessageEnvelopingStyle.UNSPECIFIED;

	/**
	 * Only stored and returned; no logic in this class uses the mappings.
	 */
	private PortURLPatternMappings contextPortMappings = null;

	/**
	 * Set only together with the required flag, through setJAXWSAddressingSupport.
	 */
	private boolean isJAXWSAddressingEnabled = false;

	private boolean isJAXWSAddressingRequired = false;
	
	/**
	 * Kept apart from webServiceEndpoint; none of the switch getters look at it.
	 */
	private WSEndpoint wsendpoint = null;
	
	/**
	 * Starts true and changes only through set11gMode.
	 */
	private boolean isWsm11gMode = true;
	
    /**
     * Only stored and returned.
     */
    private String versionID = null;

	/**
	 * Only stored and returned by the port-type accessors.
	 */
	private QName m_portTypeName = null;
	
	/**
	 * Fills the inherited properties table so toString's properties.size() call has an object to
	 * query, then builds the binding-model provider around this port while the other fields still
	 * hold their defaults.
	 */
	public ProviderPort() {
		super();
		properties = new Properties();
		m_bindingModelProvider = new WSBindingModelProvider(this);
	}

	/**
	 * Chains to the no-argument constructor so the properties table and binding-model provider
	 * exist before the service name is recorded.
	 */
	public ProviderPort(QName webServiceName) {
		this();
		this.m_webServiceName = webServiceName;
	}

	public void setBinding(QName binding) {
		this.m_binding = binding;
	}
	
	public void setPortTypeName(QName portTypeName ) {
		this.m_portTypeName = portTypeName;
	}

	public String getPathInfo() {
		return m_pathInfo;
	}

	public void setPathInfo(String pathInfo) {
		m_pathInfo = pathInfo;
	}

	/**
	 * The platform's provider adapter derives the name from the current provider configuration,
	 * which is null if setProviderConfig has not run.
	 */
	public String getApplicationName() {
		PlatformAdapterManager pam = PlatformAdapterManager.getInstance();
		ProviderPlatformAdapter ppa = pam.getProviderAdapter();
		return ppa.getApplicationName(m_providerConfig);
	}

	/**
	 * gets the description of this provider.
	 * 
	 * @return the meta-data for this provider.
	 */
	public ProviderDescription getProviderDescription() {
		return providerDescription;
	}

	/**
	 * sets the provider description for this provider.
	 * 
	 * @param providerDescription
	 *            the meta-data for this provider.
	 */
	public void setProviderDescription(ProviderDescription providerDescription) {
		this.providerDescription = providerDescription;
	}

	/**
	 * gets the fully qualified class name of the provider implementation.
	 * 
	 * @return the fully qualified class name
	 */
	public String getImplementationClassName() {
		return implementationClass;
	}

	/**
	 * sets the fully qualified class name of the provider implementation.
	 * 
	 * @param implClass
	 *            the fully qualified class name.
	 */
	public void setImplementationClassName(String implClass) {
		implementationClass = implClass;
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Same value as the provider name; getEndpointAddressSubContextUri falls back to it when no
	 * path info is set.
	 */
	public String getEndpointName() {
		return getProviderName();
	}

	/**
	 * Order: endpoint with features, then invocation info for this path, then the enveloping
	 * style's REST flag. With no endpoint and no configuration, an enveloping style whose isREST
	 * is true still makes the port REST-capable.
	 */
	public boolean isRestSupported() {
		if (hasFeatures()) {
			return webServiceEndpoint.isRestSupported();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.isRestSupported(getPathInfo());
			}
		}
		return this.envelopingStyle != null ? this.envelopingStyle.isREST()
				: false;
	}

	/**
	 * Counts a features array of any length, including an empty one, as having features.
	 */
	private boolean hasFeatures() {
		return (this.webServiceEndpoint != null && this.webServiceEndpoint
				.getFeatures() != null);
	}

	/**
	 * The second look at the endpoint is reached only when the endpoint exists without a features
	 * array and either there is no configuration or it has no invocation info; with no endpoint
	 * either, the answer is false.
	 */
	public boolean isMtomSupported() {
		if (hasFeatures()) {
			return webServiceEndpoint.isMtomSupported();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.isMtomSupported(getPathInfo());
			}
		}
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.isMtomSupported();
		}
		return false;
	}

	public boolean isJAXWSAddressingEnabled() {
		return isJAXWSAddressingEnabled;
	}

	public boolean isJAXWSAddressingRequired() {
		return isJAXWSAddressingRequired;
	}

	public void setJAXWSAddressingSupport(boolean enabled, boolean required) {
		this.isJAXWSAddressingEnabled = enabled;
		this.isJAXWSAddressingRequired = required;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getServletLink() {
		return servletLink;
	}

	public void setServletLink(String servletLink) {
		this.servletLink = servletLink;
	}

	/**
	 * obtains the wsdl:service qname mapped to the Provider. If the provider
	 * description has none, the provider configuration is asked.
	 * 
	 * @return the wsdl:service qname to which the Provider is mapped to, or
	 *         null if none is associated with this provider.
	 */
	public QName getWsdlService() {
		// Expects providerDescription to be set; the provider configuration is asked only when the
		// description names no service.
		QName serviceName = providerDescription.getService();
		if (serviceName == null && m_providerConfig != null) {
			serviceName = m_providerConfig.getWSDLService();
		}
		return serviceName;
	}

	public QName getPortName() {
		return this.wsdlPort;
	}

	/**
	 * sets the wsdl:port qname to which the Provider is mapped to.
	 * 
	 * @param wsdlPort
	 *            the wsdl:port qname to which the Provider is mapped to. Can be
	 *            <code>null</code>.
	 */
	public void setWsdlPort(QName wsdlPort) {
		this.wsdlPort = wsdlPort;
	}

	public boolean isJsr109Compliant() {
		return true;
	}

	/**
	 * returns the QName of the WebService to which the provider belongs to.
	 */
	public QName getWebServiceQName() {
		return this.m_webServiceName;
	}

	/**
	 * returns the WebService name to which the provider belongs to.
	 */
	public String getWebServiceName() {
		if (m_webServiceName == null) {
			return null;
		}
		return m_webServiceName.toString();
	}

	public void setImplementedByEjbComponent(boolean isEJB) {
		implementedByEJB = isEJB;
	}

	public boolean implementedByEjbComponent() {
		return implementedByEJB;
	}

	public Element getDescriptorElement() {
		return policy;
	}

	public boolean hasFinalWsdl() {
		// True when either an in-memory definition or a WSDL URL is configured for this port's
		// path.
		return (m_providerConfig.getWSDL(m_pathInfo) != null || m_providerConfig
				.getWSDLURL(m_pathInfo) != null);
	}

	/**
	 * A configured URL wins over an in-memory definition: its getFile() part is used, otherwise
	 * the definition's document base URI; null when neither is configured.
	 */
	public File getWsdlFileAsFile() {
		String fileName = null;
		if (m_providerConfig.getWSDLURL(m_pathInfo) != null) {
			fileName = m_providerConfig.getWSDLURL(m_pathInfo).getFile();
		} else {
			if (m_providerConfig.getWSDL(m_pathInfo) != null) {
				fileName = m_providerConfig.getWSDL(m_pathInfo)
						.getDocumentBaseURI();
			}
		}

		return (fileName != null) ? new File(fileName) : null;
	}

	/*
	 * Will assume that a finalized WSDL has been supplied at configuration
	 * time.
	 */
	public InputStream getWsdlAsStream() throws IOException {
		// Prefers the in-memory definition, serialized to bytes, over the file, which is the
		// reverse of getWsdlFileAsFile's preference; a missing file yields null rather than an
		// exception.
		InputStream is = null;
		if (m_providerConfig.getWSDL(m_pathInfo) != null) {
			is = getStreamFromDefinition(m_providerConfig.getWSDL(m_pathInfo));
		} else {
			try {
				is = new FileInputStream(getWsdlFileAsFile());
			} catch (FileNotFoundException e) {
				is = null;
			}
		}
		return is;
	}

	/**
	 * Writes the whole definition into memory and returns a stream over those bytes, so the caller
	 * never holds a writer; a WSDLException is rethrown wrapped in ProviderException.
	 */
	private InputStream getStreamFromDefinition(Definition def) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The factory is chosen by implementation class name, so that class must be loadable
			// at run time.
			WSDLFactory factory = WSDLFactory
					.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");
			WSDLWriter writer = factory.newWSDLWriter();
			writer.writeWSDL(def, out);
		} catch (WSDLException e) {
			throw new ProviderException(e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	public String getImplementorType() {
		return "java-class";
	}

	/**
	 * Returns the path/context for this endpoint. Should start with a leading
	 * slash.
	 * 
	 * @return the endpoint address subcontext uri.
	 */
	public String getEndpointAddressSubContextUri() {
		// Examples: path info "echo" gives "/echo", "/echo" is returned unchanged, and with no
		// path info a provider named "Echo" gives "/Echo".
		if (m_pathInfo != null) {
			return m_pathInfo.startsWith("/") ? m_pathInfo : "/" + m_pathInfo;
		} else {
			return "/" + getEndpointName();
		}
	}

	/**
	 * Gets the encoding style.
	 * 
	 * @return the encoding style
	 */
	public String getStyle() {
		return m_style;
	}

	/**
	 * sets the encoding style for this endpoint.
	 * 
	 * @param style
	 *            the style.
	 */
	public void setStyle(String style) {
		m_style = style;
	}

	public WebServiceEndpointRuntimeData getRuntimeData() {
		return m_runtimeData;
	}

	/**
	 * Same resolution order as isMtomSupported, but when nothing is configured at all the default
	 * is true.
	 */
	public boolean isMexEnabled() {
		if (hasFeatures()) {
			return this.webServiceEndpoint.isMexEnabled();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.isMexEnabled(getPathInfo());
			}
		}
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.isMexEnabled();
		} else {
			return true;
		}
	}

	/**
	 * Only the endpoint can turn this on; without one it is false.
	 */
	public boolean isMtomEncodeFault() {
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.isMtomEncodeFault();
		}

		return false;
	}

	public void setRuntimeData(WebServiceEndpointRuntimeData runtimeData) {
		m_runtimeData = runtimeData;
	}

	/**
	 * Unlike getWsdlService, this skips the provider description and reads the configuration
	 * directly, so the configuration must be set.
	 */
	public QName getServiceName() {
		return m_providerConfig.getWSDLService();
	}

	public QName getBindingName() {
		return m_binding;
	}

	public void setDescriptorElement(Element plcy) {
		this.policy = plcy;
	}

	public void setExposeTestPage(boolean exposeTP) {
		exposeTestPage = exposeTP;
	}

	/**
	 * Endpoint features win, then the invocation info for this path, then the local flag, which
	 * starts true.
	 */
	public boolean isJExposeTestPage() {
		if (hasFeatures()) {
			return webServiceEndpoint.getExposeTestPage();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.isTestpageEnabled(getPathInfo());
			}
		}
		return this.exposeTestPage;
	}

	public void setExposeWSDL(boolean exposeWSDL) {
		this.exposeWSDL = exposeWSDL;
	}

	/**
	 * A JMS transport feature on the endpoint decides first, through its HTTP WSDL access flag,
	 * even before the general features check; the local flag, default true, is the last fallback.
	 */
	public boolean isExposeWSDL() {
		if (this.webServiceEndpoint != null) {
			JMSTransportServiceFeature feature = this.webServiceEndpoint
					.getJMSTransportServiceFeature();
			if (feature != null) {
				return feature.isEnableHttpWsdlAccess();
			}
		}
		if (hasFeatures()) {
			return webServiceEndpoint.getExposeWsdl();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				// Check the flag in service info
				return siinfo.isWsdlEnabled(getPathInfo());
			}
		}
		return exposeWSDL;
	}

	/**
	 * Any attached endpoint answers here, whether or not it has features; otherwise the invocation
	 * info for this path, else the local value, -1 unless set.
	 */
	public long getMaxRequestSize() {
		if (this.isJaxwsEndpoint()) {
			return this.webServiceEndpoint.getMaxRequestSize();
		}
		if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.getMaxRequestSize(getPathInfo());
			}
		}
		return maxRequestSize;
	}

	public void setMaxRequestSize(long maxRequestSize) {
		this.maxRequestSize = maxRequestSize;
	}

	public void setWSDL(URL wsdlUrl) {
		this.wsdl = wsdlUrl;
	}

	public URL getWSDL() throws MalformedURLException {
		return wsdl;
	}

	/**
	 * Builds a multi-line debug dump of the port's names followed by every inherited property as
	 * name : value.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n[debug]-------------");
		sb.append("\n[debug] ProviderPort:");
		sb.append("\n[debug]  wsdlPort            : " + wsdlPort);
		sb.append("\n[debug]  implementationClass : " + implementationClass);
		sb.append("\n[debug]  providerName        : " + providerName);
		sb.append("\n[debug]  servletLink         : " + servletLink);

		if (properties.size() != 0) {
			sb.append("\n[debug]  Properties:");
			Iterator itr = getPropertyNames();
			while (itr.hasNext()) {
				String apName = (String) itr.next();
				sb.append("\n[debug] ");
				sb.append("    " + apName + " : " + getProperty(apName));
			}
		}
		sb.append("\n[debug]-------------");
		return sb.toString();
	}

	/**
	 * Returns the live internal list, so changes made by the caller affect later
	 * message-to-operation lookups.
	 */
	public Collection getOperations() {
		return this.operations;
	}

	/**
	 * Builds an operation without storing it; the public four-argument addOperation adds it to the
	 * list. The operation QName carries only the local name, the output name is null for a one-way
	 * operation, and the element name is taken from the first input part.
	 */
	private ProviderOperation addOperation(String namespaceURI, Operation op,
			String soapAction, String style)
	{
		Message inputMessage = op.getInput().getMessage();
		String inputMessagePartElementName = null;

		// A null order list asks for all parts in their declared order, so index 0 is the first
		// part of the input message.
		List parts = inputMessage.getOrderedParts(null);
		if (parts.size() > 0) {
			// get the element name of the input message's first part
			Part part = (Part) parts.get(0);
			if (part != null) {
				// A part declared by type rather than element has no element name, leaving the
				// recorded name null.
				QName qname = part.getElementName();
				if (qname != null) {
					inputMessagePartElementName = qname.getLocalPart();
				}
			}
		}

		ProviderOperation providerOp = new ProviderOperation(this, new QName(
				op.getName()), op.getInput().getName(), op
				.getOutput() != null ? op.getOutput().getName() : null,
				null, soapAction, style, inputMessagePartElementName);

		return providerOp;
	}

	/**
	 * adds an operation exposed by the Provider.
	 * 
	 * @param name
	 *            the operation qname.
	 */
	public void addOperation(QName name) {
		// Records an operation known only by name, with no message names or SOAP action.
		operations.add(new ProviderOperation(this, name, null, null, null));
	}

	public void setWebServiceName(QName webServiceName) {
		m_webServiceName = webServiceName;
	}

	public void setProviderConfig(ProviderConfig providerConfig) {
		m_providerConfig = providerConfig;
	}

	/**
	 * The invocation info returns a level name as text; null or "NULL" in any case counts as
	 * unset, while names such as "FINE" or numbers such as "800" (INFO) go through Level.parse,
	 * which throws IllegalArgumentException for text it does not recognize. An unset value falls
	 * through to the endpoint, then to the local level.
	 */
	public Level getLoggingLevel() {
		if (hasFeatures()) {
			return webServiceEndpoint.getLoggingLevel();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				String _level = siinfo.getLoggingLevel(getPathInfo());
				if (_level != null && !_level.equalsIgnoreCase("NULL")) {
					return Level.parse(_level);
				}
			}
		}
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getLoggingLevel();
		}
		return loggingLevel;
	}

	public void setLoggingLevel(Level level) {
		this.loggingLevel = level;
	}

	/**
	 * A definition set through setWSDLDefintion overrides the one the configuration holds for this
	 * path.
	 */
	public Definition getWSDLDefinition() {
		Definition def = exposedDefinition;
		if (def == null) {
			def = m_providerConfig.getWSDL(m_pathInfo);
		}
		return def;
	}

	public void setWSDLDefintion(Definition def) {
		exposedDefinition = def;
	}

	public boolean hasPolicyReference() {
		return hasPolicyReference(null);
	}

	/**
	 * With a path, only the presence of a dynamic-service policy model counts. Without one, the
	 * port's binding-model element is searched for WS-Policy 2004/09 PolicyReference elements at
	 * any depth.
	 */
	public boolean hasPolicyReference(String pathInfo) {
		if (pathInfo != null) {
			return (getDynamicServicePolicy(pathInfo) != null);
		}
		if (m_bindingModelProvider != null) {
			PolicySubject model = m_bindingModelProvider.getWsBindingModel();
			if (model != null) {
				Element modelElement = model.getElement(null);
				if (modelElement != null) {
					NodeList nl = modelElement.getElementsByTagNameNS(
							"http://schemas.xmlsoap.org/ws/2004/09/policy",
							"PolicyReference");
					if (nl != null && nl.getLength() > 0) {
						return true;
					}
				}
			}
		} else if (policy != null) {
			NodeList nl = policy.getElementsByTagName("policy-reference");
			if (nl != null && nl.getLength() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Computed once and cached in topologyNodePath, but a "topology.node.path" configuration
	 * property is returned directly without caching, so it is read again on every call. Otherwise
	 * a name helper comes from the configuration's dynamic-endpoint lookup by port local name, or
	 * is built here, and the management adapter turns it into the noun name.
	 */
	public String getTopologyNodePath() {
		if ((topologyNodePath == null) && (m_providerConfig != null)) {
			DynamicEndpointNameHelper helper = null;
			Properties props = null;
			ServiceInvocationInfo sinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (sinfo != null) {
				props = sinfo.getConfigurationProperties(getPathInfo());
			}
			if (props != null) {
				String topNodePath = (String) props
						.get("topology.node.path");
				if (topNodePath != null) {
					return topNodePath;
				}
			}
			if (getPortName() != null) {
				helper = m_providerConfig.getDynamicEndpointNameHelper(
						getPathInfo(), getPortName().getLocalPart());
			}
			// The service name falls back through configuration service, web service QName,
			// description service, then description name. QName.valueOf turns "{urn:x}Svc" into
			// namespace urn:x with local part Svc, and plain "Svc" into a name with no namespace.
			if (helper == null) {
				QName serviceName = getServiceName();
				if (serviceName == null) {
					serviceName = getWebServiceQName();
				}
				if (serviceName == null) {
					if (providerDescription.getService() != null) {
						serviceName = providerDescription.getService();
					} else {
						serviceName = QName.valueOf(providerDescription
								.getDescriptionName());
					}
				}
				String portName = (getPortName() != null) ? getPortName()
						.getLocalPart() : null;
				// A blank port local name counts as missing; for example "  " is replaced by the
				// provider name.
				if (portName == null || portName.trim().length() == 0) {
					portName = getProviderName();
				}

				// Explicit configuration properties override what the platform adapter would
				// derive for the application and module names.
				String appName = m_providerConfig
						.getProperty("ws.provider.app.name");
				if (appName == null) {
					PlatformAdapterManager pam = PlatformAdapterManager
							.getInstance();

					ProviderPlatformAdapter ppa = pam.getProviderAdapter();

					appName = ppa.getApplicationName(m_providerConfig);
				}
				String modName = m_providerConfig
						.getProperty("ws.provider.module.name");
				if (modName == null) {
					PlatformAdapterManager pam = PlatformAdapterManager
							.getInstance();

					ProviderPlatformAdapter ppa = pam.getProviderAdapter();

					modName = ppa.getModuleName(m_providerConfig);
				}

				helper = new WebServiceEndpointNameHelper(appName,
						this.implementedByEjbComponent(), modName, serviceName,
						portName);

			}
			ManagementAdapter managementAdapter = PlatformAdapterManager
					.getInstance().getManagementAdapter();
			topologyNodePath = managementAdapter.createNounName(helper);
		}
		return topologyNodePath;
	}

	public void setTopologyNodePath(String topologyNodePath) {
		this.topologyNodePath = topologyNodePath;
	}

	public PolicySubject getWsBindingModel() {
		return getWsBindingModel(null);
	}

	/**
	 * Discards the current binding-model provider and creates a new one around this port.
	 */
	public void refreshWsBindingModel() {
		m_bindingModelProvider = new WSBindingModelProvider(this);
	}

	/**
	 * A path selects the dynamic-service policy for that path; null selects the port's own binding
	 * model.
	 */
	public PolicySubject getWsBindingModel(String pathInfo) {
		PolicySubject result = null;
		if (pathInfo != null) {
			result = getDynamicServicePolicy(pathInfo);
		} else {
			result = m_bindingModelProvider.getWsBindingModel();
		}
		return result;
	}

	public WebServiceEndpoint getWebServiceEndpoint() {
		return webServiceEndpoint;
	}

	public void setWebServiceEndpoint(WebServiceEndpoint webServiceEndpoint) {
		this.webServiceEndpoint = webServiceEndpoint;
	}

	public String getEndpointIdentifier() {
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getEndpointIdentifier();
		} else {
			return null;
		}
	}

	/**
	 * sets the generated WSDL.
	 * 
	 * @param generatedWSDL
	 */
	public void setGeneratedWSDL(Definition generatedWSDL) {
		this.generatedWSDL = generatedWSDL;
	}

	/**
	 * gets the generated WSDL.
	 * 
	 * @return the wsdl definition previously set
	 */
	public Definition getGeneratedWSDL() {
		return generatedWSDL;
	}

	/**
	 * Requires the configuration to be a ProviderConfigImpl. A dynamic service registered for the
	 * path reuses its cached model or builds one from its policy, which must be an Element or
	 * null, and stores it back on the service. A policy of any other type leaves the result null.
	 */
	private PolicySubject getDynamicServicePolicy(String pathInfo) {
		PolicySubject result = null;
		if (pathInfo != null) {
			ProviderConfigImpl.DynamicService service = ((ProviderConfigImpl) m_providerConfig)
					.getService(pathInfo);
			if (service != null) {
				result = service.getWsBindingModel();
				if (result == null) {
					Object plcy = service.getPolicy();
					if (plcy instanceof Element || plcy == null) {
						ManagementAdapter managementAdapter = PlatformAdapterManager
								.getInstance().getManagementAdapter();

						String topopath = managementAdapter
								.createNounName(service
										.getDynamicEndpointNameHelper());

						result = FabricUtilCommon.createWsBindingModel((Element) plcy,
								service.getWSDLService(),
								service.getWSDLPort(), topopath);
						service.setWsBindingModelProvider(result, pathInfo);
					}
				}
			} else {
				// No dynamic service for the path: the port-level model is used if there is one,
				// otherwise a model is built from this port's descriptor element and topology node
				// path.
				if (m_bindingModelProvider != null
						&& m_bindingModelProvider.getWsBindingModel() != null) {
					result = m_bindingModelProvider.getWsBindingModel();
				} else {
					QName serviceName = getServiceName();
					if (serviceName == null) {
						serviceName = getWebServiceQName();
						// Example: if the web service QName is Echo with no namespace and
						// hasNamespace reports false, and the port is {urn:a}EchoPort, the service
						// becomes {urn:a}Echo, because QName.toString gives only the local part
						// when the namespace is empty.
						if (QNameUtils.hasNamespace(serviceName) == false) {
							QName qn = getPortName();
							if (qn != null) {
								serviceName = new QName(
										qn.getNamespaceURI(),
										this.getWebServiceName());
							}
						}
					}
					result = FabricUtilCommon.createWsBindingModel(policy,
							serviceName, wsdlPort, getTopologyNodePath());
				}
			}
		}
		return result;
	}

	public String getEjbLink() {
		return ejbLink;
	}

	public void setEjbLink(String ejbLink) {
		this.ejbLink = ejbLink;
	}

	/**
	 * @return the message enveloping style requested for this endpoint.
	 */
	public MessageEnvelopingStyle getEnvelopingStyle() {
		return envelopingStyle;
	}

	/**
	 * Message enveloping style for this  endpoint
	 * 
	 * @param style
	 *            the style.
	 */
	public void setEnvelopingStyle(MessageEnvelopingStyle style) {
		// Null is stored as UNSPECIFIED, so the field is never null after construction.
		this.envelopingStyle = (style != null) ? style
				: MessageEnvelopingStyle.UNSPECIFIED;
	}

	/**
	 * sets the context-to-url-path-port mappings for this endpoint.
	 * 
	 * @param contextPortMappings
	 *            the mappings
	 */
	public void setContextPortMappings(
			PortURLPatternMappings contextPortMappings) {
		this.contextPortMappings = contextPortMappings;
	}

	/**
	 * @return the context-to-url-path-port mappings for this endpoint.
	 */
	public PortURLPatternMappings getContextPortMappings() {
		return contextPortMappings;
	}

	/**
	 * Boxes the same resolved answer as isMtomSupported.
	 */
	public Boolean getMtomSupported() {
		return isMtomSupported();
	}

	public Integer getMtomThreshold() {
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getMtomThreshold();
		} else {
			return null;
		}
	}

	public String getProtocolBinding() {
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getProtocolBinding();
		} else {
			return null;
		}
	}

    public void setPolicyReferences( PolicyReferences prs ) {
        this.policyReferences = prs;
    }

    public PolicyReferences getPolicyReferences( ) {
        return this.policyReferences;
    }

    /**
     * False when no policy references were set.
     */
    public boolean hasMtomPolicyReference() {
        if (this.policyReferences != null) {
            return this.policyReferences.hasMtom();
        }
        return false;
    }


	/**
	 * An endpoint's own flag decides; with no endpoint the port counts as enabled.
	 */
	public boolean isEnabled() {
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.isEnabled();
		} else {
			return true;
		}
	}

	/**
	 * The validateSoapSchema property is read only when the configuration has no invocation info,
	 * and only a true value, matched without case by Boolean.valueOf, returns here. For example
	 * "TRUE" returns true, while "false" falls through to the endpoint or false.
	 */
	public boolean isSchemaValidateInput() {
		if (hasFeatures()) {
			return this.webServiceEndpoint.isSchemaValidateInput();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.isSchemaValidateInput(getPathInfo());
			}
			// fall back to the provider property for SOAP schema validation
			String flag = m_providerConfig
					.getProperty("oracle.webservices.provider.validateSoapSchema");
			if (flag != null) {
				boolean flagValue = Boolean.valueOf(flag);
				if (flagValue) {
					return flagValue;
				}
			}
		}
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.isSchemaValidateInput();
		} else {
			return false;
		}
	}

	/**
	 * Looks up the definition for any given path, not just this port's, so the configuration must
	 * be set.
	 */
	public Definition getCachedWSDL(String pathInfo) {
		return m_providerConfig.getWSDL(pathInfo);
	}

	/**
	 * returns the schema elements found in the provider's WSDL.
	 * 
	 * @return List containing the schema Elements
	 */
	public List<Element> getSchemaElements() {
		// Copies the values of getSchemaMap into a new list; their order is whatever the HashMap
		// yields.
		List<Element> schemaElements = new ArrayList<Element>();

		Map<String, Element> schemas = getSchemaMap();
		Collection<Element> elements = schemas.values();
		if ((elements != null) && (elements.size() > 0)) {
			schemaElements.addAll(elements);
		}

		return schemaElements;
	}

	/**
	 * returns the schema elements found in the provider's WSDL, read from the
	 * WSDL URL if set, otherwise from the WSDL definition.
	 * 
	 * @return Map containing the schema Elements
	 */
	public Map<String, Element> getSchemaMap() {
		// A WSDL URL is parsed directly; otherwise the in-memory definition is written to a DOM
		// first. Parsing, IO and WSDL errors are printed and swallowed, so the caller gets
		// whatever was collected, possibly an empty map.
		Document wsdlElement = null;
		Map<String, Element> schemas = new HashMap<String, Element>();
		try {
			// getWSDL declares MalformedURLException, a subclass of IOException, so the
			// IOException handler below also covers it.
			if (getWSDL() != null) {
				wsdlElement = WSDLHelper.getWSDLDocument(getWSDL());
			} else {
				Definition definition = getWSDLDefinition();
				if (definition != null) {
					WSDLFactory wsdlFactory = WSDLFactory
							.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");
					// The policy serializers are registered so the writer can serialize WS-Policy
					// extension elements in the definition. They are added to the definition's own
					// registry, which the writer uses and which keeps its schema serializers.
					ExtensionRegistry extensionRegistry = definition.getExtensionRegistry();
					if (extensionRegistry == null) {
						extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();
						definition.setExtensionRegistry(extensionRegistry);
					}
					new PolicyExtensionSerializer()
							.registerSerializer(extensionRegistry);
					new PolicyReferenceExtensionSerializer()
							.registerSerializer(extensionRegistry);
					WSDLWriter writer = wsdlFactory.newWSDLWriter();
					wsdlElement = writer.getDocument(definition);
				}
			}

			if (wsdlElement != null) {
				SchemaHelper.populateSchemasFromWsdl(schemas, wsdlElement
						.getDocumentElement(), null);
			}
		} catch (javax.xml.parsers.ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		} catch (org.xml.sax.SAXException saxe) {
			saxe.printStackTrace();
		} catch (WSDLException wsdle) {
			wsdle.printStackTrace();
		}

		return schemas;
	}

	public boolean isJaxwsEndpoint() {
		return this.webServiceEndpoint != null;
	}

	/**
	 * Default is "javaDOM" for both request and response; an endpoint's own non-null map replaces
	 * it entirely. Capacity 2 with load factor 1 holds both entries without resizing.
	 */
	public Map<String, String> getSoapXml() {
		Map<String, String> map = new HashMap<String, String>(2, 1f);
		map.put("request", "javaDOM");
		map.put("response", "javaDOM");

		if (this.webServiceEndpoint != null) {
			if (this.webServiceEndpoint.getSoapXml() != null) {
                return this.webServiceEndpoint.getSoapXml();
            }

			return map;

		} else {
			return map;
		}
	}

	/**
	 * The invocation info is asked first here, without the features check the other getters use;
	 * the endpoint comes second, and the default is true.
	 */
	public boolean getConvertCData() {
		if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.isConvertCDATA(getPathInfo());
			}
		}
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getConvertCData();
		} else {
			return true;
		}
	}

	/**
	 * Same resolution order as isMexEnabled; with nothing configured, SOAP counts as supported.
	 */
	public boolean isSoapSupported() {
		if (hasFeatures()) {
			return webServiceEndpoint.isSoapSupported();
		} else if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.isSoapSupported(getPathInfo());
			}
		}
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.isSoapSupported();
		} else {
			return true;
		}
	}

	/**
	 * Builds the operation from the port-type operation, adds binding-level model details when a
	 * binding operation is given, and then appends it to the list used by the message lookups.
	 */
	public void addOperation(QName portTypeQName, BindingOperation bop,
			Operation operation, String soapAction, String style) {
		ProviderOperation providerOp = addOperation(portTypeQName
				.getNamespaceURI(), operation, soapAction, style);

		if (bop != null) {
			WebServiceOperationModelHelper.setupWebServiceOperationModel(
					providerOp, bop, portTypeQName,
					portTypeQName.getNamespaceURI(), style);
		}

		this.operations.add(providerOp);
	}

	/**
	 * Passes an iterator over the operations in the order they were added;
	 * WebServiceOperationModelHelper decides which one matches the message.
	 */
	public WebServiceOperationModel getOperationModelFromInputMessage(
			SOAPMessage message) {
		Iterator ops = operations.iterator();
		WebServiceOperationModel operation = WebServiceOperationModelHelper
				.getOperationModelFromInputMessage(ops, message);
		return operation;
	}

	public WebServiceOperationModel getOperationModelFromOutputMessage(
			SOAPMessage message) {
		Iterator<ProviderOperation> ops = operations.iterator();
		WebServiceOperationModel operation = WebServiceOperationModelHelper
				.getOperationModelFromOutputMessage(ops, message);
		return operation;
	}

	/**
	 * The array argument is passed through unchanged to the helper together with the operation
	 * iterator.
	 */
	public WebServiceOperationModel getOperationModelFromFaultMessage(
			SOAPMessage message, QName[] faultNameReturnValue) {
		Iterator<ProviderOperation> ops = operations.iterator();
		WebServiceOperationModel operation = WebServiceOperationModelHelper
				.getOperationModelFromFaultMessage(ops, message,
						faultNameReturnValue);
		return operation;

	}

	public PolicyReferences getPolicyReferencesModel() {
		return getPolicyReferences();
	}

	/**
	 * These come from the invocation info or the endpoint, not from the inherited properties table
	 * that getEnvelopeLimits reads.
	 */
	public Properties getConfigurationProperties() {
		if (m_providerConfig != null) {
			ServiceInvocationInfo siinfo = m_providerConfig
					.getServiceInvocationInfo();
			if (siinfo != null) {
				return siinfo.getConfigurationProperties(getPathInfo());
			}
		}
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getConfigurationProperties();
		} else {
			return null;
		}
	}

	public String getVersionID() {
		return versionID;
	}

	public StreamingAttachmentsConfig getStreamingAttachmentsConfig() {
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getStreamingAttachmentsConfig();
		} else {
			return null;
		}
	}

	/**
	 * Gets the envelope limits. For JAXWS endpoints, these are obtained from
	 * the web service endpoint. Otherwise, properties are applied per
	 * endpoint. If no values are specified then "-1" is assumed.
	 * 
	 * @return a Map containing the limits, with the keys "kilobytes" and
	 *         "depth", saved as String each.
	 */
	public Map<String, String> getEnvelopeLimits() {
		Map<String, String> map = new HashMap<String, String>(2, 1f);
		map.put("kilobytes", "-1");
		map.put("depth", "-1");

		if (this.webServiceEndpoint != null) {
			if (this.webServiceEndpoint.getEnvelopeLimits() != null) {
				return this.webServiceEndpoint.getEnvelopeLimits();
			}

			return map;

		} else {
			String kBytes = getProperty("request-envelope-kilobytes");
			String depth = getProperty("request-envelope-nest-level");

			if (kBytes != null) {
                map.put("kilobytes", kBytes);
            }

			if (depth != null) {
                map.put("depth", depth);
            }

			return map;
		}
	}

	public void setVersionID(String vID) {
		versionID = vID;
	}

	/**
	 * Returns null when no operation model matches the message.
	 */
	public QName getOperationNameFromInputMessage(SOAPMessage soapMessage) {
		WebServiceOperationModel model = getOperationModelFromInputMessage(soapMessage); 
		QName opname = null;
		if(model != null) {
			opname = model.getOperationName();
		}
		return opname;
	}

	/**
	 * Returns null when no operation model matches the message.
	 */
	public QName getOperationNameFromOutputMessage(SOAPMessage soapMessage) {
		WebServiceOperationModel model = getOperationModelFromOutputMessage(soapMessage); 
		QName opname = null;
		if(model != null) {
			opname = model.getOperationName();
		}
		return opname;
	}
	
	/**
	 * The processor must be a ProviderProcessor or the cast throws ClassCastException; the WSDL is
	 * written as UTF-8 through a writer wrapped around out.
	 */
	public void presentWSDL(WebServiceProcessor processor, ServletConfig servletConfig, HttpServletRequest servletRequest, OutputStream out) throws IOException, ServletException, WSDLException {
		ProviderWSDLHandler wsdlPresenter = new ProviderWSDLHandler(servletConfig.getServletContext(), null);
		wsdlPresenter.handle((ProviderProcessor)processor, servletRequest, new OutputStreamWriter(out, "UTF-8"));
	}	

	/**
	 * Tri-state: null when there is no endpoint, otherwise whatever the endpoint reports;
	 * toFeatures treats null as off.
	 */
	public Boolean getFastInfosetEnabled() {
		if (this.webServiceEndpoint != null) {
			return this.webServiceEndpoint.getFastInfosetEnabled();
		}
		return null;
	}

	public WSEndpoint getWSEndpoint() {
		return wsendpoint;
	}
	
	public void setWSEndpoint(WSEndpoint endpoint ) {
		wsendpoint = endpoint;
	}

	/**
	 * looks up the CacheBinaryContentFeature among the endpoint's features,
	 * including those of an effective policy set.
	 * 
	 * @return nullable instance of configuration data
	 */
	public CacheBinaryContentFeature getXTIConfiguration() {
		WebServiceFeature[] features = null;
		if (this.webServiceEndpoint != null)
			features = this.webServiceEndpoint.getFeatures();

		if (features != null) {
			EffectivePolicySetFeature epsf = null;
			for (WebServiceFeature f : features) {
				if ((Object) f instanceof CacheBinaryContentFeature) {
					return (CacheBinaryContentFeature) (Object) f;
				} else if ((Object) f instanceof EffectivePolicySetFeature) {
					epsf = (EffectivePolicySetFeature) (Object) f;
				}
			}

			if (epsf != null) {
				WebServiceFeature[] wfArray = WSMPolicyHelper.TypeConverter
						.toWebServiceFeatures(epsf.getPolicySet());
				for (WebServiceFeature feature : wfArray) {
					if ((Object) feature instanceof CacheBinaryContentFeature) {
						return (CacheBinaryContentFeature) (Object) feature;
					}
				}
			}
		}
		return null;
	}

	@Override
	public WebServiceFeature[] toFeatures() {
		List<WebServiceFeature> features = new ArrayList<WebServiceFeature>();
		// FastInfoset
		Boolean enabled = getFastInfosetEnabled();
		// A null answer, meaning no endpoint, is treated as disabled.
		if (enabled != null && enabled) {
			features.add(FastInfosetServiceFeature.builder().build());
		}

		// Mex
		if (isMexEnabled()) {
			features.add(MEXRequestProcessingServiceFeature.builder().build());
		}

		if (isMtomEncodeFault()) {
			features
					.add(MTOMEncodeFaultServiceFeature.builder().build());
		}

		// Always added, carrying -1 when no size was configured anywhere.
		features.add(MaxRequestSizeFeature.builder().maxRequestSize(
				getMaxRequestSize()).build());

		if (isRestSupported()) {
			features.add(POXHttpBindingServiceFeature.builder().build());
		}

		if (isEnabled()) {
			features.add(RequestProcessingServiceFeature.builder().build());
		}

		if (isSoapSupported()) {
			features
					.add(SOAPRequestProcessingServiceFeature.builder().build());
		}
		if (isSchemaValidateInput()) {
			features.add(SchemaValidationFeature.builder().build());
		}
		if (isMtomSupported()) {
			// A configured threshold, such as 1024, is passed to MTOMFeature; otherwise
			// MTOMFeature's own default is used.
			Integer threshold = getMtomThreshold();
			if (threshold != null) {
				features.add(new MTOMFeature(threshold));
			} else {
				features.add(new MTOMFeature());
			}
		}

		WSLoggingLevelFeature.Builder loggingBuilder = WSLoggingLevelFeature
				.builder();
		// Resolves the level again for its name, for example "FINE"; with no level the feature is
		// built with the builder's defaults.
		if (getLoggingLevel() != null) {
			loggingBuilder.loggingLevel(getLoggingLevel().getName());
		}
		features.add(loggingBuilder.build());

		if (isJExposeTestPage()) {
			features.add(TestPageProcessingServiceFeature.builder().build());
		}

		if (isExposeWSDL()) {
			features
					.add(WSDLRequestProcessingServiceFeature.builder().build());
		}

		// A WS-AT configuration exists only on an endpoint, so it is added only when one is
		// attached.
		if (this.webServiceEndpoint != null
				&& this.webServiceEndpoint.getWSATConfig() != null) {
			features.add(this.webServiceEndpoint.getWSATConfig().toFeature());
		}

		WebServiceFeature[] featureArray = new WebServiceFeature[features.size()];
		return features.toArray(featureArray);
	}
	
	/**
	 * A policy set with validation errors is rejected: each error becomes "code:context:message. "
	 * in one warning log entry, and the endpoint's features stay untouched. Otherwise its features
	 * are handed to setFeatures, whose result the switch getters then see through hasFeatures.
	 */
	public void updateConfiguration(IPolicySet policySet) {
		if (policySet.hasErrors(null)) {
			StringBuffer sb = new StringBuffer();
			for (IValidationError error : policySet.getErrors(null)) {
				sb.append(String.format("%s:%s:%s. ", error.getErrorCode(),
						error.getErrorContext(), error.getErrorMessage()));
			}
			ServerMessages.getLogger().log(Level.WARNING, sb.toString());
			return;
		}
		WebServiceFeature[] features = WSMPolicyHelper.TypeConverter
				.toWebServiceFeatures(policySet);
		this.setFeatures(features);
	}

	/**
	 * With no endpoint attached, the features are dropped.
	 */
	public void setFeatures(WebServiceFeature[] features) {
		if (this.webServiceEndpoint != null) {
			webServiceEndpoint.setFeatures(features);
		}

	}

	/**
	 * Starts true; only set11gMode changes it.
	 */
	public boolean is11gMode() {
		return this.isWsm11gMode;
	}

	public void set11gMode(boolean is11gMode) {
		this.isWsm11gMode = is11gMode;
	}

	public QName getPortTypeName(){
		return m_portTypeName;
	}
	
}
