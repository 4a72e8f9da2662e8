package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.api.AsyncWebServiceFeature;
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
import com.oracle.webservices.api.tx.at.AtomicTransactionFeature;
import com.oracle.webservices.impl.jms.jrf.JmsJrfUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.MTOMFeature;

import oracle.fabric.common.PolicySubject;
import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.mapping.UDDIKeyedReferenceMapping;
import oracle.j2ee.ws.common.mapping.UDDIPublicationMapping;
import oracle.j2ee.ws.common.policy.PolicyReference;
import oracle.j2ee.ws.common.policy.PolicyReferences;
import oracle.j2ee.ws.common.processor.config.RmiModelInfo;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.schema.SchemaHelper;
import oracle.j2ee.ws.common.transaction.WSATConfig;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.common.util.WSDLUtils;
import oracle.j2ee.ws.common.wsdl.WSDLHelper;
import oracle.j2ee.ws.common.wsm.EffectivePolicySetFeature;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.j2ee.ws.saaj.util.mime.StreamingAttachmentsConfig;
import oracle.j2ee.ws.server.JAXRPCPortableWSDLPresenter;
import oracle.j2ee.ws.server.JAXRPCProcessor;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.WSBindingModelProvider;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModelHelper;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.WebServiceEndpointNameHelper;
import oracle.webservices.WebServiceEndpointRuntimeData;
import oracle.webservices.WebServiceOperationInfo;
import oracle.webservices.annotations.Conversational;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.provider.DynamicEndpointNameHelper;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationError;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represents a single JAXRPC service endpoint. Implementation specific
 * extentions are encoded in each endpoint's oracle-webservices.xml descriptor
 * stored in this classes' OracleDescriptorElement element parameter.
 */
public class WebServiceEndpoint extends DescriptorElement implements WebServiceEndpointModel {

	static public final String ELEMENT_DEPLOYMENT = "deployment"; //$NON-NLS-1$
	static public final String ELEMENT_SEI_IMPL = "service-endpoint-impl"; //$NON-NLS-1$
	static public final String ELEMENT_OPERATIONS = "operations"; //$NON-NLS-1$
	static public final String ELEMENT_RUNTIME = "runtime"; //$NON-NLS-1$
	static public final String ELEMENT_DIME_ENCODING = "use-dime-encoding"; //$NON-NLS-1$
	static public final String ELEMENT_MAX_REQ_SIZE = "max-request-size"; //$NON-NLS-1$
	static public final String ELEMENT_JMS_ADDRESS = "jms-address"; //$NON-NLS-1$
	static public final String ELEMENT_REST_SUPPORT = "rest-support"; //$NON-NLS-1$
	static public final String ELEMENT_SOAP_SUPPORT = "soap-support"; //$NON-NLS-1$
	static public final String ELEMENT_MTOM_SUPPORT = "mtom-support"; //$NON-NLS-1$
	static public final String ATTRIBUTE_MTOM_THRESHOLD = "threshold";//$NON-NLS-1$
	static public final String ELEMENT_ASYNC = "async";                //$NON-NLS-1$
	static public final String ELEMENT_ENDPOINT_URI = "endpoint-address-uri"; //$NON-NLS-1$
	static public final String ELEMENT_IMPLEMENTOR = "implementor"; //$NON-NLS-1$
	static public final String ELEMENT_SINGLE_THREADED = "single-threaded"; //$NON-NLS-1$
	static public final String ELEMENT_POLICY_REFS = "policy-references"; //$NON-NLS-1$
	static public final String ATTRIBUTE_METADATA_COMPLETE = "metadata-complete"; //$NON-NLS-1$
	static public final String ELEMENT_UDDI_PUBLICATION = "uddiPublication";
	static public final String ELEMENT_EJB_TRANSPORT_SECURITY_CONSTRAINT = "ejb-transport-security-constraint"; //$NON-NLS-1$
	static public final String ELEMENT_ENDPOINT_IDENTIFIER = "endpoint-identifier"; //$NON-NLS-1$
	static public final String ELEMENT_LOGGING_LEVEL = "logging-level"; //$NON-NLS-1$
	static public final String ELEMENT_SOAP_XML = "soap-xml"; //$NON-NLS-1$
	static public final String ELEMENT_CONVERT_CDATA = "convert-cdata"; //$NON-NLS-1$;
	static public final String ELEMENT_STREAMING = "streaming"; //$NON-NLS-1$
	static public final String ELEMENT_FASTINFOSET_ENABLED = "fastinfoset-enabled"; //$NON-NLS-1$

	private static final QName XSD_ANY = new QName("http://www.w3.org/2001/XMLSchema", "any"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final String  SOAP_SERVLET_NAME = "oracle.j2ee.ws.server.JAXRPCServlet"; //$NON-NLS-1$

    //Servlet name for JAXWS
    private static final String PROVIDER_SERVLET_NAME = "oracle.j2ee.ws.server.provider.ProviderServlet"; //$NON-NLS-1$

    private static final String SOAP_SINGLE_THREAD_SERVLET_NAME = "oracle.j2ee.ws.server.SingleThreadJAXRPCServlet"; //$NON-NLS-1$

	static public final String ELEMENT_ENVELOPE_LIMITS = "request-envelope-limits"; //$NON-NLS-1$

	// portComponent instance
	private PortComponent m_portComponent = null;

	// oracle descriptor element
	private Element m_descriptorElement = null;

	// style
	private String m_style = null;

	// binding QName
	private QName m_binding = null;

	// isDimeEncoded
	private boolean m_dimeEncode = false;

	// maximum size of the SOAP request in bytes
	private long m_maxRequestSize = -1;

	// Flag indicates if the root element is from the oc4j namespace
	private boolean m_is904 = false;

	// Flag indicates if the servlet instance is SingleThreaded
	private boolean m_singleThreaded = false;

	// Flag indicates if the servlet instance is supports REST binding
	private boolean m_restSupport = false;

	/**
	 * null means MTOM was never configured. isMtomSupported treats it as false.
	 */
	private Boolean mtomSupport;
	private Integer mtomThreshold = 0;

	// Flag indicates if the servlet instance is supports SOAP binding
	private boolean m_soapSupport = true;

	//uri path of the endpoint servlet relative to target servlet root.
	private String m_endpointAddressSubContextUri = null;

	// Tie class in the generated deployment classes
	private String m_tieClassName = null;

	//endpoint address url at runtime
	private URL m_endpointAddressURL = null;

	// service QName from generated deployment descriptors
	private String m_serviceNamespaceURI = null;
	private String m_serviceLocalPart = null;

	private String m_soapVersion = null;

	// <ejb-transport-security-constraint>
	private List<WebServiceSecurityConstraint> m_webServiceSecurityConstraints = null;

	// <oracle-webservices:implementor>
	private Map<String, String> m_implementorParamValue = new HashMap<String, String>();

	// operations (input type -> WebServiceOperation)
	private Map<QName, WebServiceOperationInfo> m_operationsByInputType = new HashMap<QName, WebServiceOperationInfo>();

	private Map<String , WebServiceOperationInfo> allOperations = new HashMap<String , WebServiceOperationInfo>();

	// (java) packageName -> (XML) namespace
	private Map<String, String> m_xmlNamespace = new HashMap<String, String>();

	// streaming attachments config
	private StreamingAttachmentsConfig streamingConf;

	// runtime data
	private WebServiceEndpointRuntimeData m_runtimeData = null;

	private PolicyReferences m_policyRefs = new PolicyReferences();

	private UDDIPublicationMapping uddiPublicationMapping;

	private AsyncService asyncService;

	private JMSTransportServiceFeature m_jmsTransportServiceFeature = null;

	private String computedEjbRef;

	/**
	 * uri path of the endpoint servlet relative to the webmodule/endpoint
	 * servlet context path.
	 */
	private String m_endpointAddressURI = null;

	// one of {EJB|Web-EJB|Web-pojo} to disambiguate between
	// endpoints implemented with the same impl class instance
	private String m_implementorType = null;

	//JMS Config
	private String m_jndiConnectionFactoryName = null;
	private String m_jndiDestinationName = null;

	// servlet implementation class name
	private String m_servletImplClassName = null;

	// default logging level for this endpoint
	private Level m_loggingLevel = null;

	// databinding mode could be : jaxrpc or jaxws or any
	private String databindingMode = null;
	private WSBindingModelProvider m_bindingModelProvider = null;

	// for JAXWS-RI for OSB
	private byte[] seiClassBytes;

	// for JAXWS-RI specific model info
	private RmiModelInfo webServiceModelingInfo;

	//Endpoint identifier , used to generate id for every PCD
	private String endpointIdentifier = null;
	private Map<String, String> m_soapXml = new HashMap();
	private boolean m_convertCData = true;
    private boolean m_enabled = true;
	private boolean m_schemaValidate = false;

	//	 conversation metadata for this endpoint
	private Conversational conversation;
	private List<WebServiceOperationModel> m_wsOperationModels ;//jaxrpc-specific
	private Definition m_definition ;

	private String endpointVersionID = null;

	private Map<String, String> m_envLimit = new HashMap();

    /**
     * null means the descriptor fields apply. Once set, it decides the feature-backed flags alone.
     */
    private WebServiceFeature [] features; // default values from policy

	private boolean isWsm11gMode = true;

	private String sanitizedEndpointName;

	private QName portTypeName;

	public WebServiceEndpoint() {
		this(new PortComponent(), null);
	}

	public WebServiceEndpoint(PortComponent portComponent, Element oraclePortComponent) {
		m_portComponent = portComponent;

		// The descriptor is applied before the port component's service QName and MTOM flag are
		// read. A service QName or MTOM setting on the port component therefore overrides
		// deployment/service-qname and mtom-support from the descriptor.
		if (oraclePortComponent != null) {
			processOraclePortComponent(oraclePortComponent, null);
		}
		// Created after the descriptor is processed, so the provider sees the configured endpoint.
		m_bindingModelProvider = new WSBindingModelProvider(this);
		if (m_portComponent != null) {
			QName serviceQName = m_portComponent.getWsdlService();
			if (serviceQName != null) {
				m_serviceNamespaceURI = serviceQName.getNamespaceURI();
				m_serviceLocalPart = serviceQName.getLocalPart();
			}
			mtomSupport = m_portComponent.isEnableMTOM();
		}
	}

	public WebServiceEndpoint(PortComponent portComponent) {
		this(portComponent, null);
	}


	public DynamicEndpointNameHelper getDynamicEndpointNameHelper() {

		QName serviceName = getWsdlService();
		QName portName = getPortName();

		// Without a service name from the descriptors, the web service name is used. If that has
		// no namespace, the wsdl port's namespace is combined with the web service name.
		if (serviceName == null) {
			// We might have been keyed by type and name, attempt to construct
			// an endpoint name
			serviceName = getWebServiceQName();

			if (!QNameUtils.hasNamespace(serviceName) && portName != null) {
				// Create serviceName using wsdl port namespace and web service
				// name
				serviceName = new QName(portName.getNamespaceURI(), getWebServiceName());
			}
		}

		return new WebServiceEndpointNameHelper(getApplicationName(), implementedByEjbComponent(), getModuleName(),
				serviceName, portName == null ? null : portName.getLocalPart());
	}

	/**
	 * Reads in the oracle descriptor
	 */
	public void processOraclePortComponent(Element oraclePortComponent, String mode) {

		if (mode != null) {
			databindingMode = mode;
		}

		// verify this processor matches the port component being processed
		String pcDescName = oraclePortComponent.getAttribute("name"); //$NON-NLS-1$

		// The descriptor entry may match either the port component name or, for older descriptors,
		// the port type name derived from the wsdl port. Any other name is rejected before any
		// state is changed.
		if (!getPortComponentName().equals(pcDescName) && !pcDescName.equals(getPortTypeName().getLocalPart())) {
			throw new IllegalArgumentException("The specified proprietary configuration " + //$NON-NLS-1$
					"is targeted for the port component named \"" + pcDescName + "\". It cannot be " + //$NON-NLS-1$ //$NON-NLS-2$
					"applied to the port component named \"" + getPortComponentName() + "\". " + //$NON-NLS-1$ //$NON-NLS-2$
					"It also does not match the legacy naming convention using port type name"); //$NON-NLS-1$
		}

		// Store oracle descriptor information for later use by the runtime
		// management facility
		m_descriptorElement = oraclePortComponent;

		// style
		m_style = oraclePortComponent.getAttribute("style"); //$NON-NLS-1$

		// binding qname
		m_binding = decodeQName(oraclePortComponent.getAttribute("bindingQName")); //$NON-NLS-1$

		// Check if this endpoint is enabled
		String status = oraclePortComponent.getAttribute("enabled");    //$NON-NLS-1$
		// Only "true" or "false", in any case, change the flag. Any other value leaves the current
		// setting, true by default.
		if (status != null && ("false".equalsIgnoreCase(status) || "true".equalsIgnoreCase(status))) { //$NON-NLS-1$ //$NON-NLS-2$
            setEnabled(Boolean.valueOf(status));
        }
        //WSDL input schema validation
		String schemaValidate = oraclePortComponent.getAttribute("schemaValidateInput");    //$NON-NLS-1$
        // Same rule as "enabled": only "true" or "false" change the flag, which is false by
        // default.
        if (schemaValidate != null && ("false".equalsIgnoreCase(schemaValidate) || "true".equalsIgnoreCase(schemaValidate))) { //$NON-NLS-1$ //$NON-NLS-2$
            setSchemaValidateInput(Boolean.valueOf(schemaValidate));
        }

		NodeList nodes = oraclePortComponent.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// process each child element

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				String name = element.getNodeName();
				String value = element.getNodeValue();

				if (name.equals(ELEMENT_DEPLOYMENT)) {
					processDeployment(element);
				} else if (name.equals(ELEMENT_ENDPOINT_URI)) {
					// The address URI is taken from the descriptor only for EJB-implemented
					// endpoints. Web endpoints get theirs from the servlet mapping or the default.
					if (implementedByEjbComponent()) {
						value = XMLUtil.getElementValue(element);

						// strip a trailing /* when rest-support is enabled
						if (value != null && isRestSupported() && value.endsWith("/*")) {
							value = value.substring(0, value.length() - 2);
						}
						setEndpointAddressSubContextURI(value);
						WebServicesDescriptor desc = getWebService().getWebServicesDescriptor();
						// The full URI is the context root directly followed by the value, for
						// example "/ctx" and "/Echo" give "/ctx/Echo". Without a webservices
						// descriptor, the value alone is used.
						setEndpointAddressURI(desc != null ? desc.getContextRoot() + value : value);
					}
				} else if (name.equals(ELEMENT_IMPLEMENTOR)) {
					processProprietaryImplementors(element);
				} else if (name.equals(ELEMENT_SINGLE_THREADED)) {
					setSingleThreaded(XMLUtil.isElementValueTrueOrYes(element));
				} else if (name.equals(ELEMENT_SEI_IMPL)) {
					// Marks the endpoint as the older, non-JSR109 kind. The class name is kept
					// only if none was set before.
					value = XMLUtil.getElementValue(element);
					setServletImplClassName(value);
					m_is904 = true;
				} else if (name.equals(ELEMENT_OPERATIONS)) {
					processOperationsElement(element);
				} else if (name.equals(ELEMENT_RUNTIME)) {
					// read on demand by getRuntimeXML()
				} else if (name.equals(ELEMENT_DIME_ENCODING)) {
					m_dimeEncode = XMLUtil.isElementValueTrueOrYes(element);
				} else if (name.equals(ELEMENT_MAX_REQ_SIZE)) {
					value = XMLUtil.getElementValue(element);

					// An empty or unparsable size leaves the previous value, -1 unless set before.
					// A bad value is logged, not thrown.
					if ((value != null) && value.length() > 0) {
						try {
							m_maxRequestSize = Long.parseLong(value);
						} catch (NumberFormatException e) {
							ServerMessages.severeInvalidDescriptorElementValue("oracle-webservices.xml", "max-request-size", value);
						}
					}
				} else if (name.equals(ELEMENT_JMS_ADDRESS)) {
					m_jndiDestinationName = element.getAttribute("jndiDestinationName"); //$NON-NLS-1$
					m_jndiConnectionFactoryName = element.getAttribute("jndiConnectionFactoryName"); //$NON-NLS-1$
				} else if (name.equals(ELEMENT_EJB_TRANSPORT_SECURITY_CONSTRAINT)) {
					addWebServiceSecurityConstraint(new WebServiceSecurityConstraint(element));
				} else if (name.equals(ELEMENT_REST_SUPPORT)) {
					m_restSupport = XMLUtil.isElementValueTrueOrYes(element);
				} else if (name.equals(ELEMENT_SOAP_SUPPORT)) {
					m_soapSupport = XMLUtil.isElementValueTrueOrYes(element);
				} else if (name.equals(ELEMENT_ASYNC)) {
					// async call management is contained in this element.
					asyncService = new AsyncService(element);
				} else if (name.equals(ELEMENT_MTOM_SUPPORT)) {
					mtomSupport = new Boolean(XMLUtil.isElementValueTrueOrYes(element));
					String threshold = element.getAttribute(ATTRIBUTE_MTOM_THRESHOLD);
					if ((threshold != null) && (threshold.length() > 0)) {
						// A non-numeric threshold throws NumberFormatException out of descriptor
						// processing.
						mtomThreshold =  Integer.valueOf(threshold);
					}
				} else if (name.equals(ELEMENT_POLICY_REFS)) {
					try {
						processPolicyReferences(element);
					} catch (Exception e) {
						// Duplicate addressing, wsrm or mtom references and any other parse
						// failure are reported as one IllegalArgumentException carrying the
						// cause's message.
						throw new IllegalArgumentException("Invalid content for <" + ELEMENT_POLICY_REFS + "> element in oracle-webservices.xml: " + e.getMessage());
					}
				}else if (name.equals("wsat-config")) { //$NON-NLS-1$
					setWSATConfig(WSATConfig.getWSATConfigFromElement(element));
				}else if (name.equals("servlet-link")) { //$NON-NLS-1$
					value = XMLUtil.getElementValue(element);
					setServletLinkName(value);
				}else if (name.equals(ELEMENT_UDDI_PUBLICATION)) {
                    processUddiPublicationInfo(element);
                }else if (name.equals(ELEMENT_ENDPOINT_IDENTIFIER)) {
                    setEndpointIdentifier(XMLUtil.getElementValue(element));
                }else if (name.equals(ELEMENT_LOGGING_LEVEL)) {
                    // Level.parse throws IllegalArgumentException for a name that is neither a
                    // known level nor an integer.
                    setLoggingLevel(Level.parse(XMLUtil.getElementValue(element)));
                }else if (name.equals(ELEMENT_SOAP_XML)) {
                    String val = element.getAttribute("request"); //$NON-NLS-1$
                    m_soapXml.put("request", (val != null ? val : "javaDOM")); //$NON-NLS-1$
                    val = null;
                    val = element.getAttribute("response"); //$NON-NLS-1$
                    m_soapXml.put("response", (val != null ? val : "javaDOM")); //$NON-NLS-1$
                }else if (name.equals(ELEMENT_CONVERT_CDATA)) {
                    setConvertCData(Boolean.parseBoolean(XMLUtil.getElementValue(element)));
                }else if (name.equals(ELEMENT_ENVELOPE_LIMITS)) {
                    Map limits = new HashMap();
                    String val = element.getAttribute("kilobytes"); //$NON-NLS-1$
                    // Missing limits are stored as "-1". The nest-level attribute is stored under
                    // the key "depth", not "nest-level".
                    limits.put("kilobytes", (val != null ? val.trim() : "-1")); //$NON-NLS-1$
                    val = null;
                    val = element.getAttribute("nest-level"); //$NON-NLS-1$
                    limits.put("depth", (val != null ? val.trim() : "-1")); //$NON-NLS-1$
                    setEnvelopeLimits(limits);
                } else if (ELEMENT_STREAMING.equals(name)) {
                        try {
                            streamingConf = StreamingAttachmentsConfig.fromXML(element);
                        } catch (IOException e) {
                            throw new IllegalArgumentException("error building streaming configuration");
                        }
                } else if ("soapjms-service-endpoint-address".equals(name)) { //$NON-NLS-1$
					m_jmsTransportServiceFeature = JmsJrfUtil.createJMSTransportServiceFeature(element);
				}
				else {
					// warn if we get here
					ServerMessages.warningUnknownElementInDescriptor(name, "oracle-webservices.xml"); //$NON-NLS-1$
				}

			}
		}

	}

	/**
     * We use information in the proprietary uddiPublication element to publish
     * to UDDI according to the given mapping
     *
     * @param pubNode - the publication DOM node tree
     */
    private void processUddiPublicationInfo(Element pubNode) {
        UDDIPublicationMapping mapping = new UDDIPublicationMapping();
        NodeList nodes = pubNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // process each child element

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String name = element.getNodeName();

                if (name.equals("serviceName")) {
                    mapping.setServiceName(XMLUtil.getElementValue(element));
                } else if (name.equals("description")) {
                    mapping.setDescription(XMLUtil.getElementValue(element));
                } else if (name.equals("businessKey")) {
                    mapping.setBusinessKey(XMLUtil.getElementValue(element));
                } else if (name.equals("serviceKey")) {
                    mapping.setServiceKey(XMLUtil.getElementValue(element));
                } else if (name.equals("displayName")) {
                    mapping.setDisplayName(XMLUtil.getElementValue(element));
                } else if (name.equals("version")) {
                    mapping.setVersion(XMLUtil.getElementValue(element));
                } else if (name.equals("publisher")) {
                    mapping.setPublisher(XMLUtil.getElementValue(element));
                } else if (name.equals("lifecycle")) {
                    mapping.setLifecycle(XMLUtil.getElementValue(element));
                } else if (name.equals("scope")) {
                    mapping.setScope(XMLUtil.getElementValue(element));
                } else if (name.equals("compatibility")) {
                    mapping.setCompatibility(XMLUtil.getElementValue(element));
                } else if (name.equals("synchronicity")) {
                    mapping.setSynchronicity(XMLUtil.getElementValue(element));
                } else if (name.equals("reference")) {
                    processUddiKeyReferenceMapping(element, mapping);
                }
            }
        }
        this.uddiPublicationMapping = mapping;
    }

    private void processUddiKeyReferenceMapping(Element element,
            UDDIPublicationMapping mapping) {
        String key = element.getAttribute("keyName");
        String value = element.getAttribute("keyValue");
        mapping.addReference(key, value);
    }

    /**
	 * Iterates over the deployment element passing each element to the
	 * appropriate handler. Unknown elements are ignored.
	 */
	public void processDeployment(Element deploymentElement) {
		NodeList nodes;
		nodes = deploymentElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// process each child element

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				String name = element.getNodeName();

				if (name.equals("tie-class-name")) { //$NON-NLS-1$
					setTieClassName(XMLUtil.getElementValue(element));
				} else if (name.equals("service-qname")) { //$NON-NLS-1$
					setServiceNamespaceUri(element.getAttribute("namespaceURI")); //$NON-NLS-1$
					setServiceLocalPart(element.getAttribute("localpart")); //$NON-NLS-1$
				} else if (name.equals("soap-version")) { //$NON-NLS-1$
					setSoapVersion(XMLUtil.getElementValue(element));
				}

			}
		}
	}

	/**
	 * Iterates of the operations element for this endpoint. Each operation
	 * defined is added to this endpoints' collection.
	 */
	public void processOperationsElement(Element operationsElement) {
		// getElementsByTagName matches "operation" elements at any depth below the element, in
		// document order.
		NodeList operationElements = operationsElement.getElementsByTagName("operation"); //$NON-NLS-1$

		for (int i = 0; i < operationElements.getLength(); i++) {
			Element operationElement = (Element) operationElements.item(i);
			QName inputQName = null;
			String inputString = operationElement.getAttribute("input"); //$NON-NLS-1$
			if ((inputString != null) && (inputString.trim().length() > 0)) {
				inputQName = XMLUtil.parseQName(inputString);
			}

			String operationUse = operationElement.getAttribute("use"); //$NON-NLS-1$
			String operationName = operationElement.getAttribute("name"); //$NON-NLS-1$
			String inputName = operationElement.getAttribute("inputName"); //$NON-NLS-1$
			String outputName = operationElement.getAttribute("outputName"); //$NON-NLS-1$
			// Operations without a name are skipped. The name gets an empty namespace, so lookups
			// by a namespaced QName will not find it.
			if ((operationName != null) && (operationName.trim().length() > 0)) {
				addOperation(new QName("", operationName), inputName, outputName,
						inputQName, operationUse);
			}

		}
	}

	/**
	 * Processes proprietary implementors defined inside endpoints element.
	 * Reads only one implementor. Ignores rest of the implementors if more then
	 * one is defined.
	 */
	private void processProprietaryImplementors(Element implementorElement) {
		// Implementor settings apply only to servlet-linked endpoints; for EJB endpoints the
		// element is skipped.
		if (implementedByWebComponent()) {
			String value = implementorElement.getAttribute("type"); //$NON-NLS-1$
			if (value == null) {
				ServerMessages.warningMissingProprietaryImplementorType();
				return;
			}
			// In case there are more then one implementor defined we need to
			// reset the hashtable
			m_implementorParamValue.clear();

			setImplementorType(value);

			NodeList nodes = implementorElement.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// process each child element
				if (XMLUtil.isElementNode(node)) {
					Element element = (Element) node;
					if (element.getNodeName().equals("param")) { //$NON-NLS-1$
						String paramName = element.getAttribute("name"); //$NON-NLS-1$
						String paramValue = XMLUtil.getElementValue(element);
						m_implementorParamValue.put(paramName, paramValue);
					}
				}
			}
		}

	}

	private void processPolicyReferences(Element policyRefs) throws Exception {
		if(m_policyRefs == null) {
			m_policyRefs = new PolicyReferences();
		}
		boolean hasAddressingPolicy = false;
		boolean hasWSRMPolicy = false;
		boolean hasMTOMPolicy = false;
		boolean hasFIPolicy = false;
		List<PolicyReference> secPolicies = new ArrayList<PolicyReference>();
        List<PolicyReference> mgmtPolicies = new ArrayList<PolicyReference>();


        // A missing metadata-complete attribute reads as false.
        m_policyRefs.setMetadataComplete(Boolean.valueOf(policyRefs.getAttribute(ATTRIBUTE_METADATA_COMPLETE)));
        NodeList nodes = policyRefs.getChildNodes();
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // process each child element
                if (XMLUtil.isElementNode(node)) {
                    Element element = (Element) node;
                    String name = element.getNodeName();

                    if (name.equals("policy-reference")) { //$NON-NLS-1$
                        String category = element.getAttribute("category"); //$NON-NLS-1$
                        element.getAttribute("uri"); //$NON-NLS-1$
                        PolicyReference pr = new PolicyReference(element.getAttribute("uri"), category, //$NON-NLS-1$
                                element.getAttribute("enabled")); //$NON-NLS-1$
                        // process the config override for this policy reference
                        pr.setConfigOverrides(PolicyReference.getConfigOverrideProperties(element));
                        // At most one addressing, wsrm and mtom reference each per port; a second
                        // one throws. security and management may repeat. wsconfig references are
                        // added as they come. Other categories are ignored.
                        if (category.equals("addressing")) { //$NON-NLS-1$
                            if (hasAddressingPolicy) {
                                throw new Exception("Only one addressing policy reference permitted per port.");
                            }
                            m_policyRefs.setAddressing(pr);
                            hasAddressingPolicy = true;
                        } else if (category.equals("wsrm")) { //$NON-NLS-1$
                            if (hasWSRMPolicy) {
                                throw new Exception("Only one wsrm policy reference permitted per port.");
                            }
                            m_policyRefs.setWsrm(pr);
                            hasWSRMPolicy = true;
                        } else if (category.equals("mtom")) { //$NON-NLS-1$
                            if (hasMTOMPolicy) {
                                throw new Exception("Only one mtom policy reference permitted per port.");
                            }
                            m_policyRefs.setMtom(pr);
                            hasMTOMPolicy = true;
                        } else if (category.equals("security")) { //$NON-NLS-1$
                            secPolicies.add(pr);
                        } else if (category.equals("management")) { //$NON-NLS-1$
                            mgmtPolicies.add(pr);
                        } else if (category.equals("wsconfig")) { //$NON-NLS-1$
                            m_policyRefs.addPolicyReference(pr);
                            //We do not need to check for the uniqueness for this category
                        }
                    }
                }
            }
        }

        // The security and management lists are set only when non-empty, so an element with none
        // leaves any earlier lists in place.
        if (secPolicies.size() > 0) {
            m_policyRefs.setSecurity(secPolicies);
        }
        if (mgmtPolicies.size() > 0) {
            m_policyRefs.setManagement(mgmtPolicies);
        }
    }

	/**
	 * Once the full (context root + endpoint servlet mapping) endpoint address
	 * is known, compose and store the full endpoint address in the endpoint for
	 * runtime use.
	 */
	public URL composeEndpointAddress(URL root) throws MalformedURLException {
		// Only protocol, host and port come from the root. The path is always this endpoint's
		// address URI, which may be computed and cached here.
		m_endpointAddressURL = new URL(root.getProtocol(), root.getHost(), root.getPort(), getEndpointAddressURI());
		return m_endpointAddressURL;
	}

	/**
	 * Compose and return the relative context path to this endpoint's definitive
	 * wsdl.
	 * Note: it's the above + the service name that gives the wsdl (added where 'used').
	 */
	public URL composeRelativeImportAddress(URL root) throws MalformedURLException {

		// should be: contextroot of enclosing webapp <whack> service name <dot> wsdl
		// e.g. /TestEARWEB/GenericSLSB.wsdl
		URL relImportURL = null;

		// The result has the context root as its path. The caller appends the service name and
		// ".wsdl" to reach the wsdl.
		relImportURL = new URL(root.getProtocol(), root.getHost(), root.getPort(), getWebService()
				.getWebServicesDescriptor().getContextRoot());

		return relImportURL;
	}

	public void cleanUp() {

		// Drops the package-to-namespace map. setXMLNamespace creates a new one if called later.
		if (m_xmlNamespace != null) {
			m_xmlNamespace.clear();
			m_xmlNamespace = null;
		}
	}

	/**
	 * Query if this endpoint has a wsdl port being advertised. Doing so
	 * indicates that we are inline and not just addressable.
	 */
	public boolean hasWsdlPort() {
		return (getPortName() != null);
	}

	/**
	 * Get the name of the endpoint address as represented in the wsdl.
	 */
	public QName getPortName() {
		return m_portComponent.getWsdlPort();
	}

	/**
	 * Set the name of the endpoint address as represented in the wsdl.
	 */
	public void setWsdlPort(QName port) {
		m_portComponent.setWsdlPort(port);
	}

	/**
	 * Returns a flag indicating whether or not the WSDL for this endpoint may
	 * be exposed via an endpoint servlet query string. Taken from the features
	 * when set, otherwise from the enclosing web service.
	 */
	public boolean getExposeWsdl() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof WSDLRequestProcessingServiceFeature) {
                    return true;
                }
            }
            return false;
        }
        return getWebService().isExposeWSDL();
	}

	public boolean getExposeTestPage() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof TestPageProcessingServiceFeature) {
                    return true;
                }
            }
            return false;
        }
		return getWebService().isExposeTestPage();
	}

	/**
	 * Set the SEI class name as represented in the web.xml and and the
	 * webserviceimpl.java file.
	 */
	public void setServiceEndpointInterface(String sei) {
		m_portComponent.setSei(sei);
	}

	/**
	 * Get the SEI class name as represented in the web.xml and and the
	 * webserviceimpl.java file.
	 */
	public String getServiceEndpointInterface() {
		return m_portComponent.getSei();
	}

	/**
	 * Get the name of the enclosing ejb component that is the implementation
	 * for this endpoint. Null is returned if the impl is a web component.
	 */
	public String getEjbLink() {
		return m_portComponent.getEJBLink();
	}

	/**
	 * Query the protocol binding the the endpoint should use (DUPLICATE).
	 */
	public String getProtocolBinding() {
		return m_portComponent.getProtocolBinding();
	}

	/**
	 * Add a webservice operation to this endpoint (DUPLICATE).
	 */
	public void addOperation(QName operationName, String inputName, String outputName, QName inputType) {
		WebServiceOperationInfo operation = new WebServiceOperation(this, operationName, inputName, outputName, inputType);
		addOperation(inputType, operation);
	}

	/**
	 * Add a webservice operation to this endpoint (DUPLICATE).
	 */
	private void addOperation(QName inputType, WebServiceOperationInfo operation) {
		// Keyed by input type, so a later operation with the same input type, including null,
		// replaces the earlier one here. It still stays in allOperations if its name and input
		// name differ.
		m_operationsByInputType.put(inputType, operation);
		allOperations.put(getKey(operation), operation);
	}

	private String getKey(WebServiceOperationInfo operation) {
		// Key is the local name followed by the input name, for example "echo" and "echoRequest"
		// give "echoechoRequest", and a null input name gives "echonull".
		return operation.getOperationName().getLocalPart() + operation.getInputName();
	}

	/**
	 * Add a webservice operation to this endpoint (DUPLICATE).
	 */
	public void addOperation(QName operationName, String inputName, String outputName, QName inputType,
			String use) {
		WebServiceOperationInfo operation = new WebServiceOperation(this, operationName, inputName, outputName, inputType, use);
		addOperation(inputType, operation);
	}

	/**
	 * Get a collection of WebServiceOperation instances representing the
	 * operations supported by this endpoint (DUPLICATE).
	 */
	public Collection getOperations() {
		return m_operationsByInputType.values();
	}

	public Collection<WebServiceOperationInfo> getAllOperations() {
		return allOperations.values();
	}

	/**
	 * Add a webservice operation to this endpoint (DUPLICATE).
	 */
	public void addOperation(QName name) {
		addOperation(name, null, null, null);
	}

	/**
	 * Get the WebServiceOperation with the given name and input/output names
	 * (DUPLICATE). Several operations may share the same QName but differ in
	 * their I/O names.
	 */
	public WebServiceOperation getOperation(QName name, String inputName, String outputName) {
		WebServiceOperation operation = null;
		Iterator ops = m_operationsByInputType.values().iterator();
		while (ops.hasNext()) {
			// Assumes every stored operation is a WebServiceOperation; any other
			// WebServiceOperationInfo causes a ClassCastException.
			WebServiceOperation wsOp = (WebServiceOperation) ops.next();
			String in = wsOp.getInputName();
			String out = wsOp.getOutputName();

			// The QName must match including namespace, and a null input or output name matches
			// only a null name on the operation.
			if (name.equals(wsOp.getOperationName()) && ((inputName == null && in == null) || (inputName != null && in != null && inputName.equals(in))) && ((outputName == null && out == null) || (outputName != null && out != null && outputName.equals(out)))) {
				operation = wsOp;
				break;
			}
		}

		return operation;
	}

	public WebServiceOperationInfo getOperationByInputType(QName qname) {
		WebServiceOperationInfo operation;
		// A null input type finds the operation registered without one. An unknown type falls back
		// to the operation registered under xsd:any, if any.
		if (qname == null) {
			operation = m_operationsByInputType.get(null);
		} else {
			operation = m_operationsByInputType.get(qname);
			// we don't know how people encoded their inputs
			if(operation == null){
				operation = m_operationsByInputType.get(XSD_ANY);
			}
		}
		return operation;
	}

	/**
	 * Set the name of the servlet or ejb which represents the implementation
	 * of this endpoint.
	 */
	public void setLinkName(String name) {
		m_portComponent.getLink().setValue(name);
	}

	public void setServletLinkName(String name) {
		m_portComponent.getLink().setServletLink();
		m_portComponent.getLink().setValue(name);
	}

	public void setEJBLinkName(String name) {
		m_portComponent.getLink().setEJBLink();
		// The EJB link value has the form "ejbName#portComponentName".
		m_portComponent.getLink().setValue(name + '#' + getPortComponentName());
	}

	/**
	 * Get the name of the servlet or ejb which represents the implementation
	 * of this endpoint.
	 */
	public String getLinkName() {
		if (m_portComponent.getLink() == null) {
			return null;
		}

		return m_portComponent.getLink().getValue();
	}

	/**
	 * Set this endpoints back reference pointer to its enclosing ws.
	 */
	public void setWebService(WebService ws) {
		m_portComponent.setWebService(ws);
	}

	/**
	 * Get this endpoints back reference pointer to its enclosing ws.
	 */
	public WebService getWebService() {
		return m_portComponent.getWebService();
	}

	/**
	 * Retrieves the WSDL associated with the enclosing web service.
	 */
	public URL getWSDL() throws MalformedURLException {
		return getWebService().getWSDLFileAsURL();
	}

	public File getWsdlFileAsFile() {
		return getWebService().getWsdlFileAsFile();
	}

	public InputStream getWsdlAsStream() throws IOException{
        return new FileInputStream(getWsdlFileAsFile());
	}

	public boolean hasFinalWsdl() {
		return getWebService().getWsdlFileAsFile() != null; 
	}

	/**
	 * Set the endpoints name as represented in the web.xml.
	 */
	public void setEndpointName(String name) {
		sanitizedEndpointName = name;
		m_portComponent.setName(name);
	}

	/**
	 * The first computed name is cached. setEndpointName replaces it, and later changes to the
	 * service or port name do not. Each run of ':', '/', '\', ' ', '{' or '}' becomes one '_',
	 * placed only before the next legal character, so a trailing run is dropped. Example: service
	 * {urn:x}Svc and port {urn:x}Port give "{urn:x}Svc.{urn:x}Port", which becomes
	 * "_urn_x_Svc._urn_x_Port".
	 */
	public String getEndpointName() {
		if (sanitizedEndpointName != null) return sanitizedEndpointName;
		// With no service name, only the port QName is used.
		String endptName = getServiceName() == null ? getPortName().toString() : getServiceName()
                .toString()
				+ "." + getPortName();
		char[] endptNameChars = endptName.toCharArray();
		char[] sanitizedChars = new char[endptNameChars.length];
		int j = 0;
		int illegalBlockStart = -1;
		for (int i = 0; i < endptNameChars.length; i++) {
			if (isIllegalCharInEndpointName(endptNameChars[i])) {
				illegalBlockStart = i;
			} else {
				if (illegalBlockStart != -1) {
					sanitizedChars[j++] = '_';
					illegalBlockStart = -1;
				}
				sanitizedChars[j++] = endptNameChars[i];
			}
		}

			sanitizedEndpointName = new String(sanitizedChars, 0, j);
		return sanitizedEndpointName;
	}

	private boolean isIllegalCharInEndpointName(char c) {
		return (c == ':' || c == '/' || c == '\\' || c == ' ' || c == '{' || c == '}');
	}

	/**
	 * Returns the name of this endpoint as represented in the descriptors.
	 */
	public String getPortComponentName() {
		return m_portComponent.getName();
	}

	/**
	 * Returns the oracle descriptor element stored in this classes' data
	 * structure.
	 */
	public Element getDescriptorElement() {
		return m_descriptorElement;
	}

	/**
	 * Query if the endpoint is implemented as a web component or not.
	 */
	public boolean implementedByWebComponent() {
		// Assumes a link is set. implementedByEjbComponent is the only one of these checks that
		// tolerates a missing link.
		return m_portComponent.getLink().isServletLink();
	}

	/**
	 * Query if the endpoint is implemented by the given web component or not.
	 */
	public boolean implementedByWebComponent(String name) {
		boolean result = false;
		PortComponent.Link link = m_portComponent.getLink();

		if (link.isServletLink() && link.getValue().equals(name)) {
			result = true;
		}

		return result;
	}

	/**
	 * Query if the endpoint is implemented as an ejb component or not.
	 */
	public boolean implementedByEjbComponent() {
		boolean result = false;

		PortComponent.Link link = m_portComponent.getLink();
		if(link != null) {
			result = link.isEJBLink();
		}

		return result;
	}

	/**
	 * Query if the endpoint is implemented by the given ejb component or not.
	 */
	public boolean implementedByEjbComponent(String name) {
		boolean result = false;
		PortComponent.Link link = m_portComponent.getLink();

		if (link.isEJBLink() && link.getValue().equals(name)) {
			result = true;
		}

		return result;
	}

	/**
	 * Return the map of param-name -> param-values set in the current jws class.
	 * It is used and should be accessed only from the JAXRPC processor.
	 */
	public Map<String, String> getImplementorParamMap() {
		return m_implementorParamValue;
	}

	/**
	 * Set the binding QName being used to represent this port in the WSDL
	 */
	public void setBinding(QName bindingName) {
		m_binding = bindingName;
	}

	/**
	 * Return the binding QName being used to represent this port in the WSDL
	 */
	public QName getBindingName() {
		return m_binding;
	}

	/**
	 * Set the style of the webservice (DOCUMENT | RPC)
	 */
	public void setStyle(String style) {
		m_style = style;
	}

	/**
	 * Get the style of the webservice (DOCUMENT | RPC)
	 */
	public String getStyle() {
		return m_style;
	}

	/**
	 * Return the QName of the enclosing web service.
	 */
	public QName getWebServiceQName() {
		return getWebService() != null ? getWebService().getName():null;
	}

    /**
     * Convenience method that returns a qualified <web-service-name>. Returns a
     * String, not a QName, could be qualified with any namespace (or no
     * namespace), doesn't matter
     */
    public String getWebServiceName() {
        QName name = getWebServiceQName();
        return name != null ? name.toString():null;
    }


    /**
     * Query if this is a JSR109 webservice of the predecessor type.
     */
    public boolean isJsr109Compliant() {
        return !m_is904;
    }

    /**
     * Sets the optional tie class in the deployment element of the
     * oracle-webservices.xml descriptor.
     */
    public void setTieClassName(String tieClass) {
        m_tieClassName = tieClass;
    }

    /**
     * Queries if a tie class has been specified in the deployment element. Only
     * applies to the predessor binding type.
     */
    public boolean hasTieClassName() {
        return (m_tieClassName != null);
    }

    /**
     * Retuns the name of the tie class in effect for this endpoint.
     */
    public String getTieClassName() {
        return m_tieClassName;
    }

    /**
     * Sets the service nameespace as found in the deployment element.
     */
    public void setServiceNamespaceUri(String uri) {
        m_serviceNamespaceURI = uri;
    }

    /**
     * Sets the service localpart as found in the deployment element.
     */
    public void setServiceLocalPart(String localpart) {
        m_serviceLocalPart = localpart;
    }

    /**
     * Query if a service name has been specified. Only applies to the
     * predessor binding type.
     */
    public boolean hasServiceName() {
        return ((m_serviceNamespaceURI != null) && (m_serviceLocalPart != null));
    }

	/**
	 * Retrieves the service name of this endpoint, which is a combination of
	 * the service namespace and the localpart.
	 */
	public QName getServiceName() {
		return hasServiceName() ? new QName(m_serviceNamespaceURI, m_serviceLocalPart) : null;
	}

    /**
     * @return getServiceName()
     */
    public QName getWsdlService() {
        return getServiceName();
    }

	/**
	 * Sets this endpoints' preferred soap version. Valid valuesa re "1.1" and "1.2"
	 */
	public void setSoapVersion(String version) {
		m_soapVersion = version;
	}

	/**
	 * Retuns this endpoints' preferred soap version.
	 */
	public String getSoapVersion() {
		return m_soapVersion;
	}

	/**
	 * Query if this endpoint supports REST.  This flag is set from oracle-web-services.xml
	 */
	public boolean isRestSupported() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof POXHttpBindingServiceFeature) {
                    return true;
                }
            }
            return false;
        }
		return m_restSupport;
	}

	/**
	 * Set if this endpoint supports REST, overriding the value read from
	 * the oracle-webservices.xml.  This is to allow test servlet / wsdl / rest
	 * apps to easily change the endpoint's rest support.
	 */
	public void setRestSupported(boolean enabled) {
		m_restSupport = enabled;
	}

	/**
	 * Query if this endpoint supports SOAP by reading the soap-support flag
	 * in the oracle-webservices.xml.
	 */
	public boolean isSoapSupported() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof SOAPRequestProcessingServiceFeature) {
                    return true;
                }
            }
			return false;
        }
		return m_soapSupport;
	}

	/**
	 * Sets the soap-support flag (or it's default) for this endpoint.  Used
	 * to allow the wsdl-test facility to override this flag to allow use in
	 * rest-test style page.
	 */
	public void setSoapSupported(boolean enabled) {
		m_soapSupport = enabled;
	}

	/**
	 * Check if the mtom flag in the oracle-webservices.xml for this endpoint is true.  Returns false if null.
	 */
	public boolean isMtomSupported() {
		Boolean mtom = getMtomSupported();
		// An unset value counts as not supported.
		return mtom != null?mtom.booleanValue():false;
	}

	/**
	 * Return a Boolean rather than true | false to call out no value set.
	 */
	public Boolean getMtomSupported() {
		// Any MTOMFeature means true. Otherwise the descriptor or port component value is
		// returned, null when neither set it.
		if(features != null){
			for (WebServiceFeature f : features) {
				if(f instanceof MTOMFeature){
					return Boolean.TRUE;
				}
			}
		}
		return mtomSupport;
	}

	/**
	 * Sets the mtom support for this endpoint. Not sure we need a setter for this but may be used to adjust the wsdl-test.
	 */
	public void setMtomSupported(Boolean enabled) {
		mtomSupport = enabled;
	}

	public Integer getMtomThreshold() {
		if(features != null){
			for (WebServiceFeature f : features) {
				if(f instanceof MTOMFeature){
					// A feature's threshold wins over the descriptor threshold, which defaults to
					// 0.
					return ((MTOMFeature)f).getThreshold();
				}
			}
		}
		return mtomThreshold;
	}
    /**
     * Sets the mtom threshold for this endpoint.
     */
    public void setMtomThreshold(int threshold) {
    	mtomThreshold = threshold;

    }
	/**
	 * Return the endpoint's associated runtime data.
	 */
	public WebServiceEndpointRuntimeData getRuntimeData() {
		return m_runtimeData;
	}

	/**
	 * Set's the endpoint runtime data associated with this endpoint.
	 */
	public void setRuntimeData(WebServiceEndpointRuntimeData runtimeData) {
		m_runtimeData = runtimeData;
	}

	/**
	 * Return the maximum size of this endpoint's request payload in bytes
	 */
	public long getMaxRequestSize() {
        // A feature's size wins. Otherwise the descriptor value is returned, -1 unless set.
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof MaxRequestSizeFeature) {
                    return ((MaxRequestSizeFeature) f).getMaxRequestSize();
                }
            }
        }
		return m_maxRequestSize;
	}

	/**
	 * Sets the maximum size of this endpoint's request payload in bytes.
	 */
	public void setMaxRequestSize(long maxRequestSize) {
		m_maxRequestSize = maxRequestSize;
	}

	/**
	 * Sets the sub-context for this endpoint (eg after the servlet-mapping).
	 * Is used to compute 'legacy' static custom endpoint address uris for
	 * reuse inside the container.
	 */
	public void setEndpointAddressSubContextURI(String uri) {
        if (uri == null) {
            m_endpointAddressSubContextUri = null;
            return;
        }

        // For rest, strip off slash /*
        m_endpointAddressSubContextUri = uri.startsWith("/") ? uri : '/' + uri;

        if (isRestSupported() && uri.endsWith("/*")) {
            m_endpointAddressSubContextUri = m_endpointAddressSubContextUri.substring(0,
                    (m_endpointAddressSubContextUri.length() - 2));
        }
    }

    /**
     * Returns the sub-context for this endpoint (eg after the context and
     * servlet-mapping) when it was set explicitly, or null if it wasn't set.
     */
    public String getEndpointAddressSubContextUriNoDefault() {
        return m_endpointAddressSubContextUri;
    }

    /**
     * Returns the sub-context for this endpoint (eg after the context and
     * servlet-mapping). Default is to return the endpoint name, but allows
     * it to be adjusted/overridden when present in the oracle-webservices.xml
     * used for WS tooling.
     */
    public String getEndpointAddressSubContextUri() {
        if (m_endpointAddressSubContextUri != null) {
            return m_endpointAddressSubContextUri;
        }
        // The default sub-context is "/" plus the sanitized endpoint name.
        return "/" + getEndpointName();
    }

    /**
     * Sets the url for this endpoint at runtime.
     */
    public void setEndpointAddressURL(URL url) {
        m_endpointAddressURL = url;
        // Keeps the URI in step with the URL, so getEndpointAddressURI returns this path instead
        // of a computed one.
        m_endpointAddressURI = url.getPath();
    }

    public void setEndpointAddressURI(String uri) {
        m_endpointAddressURI = uri;
    }

    /**
     * Queries if a non-empty endpoint address uri has been set.
     */
    public boolean hasEndpointAddressURI() {
        return ((m_endpointAddressURI != null) && m_endpointAddressURI.length() > 0);
    }

    public String getEndpointAddressURI() {
        // Computed once and cached. Example: context root "/ctx" and sub-context "/Echo" give
        // "/ctx/Echo", and a blank context root gives "/Echo". Later changes to the context root
        // or endpoint name are not picked up.
        if (m_endpointAddressURI == null) {
            WebServicesDescriptor wsd = getWebService().getWebServicesDescriptor();
            if (wsd != null && wsd.getContextRoot() != null && wsd.getContextRoot().trim().length() > 0) {
                m_endpointAddressURI = wsd.getContextRoot() + getEndpointAddressSubContextUri();
            } else {
                m_endpointAddressURI = getEndpointAddressSubContextUri();
            }
        }
        return m_endpointAddressURI;
    }

    /**
     * This flag indicates whether or not we need to dime encode requests
     * targeted for this endpoint.
     */
    public void setDimeEncode(boolean dimeEncode) {
        m_dimeEncode = dimeEncode;
    }

    /**
     * This flag indicates whether or not we need to dime encode requests
     * targeted for this endpoint.
     */
    public boolean isDimeEncode() {
        return m_dimeEncode;
    }

    /**
     * Returns the jndi name of a destination for use as an endpoint uri if this
     * endpoint qualifies as a jmswrapper (not jms binding jaxrpc).
     */
    public String getJndiDestinationName() {
        return m_jndiDestinationName;
    }

    /**
     * Set's the jndi name of a destination for use if this endpoint qualifies
     * to be delivered as a jmswrapper.
     */
    public void setJndiDestinationName(String jndiDestinationName) {
        this.m_jndiDestinationName = jndiDestinationName;
    }

    /**
     * Returns the jndiConnectionFactoryName for accessing the
     * javax.jms.ConnectionFactory for message exchanges over jms.
     */
    public String getJndiConnectionFactoryName() {
        return m_jndiConnectionFactoryName;
    }

    /**
     * Set's the jndiConnectionFactoryName for accessing the
     * javax.jms.ConnectionFactory for message exchanges over jms.
     */
    public void setJndiConnectionFactoryName(String jndiConnectionFactoryName) {
        this.m_jndiConnectionFactoryName = jndiConnectionFactoryName;
    }

    /**
     * Retrieves the runtime endpoint address for this endpoint.
     */
    public URL getEndpointAddressURL() {
        return m_endpointAddressURL;
    }

    /**
     * Sets the implementor type. Used to disambuguate between multiple
     * endpoints implemented by the same impl class instance where that instance
     * offers the same implementation (same inputs & outputs) of the same
     * webservice interface.
     */
    public void setImplementorType(String implementorType) {
        this.m_implementorType = implementorType;
    }

    /**
     * Gets the implmentor type. Used to disambuguate between multiple
     * endpoints implemented by the same impl class instance where that instance
     * offers the same implementation (same inputs & outputs) of the same
     * webservice interface.
     */
    public String getImplementorType() {
        return m_implementorType;
    }

    /**
     * Sets an element in the namespace map. Primarily used to convert between
     * java package names and XML namespaces representing elements defined in
     * that java package. Key would be the java package name, value would be the
     * XML namespace.
     */
    public void setXMLNamespace(String name, String value) {
        if (m_xmlNamespace == null) {
            m_xmlNamespace = new HashMap<String, String>();
        }

        m_xmlNamespace.put(name, value);
    }

    /**
     * Elements in the namespace map. Primarily used to convert between java
     * package names and XML namespaces representing elements defined in that
     * java package. Given a java package name, return it's XML namespace.
     */
    public String getXMLNamespace(String name) {
        // After cleanUp, every lookup returns "" instead of null. Before it, an unknown package
        // returns null.
        if (m_xmlNamespace == null) {
            return ""; //$NON-NLS-1$
        }

        return m_xmlNamespace.get(name);
    }

    /**
     * Queries if the endpoint implementation is associated with a servlet-impl
     * class.
     */
    public boolean hasServletImplClass() {
        return (m_servletImplClassName != null);
    }

    /**
     * Sets the implementation class name associated with the endpoint
     * implementation instance (servelt or ejb). Used with JSEs indented to
     * marry up both the configuration and runtime-address with the same implemenation.
     */
    public void setServletImplClassName(String implClassName) {
        // The first class name set wins, so the web.xml value is not replaced by the descriptor's.
        if (m_servletImplClassName == null) // don't override impl class name from web.xml
        {
            m_servletImplClassName = implClassName;
        }
    }

    /**
     * Retuns the implementation class name associated with the endpoint
     * implementation instance (servelt or ejb). Used with JSEs indented to
     * marry up both the configuration and runtime-address with the same implemenation.
     */
    public String getServletImplClassName() {
        return m_servletImplClassName;
    }

    /**
     * Set the default name of the implementation ejb bean for this endpoint.
     * Needed to lookup up the ebjhome instance at runtime.
     */
    public void setEJBImplClassName(String implClassName) {
        // The first EJB class name set wins.
        if( getEJBImplClassName() == null){
            m_portComponent.setEJBImplClassName(implClassName);
        }
    }

    public String getEJBImplClassName() {
        return m_portComponent.getEJBImplClassName();
    }

    /**
     * Returns the security constraints of this endpoint, or an empty list if none.
     */
    public List getWebServicesSecurityConstraints() {
        if (m_webServiceSecurityConstraints == null) {
            // Returns the shared empty list when no constraint was added, so the result must not
            // be modified.
            return Collections.EMPTY_LIST;
        }
        return m_webServiceSecurityConstraints;
    }

    /**
     * Used for jaxrpc.  Remove a WSSC by position number.
     *
     * @param pos
     */
    public void removeWebServiceSecurityConstraint(int pos) {
        if (m_webServiceSecurityConstraints == null) {
            return;
        }

        // pos must be a valid index into the current list, or the list throws.
        m_webServiceSecurityConstraints.remove(pos);
    }

    /**
     * Used for jaxrpc.  Add a WSSC given a WebServiceSecurityConstraint bean.
     */
    public void addWebServiceSecurityConstraint(WebServiceSecurityConstraint constraint) {
        if (m_webServiceSecurityConstraints == null) {
            m_webServiceSecurityConstraints = new ArrayList<WebServiceSecurityConstraint>();
        }

        m_webServiceSecurityConstraints.add(constraint);
    }

    /**
     * Used for j2ee.  Add a WSSC given the constraint params.
     */
    public void addWebServiceSecurityConstraint(String displayName, boolean isSOAPPort, boolean isWSDLURL,
            String transportGuarantee, List roleNames) {
        WebServiceSecurityConstraint constraint = new WebServiceSecurityConstraint();

        constraint.setDisplayName(displayName);
        constraint.setSOAPPort(isSOAPPort);
        constraint.setWSDLURL(isWSDLURL);
        constraint.setTransportGuarantee(transportGuarantee);

        if (roleNames != null) {
            Iterator iter = roleNames.iterator();

            while (iter.hasNext()) {
                constraint.addRoleName((String) iter.next());
            }
        }

        addWebServiceSecurityConstraint(constraint);
    }

    /**
     * Returns the servlet class name for this endpoint, depending on its
     * calculated databindingmode.
     * <p/>
     * Determines if the servlet should be a single thread or not
     */
    public String getServletClassName() {
        // Resolution order: an explicit "jaxws" mode picks the provider servlet, and any other
        // non-empty mode picks a JAXRPC servlet. With no mode, a Java EE 5 port component picks
        // the provider servlet. Otherwise the single-threaded flag chooses between the two JAXRPC
        // servlets.
        if (databindingMode != null && !databindingMode.equals("")) { //$NON-NLS-1$
            if (databindingMode.equalsIgnoreCase("jaxws")) { //$NON-NLS-1$
                return PROVIDER_SERVLET_NAME;
            }
            if (m_singleThreaded) {
                return SOAP_SINGLE_THREAD_SERVLET_NAME;
            }
            return SOAP_SERVLET_NAME;
        }
        if (m_portComponent != null && m_portComponent.isJavaEE5()) {
            return PROVIDER_SERVLET_NAME;
        }
        if (m_singleThreaded)// different servlet class name if single threaded
            return SOAP_SINGLE_THREAD_SERVLET_NAME;
        return SOAP_SERVLET_NAME;

    }

    /**
     * Set the single-threaded attribute. Only valid for Web Service Endpoints
     */
    public void setSingleThreaded(boolean singleThreaded) {
        this.m_singleThreaded = singleThreaded;
    }

    /**
     * Returns whether this Web Service Endpoint has been marked as single-threaded.
     *
     * @return The Web Service Endpoints single-threaded state.
     */
    public boolean isSingleThreaded() {
        return m_singleThreaded;
    }

    /**
     * Query if this endpoint has any handlers registered in the j2ee deployment
     * descriptor.
     */
    public boolean hasHandlers() {
        return !m_portComponent.getHandlers().isEmpty();
    }

    /**
     * Add a handler to this endpoint
     */
    public void addHandler(Handler handler) {
        m_portComponent.addHandler(handler);
    }

    /**
     * Remove a handler from this endpoint
     */
    public void removeHandler(Handler handler) {
        m_portComponent.removeHandler(handler);
    }

    /**
     * Remove a handler from this endpoint using its name
     */
    public void removeHandlerByName(String handlerName) {
        for (Iterator iter = m_portComponent.getHandlers().iterator(); iter.hasNext();) {
            Handler h = (Handler) iter.next();
            // Only the first handler with that name is removed.
            if (h.getName().equals(handlerName)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Return a list of the handler chain associated with this endpoint.
     */
    public List<Handler> getHandlerChain() {
        return m_portComponent.getHandlers();
    }
    /**
     * Set the module name of the enclosing web service.
     */
    public void setModuleName(String moduleName) {
        getWebService().setJ2EEModuleName(moduleName);
    }

    /**
     * @return the module name, or null if none is set.
     */
    public String getModuleName() {
        String mod = getWebService().getJ2EEModuleName();
        // not set on the web service: fall back to the effective policy set feature
        if (mod == null && getFeatures() != null) {
            for (WebServiceFeature f: getFeatures()){
                if (f instanceof EffectivePolicySetFeature){
                    EffectivePolicySetFeature epsf = (EffectivePolicySetFeature)f;
                    ResourcePattern rp = epsf.getResourcePattern();
                    if (rp != null){
                        mod = rp.getTerm(ResourcePattern.Term.MODULE.toString());
                    }
                    return mod;
                }
            }
            return mod;
        }else return mod;
    }

	/**
     * Set the application name needed for optional web name in our NSURIs.
     */
    public void setApplicationName(String name) {
        getWebService().setApplicationName(name);
    }

    /**
     * Gets the enclosing enterprise application name as represented by the
     * application.xml. This method typically returns a non-null value if
     * ear-deployment, and a null value if war deployment.
     */
    public String getApplicationName() {
        String app = getWebService().getApplicationName();
        // Same fallback as getModuleName, using the application term of the first
        // EffectivePolicySetFeature.
        if (app == null && getFeatures() != null) {
            for (WebServiceFeature f: getFeatures()){
                if (f instanceof EffectivePolicySetFeature){
                    EffectivePolicySetFeature epsf = (EffectivePolicySetFeature)f;
                    ResourcePattern rp = epsf.getResourcePattern();
                    if (rp != null){
                        app = rp.getTerm(ResourcePattern.Term.APPLICATION.toString());
                    }
                    return app;
                }
            }
            return app;
        }else return app;
    }


	  public JMSTransportServiceFeature getJMSTransportServiceFeature() {
		  if (features != null) {
			  for (WebServiceFeature f : features) {
				  if (f instanceof JMSTransportServiceFeature) {
					  ServerMessages.getLogger().fine("return JMSTransportServiceFeature from features " + f);
					  return (JMSTransportServiceFeature)f;
				  }
			  }
		  }
			  ServerMessages.getLogger().fine("return JMSTransportServiceFeature from member " + m_jmsTransportServiceFeature);

		  return m_jmsTransportServiceFeature;
    }
	public void setJMSTransportServiceFeature(JMSTransportServiceFeature feature) {
		m_jmsTransportServiceFeature = feature;
	}
    /**
     * Converts QName string representation ("{namespace-uri}local-name") to QName object.
     * @param qname the string rep
     * @return QName object
     */
    private QName decodeQName(String qname) {
        QName rtn = null;

        // Both braces must be present, otherwise the result is null. "{urn:a}B" gives namespace
        // "urn:a" and local part "B". Text before '{' is dropped.
        if ((qname != null) && (qname.indexOf('{') != -1) && (qname.indexOf('}') != -1)) {
            String nsuri = qname.substring(qname.indexOf('{') + 1, qname.indexOf('}'));
            String localName = qname.substring(qname.indexOf('}') + 1);
            rtn = new QName(nsuri, localName);
        }

        return rtn;
    }

    /**
     * Returns a string representation of the <runtime> section of the endpoint.
     * @return xml representation of this endpoints runtime section
     */
    public String getRuntimeXML() {
        String result = null;
        Element oraclePortComponent = getDescriptorElement();
        if (oraclePortComponent != null) {
            Element runtimeElement = XMLUtil.getElementByName(oraclePortComponent, ELEMENT_RUNTIME);
            if (runtimeElement != null) {
                try {
                    StringWriter writer = new StringWriter();
                    ((XMLElement) runtimeElement).print(writer);
                    result = writer.toString();
                }
                catch (IOException e) {
                    ServerMessages.severeErrorWritingEndpointRuntimeConfig(getEndpointName(), e.getMessage());
                    if (ServerMessages.getLogger().isLoggable(Level.FINE)) {
                        ServerMessages.getLogger().log(Level.FINE, e.getMessage(), e);
                    }
                }
            }
        }
        return result;
    }

	    /**
     * Returns a string representation of the <soap address over jms section> of the endpoint.
     * @return xml representation of this soap jms endpoints runtime section
     */
    public String getSOAPJMSEndpointAddressXML(String indentation) {
		return JmsJrfUtil.getSOAPJMSEndpointAddressXML(getJMSTransportServiceFeature(), indentation);
    }

    /**
	 * Returns a string representation of the uddiKeyReferences and scope for
	 * the uddiPublication in the <deployment> section of the endpoint
	 * @param indentation - how many spaces to be used to indent.
	 * @return xml representation of the Key references and scope used for
	 *         publishing to UDDI
	 */
    public String getUddiPublicationXML(String indentation) {
        StringBuffer buf = new StringBuffer(indentation);
        String innerIndentation = indentation + "  ";
        // Output is produced only when both serviceName and businessKey are non-blank. Otherwise a
        // warning is logged and an empty string is returned. References need both key name and
        // value to be written.
        boolean goodMetadata = false;
        if (uddiPublicationMapping != null) {
            buf.append("<uddiPublication>\n");
            if (!empty(uddiPublicationMapping.getServiceName())) {
                buf.append(innerIndentation);
                buf.append("<serviceName>"
                        + uddiPublicationMapping.getServiceName()
                        + "</serviceName>\n");
                goodMetadata = true;
            }
            if (!empty(uddiPublicationMapping.getBusinessKey())) {
                buf.append(innerIndentation);
                buf
                        .append("<businessKey>"
                                + uddiPublicationMapping.getBusinessKey()
                                + "</businessKey>\n");
            } else {
                goodMetadata = false;
            }
            if (!empty(uddiPublicationMapping.getDescription())) {
                buf.append(innerIndentation);
                buf.append("<description>"
                        + uddiPublicationMapping.getDescription()
                        + "</description>\n");
            }
            if (!empty(uddiPublicationMapping.getServiceKey())) {
                buf.append(innerIndentation);
                buf
                        .append("<serviceKey>"
                                + uddiPublicationMapping.getServiceKey()
                                + "</serviceKey>\n");
            }
            if (!empty(uddiPublicationMapping.getDisplayName())) {
                buf.append(innerIndentation);
                buf.append("<displayName>"
                        + uddiPublicationMapping.getDisplayName()
                        + "</displayName>\n");
            }
            if (!empty(uddiPublicationMapping.getPublisher())) {
                buf.append(innerIndentation);
                buf.append("<publisher>" + uddiPublicationMapping.getPublisher()
                        + "</publisher>\n");
            }
            if (!empty(uddiPublicationMapping.getVersion())) {
                buf.append(innerIndentation);
                buf.append("<version>" + uddiPublicationMapping.getVersion()
                        + "</version>\n");
            }
            if (!empty(uddiPublicationMapping.getLifecycle())) {
                buf.append(innerIndentation);
                buf.append("<lifecycle>" + uddiPublicationMapping.getLifecycle()
                        + "</lifecycle>\n");
            }
            if (!empty(uddiPublicationMapping.getScope())) {
                buf.append(innerIndentation);
                buf.append("<scope>" + uddiPublicationMapping.getScope() + "</scope>\n");
            }
            if (!empty(uddiPublicationMapping.getCompatibility())) {
                buf.append(innerIndentation);
                buf
                        .append("<compatibility>" + uddiPublicationMapping.getCompatibility()
                                + "</compatibility>\n");
            }
            if (!empty(uddiPublicationMapping.getSynchronicity())) {
                buf.append(innerIndentation);
                buf
                        .append("<synchronicity>" + uddiPublicationMapping.getSynchronicity()
                                + "</synchronicity>\n");
            }
            List<UDDIKeyedReferenceMapping> references = uddiPublicationMapping.getReferences();
            if (references != null && references.size() > 0) {
                for (UDDIKeyedReferenceMapping keyrm : references) {
                    if (keyrm != null && !empty(keyrm.getKeyName())
                            && !empty(keyrm.getKeyValue())) {
                        buf.append(innerIndentation);
                        buf.append("<reference keyName=\"").append(
                                keyrm.getKeyName());
                        buf.append("\" keyValue=\"").append(
                                keyrm.getKeyValue()).append("\" />\n");
                    }
                }
            }
            buf.append(indentation);
            buf.append("</uddiPublication>\n");
        }

        if (uddiPublicationMapping != null && !goodMetadata) {
            // log a warning only if user has explicitly provided
            // uddiPublication info
            CommonMessages.warningMessage("UDDI publication information invalid");
            return new String();
        }
        return buf.toString();
    }

    /**
     * Returns a string representation of the WSAT configuration of the endpoint
     * @return a string representation of the WSAT Configuration
     */
    public String getWSATConfigXML(String indentation) {
        WSATConfig config = getWSATConfig();
        if (config == null)
            return "";

        return config.getWSATConfigElement(indentation);
    }


    /**
     * @return a string representation of the <policy-references> section of the
     *         endpoint
     */
    public String getPolicyReferenceXML(String indentation) {
        StringBuffer buf = new StringBuffer();
        String innerIndentation = indentation + "  ";

        if (!m_policyRefs.isEmpty()) {
            buf.append(indentation);
            buf.append("<" + ELEMENT_POLICY_REFS);
            if (m_policyRefs.isMetadataComplete()) {
                buf.append(" metadata-complete=\"true\"");
            }
            buf.append(">\n");
            Iterator<PolicyReference> iter = m_policyRefs.getPolicyReferences().iterator();
            while (iter.hasNext()) {
                buf.append(innerIndentation);
                buf.append(toXML(iter.next()));
                buf.append("\n");
            }
            buf.append(indentation).append("</" + ELEMENT_POLICY_REFS + ">\n");
        }

        return buf.toString();
    }

    private static String toXML(PolicyReference pr) {

        try {
            return XMLUtil.element2String(pr.toElement(XMLUtil.newDocument()), false);
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
            // A parser setup failure yields an empty string for that reference.
            return "";
        }

    }

    /**
     * Returns a string representation of the <operations> section of the
     * endpoint.
     *
     * @return xml representation of this endpoints operations
     */
    public String getOperationsXML(String indentation) {
        String result = null;
        String innerIndentation = indentation + "  ";

        if (getAllOperations().size() > 0) {
            StringBuffer buf = new StringBuffer(indentation);
            buf.append("<" + ELEMENT_OPERATIONS + ">\n");

            for (Iterator iter = allOperations.values().iterator(); iter.hasNext();) {
                // Each operation must be a WebServiceOperation. With no operations, the result is
                // an empty string.
                buf.append(((WebServiceOperation) iter.next()).toXML(innerIndentation));
            }
            buf.append(indentation + "</" + ELEMENT_OPERATIONS + ">\n");
            result = buf.toString();
        }
        return result == null ? "" : result;
    }

    /**
     * Returns the logging level in place fo this endpoint.
     */
    public Level getLoggingLevel() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof WSLoggingLevelFeature) {
                    String level = ((WSLoggingLevelFeature) f).getLoggingLevel();
                    // A blank level in the feature means no level, not a fallback to the
                    // descriptor level.
                    if(level == null || level.trim().length() == 0){
                        return null;
                    }
                    return Level.parse(level);
                }
            }
        }
        return m_loggingLevel;
    }

    /**
     * Sets the logging level in place fo this endpoint.
     *
     * @param level - need to use the java.util.logging.Level constants : FINE, FINER, FINEST, INFO, OFF ...
     */
    public void setLoggingLevel(Level level) {
        this.m_loggingLevel = level;
    }

    /**
     * Gets the Databinding Mode of this endpoint
     *
     * @return the databindingmode jaxrpc | jaxws
     */
    public String getDatabindingMode() {
        return databindingMode;
    }

    /**
     * Sets the Databinding Mode of this endpoint - overrides the binding style explicitly
     *
     * @param databindingMode jaxrpc | jaxws
     */
    public void setDatabindingMode(String databindingMode) {
        this.databindingMode = databindingMode;
    }

    /**
     * Returns the WSDL4J definition representation for this endpoint
     * @return WSDL4J definition
     */
    public Definition getWSDLDefinition() {
        try{
            // Cached after the first successful read. On failure the error is logged, null is
            // returned, and the next call tries again.
            if(m_definition == null){
                m_definition = WSDLUtils.getWSDLDefinition(getWSDL());
            }
        }catch(Exception e){
            CommonMessages.severeCannotReadWSDL(e);
        }
        return m_definition;

    }

    /**
     * Set the policy references as Map
     */
    public void setPolicyReferences(List<Map<String, String>> policyReferences) {
        // Replaces all existing references, including the metadata-complete flag. Each entry needs
        // "URI" and "category", or the call fails partway through with the earlier entries already
        // added.
        m_policyRefs = new PolicyReferences();
        Iterator<Map<String, String>> iter = policyReferences.iterator();
        while (iter.hasNext()) {
            Map<String, String> policyRef = iter.next();
            String uri = policyRef.get("URI"); //$NON-NLS-1$
            String category = policyRef.get("category"); //$NON-NLS-1$
            String enabled = policyRef.get("enabled"); //$NON-NLS-1$
            PolicyReference policyReference = null;
            if (category == null || uri == null) {
                throw new IllegalArgumentException("category and uri must be provided");
            }
            policyReference = new PolicyReference(uri, category, enabled);
            m_policyRefs.addPolicyReference(policyReference);
        }
    }

    /**
     * Return the policy references as Map
     */
    public Collection<Map<String, String>> getPolicyReferences() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        if (!m_policyRefs.isEmpty()) {
            Iterator<PolicyReference> iter = m_policyRefs.getPolicyReferences().iterator();
            while (iter.hasNext()) {
                PolicyReference policyRef = iter.next();
                result.add(policyRef.toMap());

            }

        }
        return result;
    }

    @Override
    public PolicyReferences getPolicyReferencesModel() {
        return getPolicyRefs();
    }

    public PolicyReferences getPolicyRefs() {
        return m_policyRefs;
    }

    /**
     * Attach the policy reference with the default enabled status
     *
     * @param uri URI to the policy. Must not be null.
     * @param category Must not be null.
     * @throw IllegalArgumentException if URI and category is null
     */
    public void attachPolicyReference(String uri, String category) {
        attachPolicyReference(uri, category, null);
    }

    /**
     * Attach the policy reference with the desired enabled status
     */
    public void attachPolicyReference(String uri, String category, String enabled) {

        if (category == null || uri == null) {
            throw new IllegalArgumentException();
        } else {
            attachPolicyReference(new PolicyReference(uri, category, enabled));
        }
    }

    public void attachPolicyReference(Map<String, String> policyReference) throws IllegalArgumentException {
        if (policyReference == null) {
            throw new IllegalArgumentException("Policy reference must not be null.");
        }
        String uri = policyReference.get("URI"); //$NON-NLS-1$
        String category = policyReference.get("category"); //$NON-NLS-1$
        // Only URI and category are read from the map, so the reference gets the default enabled
        // status.
        attachPolicyReference(uri, category);
    }

    public void attachPolicyReference(PolicyReference policyReference) throws IllegalArgumentException {
        if (policyReference == null) {
            throw new IllegalArgumentException("Policy reference must not be null.");
        }
        String uri = policyReference.getURI();
        if (uri == null) {
            throw new IllegalArgumentException("Policy reference must have a valid URI.");
        }
        m_policyRefs.addPolicyReference(policyReference);
    }

    /**
     * Detach the policy reference
     */
    public void removePolicyReference(String uri) {
        if (m_policyRefs.hasUri(uri)) {
            m_policyRefs.removePolicyReference(uri);
        }
    }

    /**
     * Change the policy reference enabled status
     */
    public void setPolicyReferenceStatus(String uri, boolean enabled) {
        if (!m_policyRefs.isEmpty()) {
            Iterator<PolicyReference> iter = m_policyRefs.getPolicyReferences().iterator();
            while (iter.hasNext()) {
                PolicyReference policyRef = iter.next();
                // The matching reference is removed and attached again, rebuilt from its URI and
                // category with the new status.
                if (policyRef.getURI().equals(uri) && policyRef.isEnabled() != enabled) {
                    //1.
                    removePolicyReference(uri);
                    //2.
                    attachPolicyReference(policyRef.getURI(), policyRef.getCategory(), Boolean.toString(enabled));
                }
            }
        }
    }

    /**
     * Return the policy reference status
     */
    public String getPolicyReferenceStatus(String uri) {
        if (!m_policyRefs.isEmpty()) {
            Iterator<PolicyReference> iter = m_policyRefs.getPolicyReferences().iterator();
            while (iter.hasNext()) {
                PolicyReference policyRef = iter.next();
                if (policyRef.getURI().equals(uri)) {
                    return Boolean.toString(policyRef.isEnabled());
                }
            }
        }
        return null;
    }

    /**
     * Merge the new policyReferences into the existing PolicyReferences without
     * overriding metadataComplete.
     * @param policyReferences
     */
    public void mergePolicyReference(PolicyReferences policyReferences) {
    	// Existing references stay. The metadata-complete flag of this endpoint is not taken from
    	// the merged set.
    	m_policyRefs.merge(policyReferences, false);
    }

    public List<Element> getPolicyReferences(Document doc) {
        return m_policyRefs.toElementList(doc);
    }

    /**
     * Check if the PCD has the legacy configuration. Just runtime element exists, now
     */
    public boolean hasLegacyConfig() {
        Element oraclePortComponent = getDescriptorElement();
        if (oraclePortComponent != null) {
            Element runtimeElement = XMLUtil.getElementByName(oraclePortComponent, ELEMENT_RUNTIME);
            if (runtimeElement != null) {
                return true;
            }
        }
        return false;
    }

    public Map<String, String> getSoapXml() {
        return m_soapXml;
    }

    public void setSoapXml(Map<String, String> soapxml) {
        m_soapXml = soapxml;
    }

    public boolean getConvertCData() {
        return m_convertCData;
    }

    public void setConvertCData(boolean set) {
        m_convertCData = set;
    }

    public boolean isMexEnabled() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof MEXRequestProcessingServiceFeature) {
                    return true;
                }
            }
            return false;
        }
        return getWebService().isMexEnabled();
    }

	public boolean isMtomEncodeFault() {
		if(features != null){
			for (WebServiceFeature f : features) {
				if(f instanceof MTOMEncodeFaultServiceFeature){
					return true;
				}
			}
			return false;
		}
		return getWebService().isMtomEncodeFaultEnabled();
	}

	/**
	 * Does this endpoint have policy references?
	 */
	public boolean hasPolicyReference() {
		return !m_policyRefs.isEmpty();
	}

	/**
	 * Does this endpoint have mtom policy reference - wsdl-test decision?
	 */
	public boolean hasMtomPolicyReference() {
		return m_policyRefs.hasMtom();
	}

	/**
	 * Return the wsBindingModel representing the effective UsagePolicy, Security Policy,
	 * Tranport Policy and Addressing Policy assembled for this endpoint.
	 */
	public PolicySubject getWsBindingModel() {
		return m_bindingModelProvider.getWsBindingModel();
	}

	/**
	 * Refresh the cached wsBindingModel used in the admin console after a change is made.
	 */
	public void refreshWsBindingModel() {

		// A new provider discards the cached binding model, which is rebuilt from the current
		// endpoint state.
		m_bindingModelProvider = new WSBindingModelProvider(this);
	}

	/**
	 * Return the topology node and object name used by web services as well for notifications.
	 */
	public String getTopologyNodePath() {
		DynamicEndpointNameHelper helper = getDynamicEndpointNameHelper();
		ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
		return managementAdapter.createNounName(helper);
	}

    public UDDIPublicationMapping getUddiPublicationMapping() {
        return uddiPublicationMapping;
    }

    public void setUddiPublicationMapping(
            UDDIPublicationMapping uddiPublicationMapping) {
        this.uddiPublicationMapping = uddiPublicationMapping;
    }

	private boolean empty(String s) {
		return (s == null || (s.trim().length() == 0));
	}

   /**
     * Store the bytes data for this endpoint's SEI
     */
    public void setSEIClassBytes(byte[] b) {
        seiClassBytes = b;
    }

    public byte[] getSEIClassBytes() {
        return seiClassBytes;
    }

  	public void setWebServiceModelingInfo(RmiModelInfo rmiModelInfo){
		this.webServiceModelingInfo = rmiModelInfo;
	}

	public RmiModelInfo getWebServiceModelingInfo(){
		return this.webServiceModelingInfo;
	}

    public String getEndpointIdentifier() {
        return endpointIdentifier;
    }

    public void setEndpointIdentifier(String endpointIdentifier) {
        this.endpointIdentifier = endpointIdentifier;
    }

    public boolean isEnabled() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof RequestProcessingServiceFeature) {
                    return true;
                }
            }
            return false;
        }
        return m_enabled;
    }

    public void setEnabled(boolean state) {
        m_enabled = state;
    }

    public boolean isSchemaValidateInput() {
        if (features != null) {
            for (WebServiceFeature f : features) {
                if (f instanceof SchemaValidationFeature) {
                    return true;
                }
            }
            return false;
        }
        return m_schemaValidate;
    }

    public void setSchemaValidateInput(boolean state) {
        m_schemaValidate = state;
    }

    public Conversational getConversationMetadata() {
        return conversation;
    }

    public void setConversationMetadata(Conversational pConversation) {
        conversation = pConversation;
    }

    public AsyncService getAsyncService() {
        return asyncService;
    }

    public void setAsyncService(AsyncService asyncService) {
        this.asyncService = asyncService;
    }

    /**
     * @return a list of xml schema elements as defined by the wsdl that defines
     *         this web service
     */
    public List<Element> getSchemaElements() {
        List<Element> schemaElements = new ArrayList<Element>();
        Map<String, Element> schemas = getSchemaMap();

        Collection<Element> elements = schemas.values();
        if (elements != null && elements.size() > 0) {
            schemaElements.addAll(elements);

        }
        return schemaElements;
    }

    /**
     * @return a map of xml schema elements as defined by the wsdl that defines
     *         this web service
     */
    public Map<String, Element> getSchemaMap() {
        Document wsdlElement = null;
        Map<String, Element> schemas = new HashMap<String, Element>();
        // Read and parse failures are printed and the map built so far, possibly empty, is
        // returned.
        try {
            wsdlElement = WSDLHelper.getWSDLDocument(this.getWSDL());
            SchemaHelper.populateSchemasFromWsdl(schemas, wsdlElement
                    .getDocumentElement(), null);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return schemas;
    }

    public void addOperation(QName portTypeQName, BindingOperation bop, String soapAction, String style, String use) {
        Operation op = bop.getOperation();
        String targetNamespace = portTypeQName.getNamespaceURI();
        Input input = op.getInput();
        Output output = op.getOutput();
        QName opName = new QName(targetNamespace, op.getName());
        // The operation name takes the port type's namespace. No input type is recorded for these
        // operations.
        WebServiceOperation wsOp = new WebServiceOperation(this, opName, input==null ? null : input.getName(),
                output==null?null:output.getName(), null, use);
        //only setup model when reaching here
        WebServiceOperationModelHelper.setupWebServiceOperationModel(wsOp, bop,
                portTypeQName, targetNamespace, style);
        // Operation models are created lazily. While none exist, the lookups by message return
        // null.
        if (m_wsOperationModels == null) {
            m_wsOperationModels = new ArrayList<WebServiceOperationModel>();
        }
        m_wsOperationModels.add(wsOp);
    }

    public WebServiceOperationModel getOperationModelFromInputMessage(SOAPMessage message) {
        if (m_wsOperationModels == null)
            return null;
        Iterator ops = m_wsOperationModels.iterator();
        return WebServiceOperationModelHelper.getOperationModelFromInputMessage(ops, message);
    }

    public WebServiceOperationModel getOperationModelFromOutputMessage(SOAPMessage message) {
        if (m_wsOperationModels == null)
            return null;
        Iterator ops = m_wsOperationModels.iterator();
        return WebServiceOperationModelHelper.getOperationModelFromOutputMessage(ops, message);
    }


    public WebServiceOperationModel getOperationModelFromFaultMessage(SOAPMessage message, QName[] faultNameReturnValue) {
        if (m_wsOperationModels == null)
            return null;
        Iterator ops = m_wsOperationModels.iterator();
        return WebServiceOperationModelHelper.getOperationModelFromFaultMessage(ops, message, faultNameReturnValue);
    }

    /**
     * Copies any deployment element settings (service name, tie class and
     * soap version) from the passed ep to this.
     * @param ep - the source to copy from.
     */
    public void copyDeploymentData(WebServiceEndpoint ep) {
		if(ep == null){
			return;
		}
		QName serviceName = ep.getServiceName();
		if(serviceName != null) {
			setServiceLocalPart(serviceName.getLocalPart());
			setServiceNamespaceUri(serviceName.getNamespaceURI());
		}
		// Tie class and soap version are copied even when null, clearing any values set here. The
		// service name is copied only when the source has one.
		setTieClassName(ep.getTieClassName());
		setSoapVersion(ep.getSoapVersion());
    }

    /**
     * close-API method : return null
     */
    public Properties getConfigurationProperties() {
        return null;
    }

    public String getComputedEjbRef() {
        return computedEjbRef;
    }

    public void setComputedEjbRef(String computedEjbRef) {
        this.computedEjbRef = computedEjbRef;
    }

    public String getVersionID() {
        return this.endpointVersionID;
    }

    public void setVersionID(String vID) {
        this.endpointVersionID = vID;
    }

    public Map<String, String> getEnvelopeLimits() {
        return m_envLimit;
    }

    public void setEnvelopeLimits(Map<String, String> limit) {
        this.m_envLimit = limit;
    }

    public StreamingAttachmentsConfig getStreamingAttachmentsConfig() {
        return streamingConf;
    }

	/**
     * Queries the SEI operation model(s) to find the operation name associated with
     * the SOAPMessage.
     */
    public QName getOperationNameFromInputMessage(SOAPMessage soapMessage) {
        WebServiceOperationModel model = getOperationModelFromInputMessage(soapMessage);
        QName opname = null;
        if (model != null){
            opname = model.getOperationName();
        }
        return opname;
    }

	    /**
     * Queries the SEI operation model(s) to find the operation name associated with
     * the SOAPMessage.
     */
	public QName getOperationNameFromOutputMessage(SOAPMessage soapMessage) {
		WebServiceOperationModel model = getOperationModelFromOutputMessage(soapMessage);
		QName opname = null;
		if (model != null) {
			opname = model.getOperationName();
		}
		return opname;
	}

	public String getJndiNamePrefixToSaveContext() {
		// Requires an async service; without one this throws NullPointerException.
		return getAsyncService().getResponseServiceRefName();
	}

	public void setWSATConfig(WSATConfig config) {
		m_portComponent.setWSATConfig(config);
	}

	public WSATConfig getWSATConfig() {
		return m_portComponent.getWSATConfig();
	}

	   // for portable presenter
    public void presentWSDL(WebServiceProcessor processor, ServletConfig servletConfig, HttpServletRequest servletRequest, OutputStream out) throws IOException, ServletException, WSDLException {
       JAXRPCPortableWSDLPresenter wsdlPresenter = new JAXRPCPortableWSDLPresenter(servletConfig);
       // The WSDL is written as UTF-8, and the processor must be a JAXRPCProcessor.
       wsdlPresenter.presentWSDL((JAXRPCProcessor) processor, servletRequest, new OutputStreamWriter(out,"UTF-8")); 
    }

    public Boolean getFastInfosetEnabled() {
		if (features != null) {
			for (WebServiceFeature f : features) {
				if (f instanceof FastInfosetServiceFeature) {
					return ((FastInfosetServiceFeature) f).isEnabled();
				}
			}
		}
		// null when features are absent or hold no FastInfoset feature. toFeatures treats that as
		// disabled.
		return null;
    }

    public WebServiceFeature[] getFeatures(){
        return this.features;
    }

	public void setFeatures(WebServiceFeature[] features) {
		this.features = features;
		for (WebServiceFeature f : features) {
			if (f instanceof JMSTransportServiceFeature) {
				// The JMS feature kept in the member is a copy with enabled set to false.
				// getJMSTransportServiceFeature still returns the feature from the array first, so
				// the copy is seen only when a later feature array has no JMS feature.
				JMSTransportServiceFeature.Builder jmsbuilder = JmsJrfUtil.cloneToBuilder((JMSTransportServiceFeature) f);
				jmsbuilder.enabled(false);
				m_jmsTransportServiceFeature = jmsbuilder.build();
			} else if (f instanceof AsyncWebServiceFeature) {
				AsyncService as = getAsyncService();
				if (as != null) {
					AsyncWebServiceFeature awsf = as.toFeature();
					// An async feature equal to the current service's own feature leaves the
					// existing AsyncService and its resolved references untouched.
					if (awsf.equals(f)) {
						continue;
					}
					AsyncService newAs = new AsyncService(((AsyncWebServiceFeature) f));
					// The remote setting does not come from the feature, so it is carried over
					// from the old service.
					newAs.setRemote(as.getRemote());
					if (ServerMessages.isLoggable(Level.FINE)) {
						ServerMessages.getLogger().log(
								Level.FINE,
								"setFeatures: Resetting ServiceRefMapping; " + as.getServiceRefMapping()
										+ ", ResponseServiceRefName; " + as.getResponseServiceRefName()
										+ ", new AS ResponseServiceRefName; " + newAs.getResponseServiceRefName());
					}
					// The old service-ref mapping is kept only when the response service ref name
					// is unchanged. Otherwise the new service starts without a mapping.
					if (as.getResponseServiceRefName() != null
							&& as.getResponseServiceRefName().equals(newAs.getResponseServiceRefName())) {
						newAs.setServiceRefMapping(as.getServiceRefMapping());
					}

					// It is our responsibility to resolve the SerivceRefName.  We can't just copy in the values of the
					//   old AsyncService.  So, we will reset our first usage so that ServiceRefAnalyzer will 
					//   find this endpointKey in the serviceRefMapping and set up the new AsyncService again.
					String ms = "";
					// The first-usage flags are set on the new service. Service-ref
					// resolution then runs again for the new AsyncService instead of reusing the
					// old values.
					newAs.setFirstUsageOfRequestPool(true, ms);
					newAs.setFirstUsageOfResponsePool(true, ms);

					setAsyncService(newAs);
				} else {
					setAsyncService(new AsyncService(((AsyncWebServiceFeature) f)));
				}
			} else if (f instanceof AtomicTransactionFeature) {
				setWSATConfig(WSATConfig.getWSATConfigFromFeature((AtomicTransactionFeature) f));
			}
		}
	}


    public CacheBinaryContentFeature getXTIConfiguration() {
        if (features != null) {
			// A CacheBinaryContentFeature set directly wins. Otherwise the policy set of the last
			// EffectivePolicySetFeature in the array is converted and searched. With no features,
			// the result is null.
			EffectivePolicySetFeature epsf = null;
            for (WebServiceFeature f : features) {
                if (f instanceof CacheBinaryContentFeature) {
                    return (CacheBinaryContentFeature)f;
                }
				if (f instanceof EffectivePolicySetFeature) {
					epsf = (EffectivePolicySetFeature) f;
				}
			}
			if (epsf != null) {
				WebServiceFeature[] wfArray = WSMPolicyHelper.TypeConverter.toWebServiceFeatures(epsf.getPolicySet());
				for (WebServiceFeature f : wfArray) {
					if (f instanceof CacheBinaryContentFeature) {
						return (CacheBinaryContentFeature) f;
					}
				}
			}
    	}
    	return null;
    }

	/**
	 * Builds the effective configuration as features. Each getter already consults the current
	 * features, so the result reflects them. Passing it back to setFeatures makes every flag
	 * feature-driven from then on.
	 */
	public WebServiceFeature[] toFeatures(){
		List<WebServiceFeature> featureList = new ArrayList<WebServiceFeature>();
		Boolean enabled = getFastInfosetEnabled();
		if(enabled != null && enabled){
			featureList.add(FastInfosetServiceFeature.builder().build());
		}
		if(isMexEnabled()){
			featureList.add(MEXRequestProcessingServiceFeature.builder().build());
		}
		if(isMtomEncodeFault()){
			featureList.add(MTOMEncodeFaultServiceFeature.builder().build());
		}
		// Always added, even when the size is the default -1, so a round trip keeps the value.
		featureList.add(MaxRequestSizeFeature.builder().maxRequestSize(getMaxRequestSize()).build());
		if(isRestSupported()){
			featureList.add(POXHttpBindingServiceFeature.builder().build());
		}
		if(isEnabled()){
			featureList.add(RequestProcessingServiceFeature.builder().build());
		}
		if(isSoapSupported()){
			featureList.add(SOAPRequestProcessingServiceFeature.builder().build());
		}
		if(isSchemaValidateInput()){
			featureList.add(SchemaValidationFeature.builder().build());
		}
		enabled = getMtomSupported();
		if(enabled != null && enabled){
			Integer threshold = getMtomThreshold();
			// Uses the configured threshold, 0 unless set. The no-argument MTOMFeature is used
			// only when no threshold is known.
			if(threshold != null){
				featureList.add(new MTOMFeature(threshold));
			} else {
			  featureList.add(new MTOMFeature());
			}
		}
		// Always added. When no level is set, the feature carries no level, and getLoggingLevel
		// then reads it back as null.
		WSLoggingLevelFeature.Builder b = WSLoggingLevelFeature.builder();
		if (getLoggingLevel() != null) {
			b.loggingLevel(getLoggingLevel().getName());
		}
		featureList.add(b.build());
		if(getExposeTestPage()){
			featureList.add(TestPageProcessingServiceFeature.builder().build());
		}			
		if(getExposeWsdl()){
			featureList.add(WSDLRequestProcessingServiceFeature.builder().build());
		}			
		if (getWSATConfig() != null) {
			featureList.add(getWSATConfig().toFeature());
		}
		if (getAsyncService() != null) {
			featureList.add(getAsyncService().toFeature());
		}
		WebServiceFeature[] a = new WebServiceFeature[featureList.size()];
		return featureList.toArray(a);
	}
	
	
	public void updateConfiguration(IPolicySet policySet) {
		// A policy set with validation errors is logged as one warning line of
		// "code:context:message." entries. The previous features stay in force.
		if (policySet.hasErrors(null)) {
			StringBuffer sb = new StringBuffer();
			for (IValidationError error : policySet.getErrors(null)) {
				sb.append(String.format("%s:%s:%s. ", error.getErrorCode(), error.getErrorContext(), error.getErrorMessage()));
			}
			ServerMessages.getLogger().log(Level.WARNING, sb.toString());
			return;
		}
		WebServiceFeature[] featureList = WSMPolicyHelper.TypeConverter.toWebServiceFeatures(policySet);
		setFeatures(featureList);
	}

	public boolean is11gMode() {
		return isWsm11gMode;
	}

	public void set11gMode(boolean is11gMode) {
		this.isWsm11gMode = is11gMode;
	}

	public void setPortTypeName(QName portTypeName) {
		this.portTypeName = portTypeName;
	}

	/**
	 * An explicitly set name wins. Otherwise a trailing "Port" is stripped from the wsdl port's
	 * local part, so "EchoPort" gives "Echo" and "Port" alone gives an empty local part. A port
	 * name without that suffix, or no port, gives null.
	 */
	public QName getPortTypeName() {
		if (portTypeName != null) { // explicitly set
			return portTypeName;
		}
		QName myPortName = getPortName();
		if (myPortName != null) {
			String local = myPortName.getLocalPart();
			String portString = "Port";
			if (local.endsWith(portString)) {
				// strip literal "Port" from end of name 
				return new QName(myPortName.getNamespaceURI(), local.substring(0, local.length() - portString.length()));
			}
		}
		return null;
	}
}
