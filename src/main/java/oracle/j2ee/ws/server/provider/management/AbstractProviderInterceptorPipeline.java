/*
 * Sets up and drives the interceptor pipeline for one provider web-service endpoint. The
 * constructor makes sure a ProviderProcessor exists, configures its endpoint from the process WSDL
 * (statically when the processor already has an endpoint, dynamically otherwise), builds the
 * handler configuration, asks the subclass for the server pipeline, and registers this object on
 * the provider config if none is registered there yet. Only after that does the subclass register
 * its MBeans. The execute methods pass each message context to m_pipeline as a request, a response
 * or a fault, choosing between response and fault by looking for fault markers. Subclasses supply
 * the interceptor container, the pipeline itself, MBean registration and feature checks.
 */
package oracle.j2ee.ws.server.provider.management;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorException;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandler;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.Advertiser;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.soap.message.InterceptorInternalMessageContextImpl;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.mgmt.runtime.InterceptorContainerFactory;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.CompositeEndpointNameHelper;
import oracle.j2ee.ws.server.provider.ProviderConfigImpl;
import oracle.j2ee.ws.server.provider.ProviderDescription;
import oracle.j2ee.ws.server.provider.ProviderOperation;
import oracle.j2ee.ws.server.provider.ProviderPlatformManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.provider.ProviderProcessor;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;
import oracle.webservices.provider.DynamicEndpointNameHelper;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderProcessorInfo;

import org.w3c.dom.Element;

public abstract class AbstractProviderInterceptorPipeline implements ProviderInterceptorPipeline {
    protected ProviderProcessor m_processor = null;
    protected InterceptorHandler m_pipeline = null;
    protected String m_pathInfo = null;
    
    public AbstractProviderInterceptorPipeline() {
        super();
    }
    
    public AbstractProviderInterceptorPipeline(PortId portId, 
                                String pathInfo,
                                URL wsdlURL, 
                                ProviderProcessor processor, 
                                Definition processWsdl, 
                                Element config,
                                DynamicEndpointNameHelper endpointNameHelper) 
                        throws InstanceAlreadyExistsException {
        super();
        // getInterceptorContainer is called from this superclass constructor, so an override runs
        // before the subclass's own field initializers have run.
        InterceptorContainer container = getInterceptorContainer();

        // With no processor supplied, one is created from the port id's application and module
        // names.
        if (processor == null) {
            processor = new ProviderProcessor(portId.getAppName(), portId.getModuleName());
        }
        
        configureProcessorAndEndpoint(processor, processWsdl, portId, pathInfo, wsdlURL, 
                                      config, endpointNameHelper);
        // Must be assigned before createPipelineConfiguration, which puts m_processor into the
        // handler config and reads its OWSM config directory.
        m_processor = processor;
        m_pathInfo = pathInfo;
        m_pipeline = createServerPipeline(processor.getEndpoint(), container, 
                                          createPipelineConfiguration(portId));
        
        // A pipeline already registered on the provider config is kept, and this one is set only
        // when the slot is empty; the cast requires the config to be a ProviderConfigImpl.
        if (m_processor.getProviderConfig().getProviderInterceptorPipeline(null) == null) {
            ((ProviderConfigImpl)m_processor.getProviderConfig()).setProviderInterceptorPipeline(this);
        }
        
        // InstanceAlreadyExistsException is rethrown unchanged because the constructor declares
        // it, and anything else is wrapped in InterceptorException, which must therefore be
        // unchecked.
        try {
            registerWebServiceMBeans(endpointNameHelper);
     
        }catch (InstanceAlreadyExistsException e) {
            throw e;
        } catch (Exception e) {
            throw new InterceptorException(e);
        }
    }
    
    /**
     * Same as the full overload, with no endpoint name helper, so no topology node path is copied.
     */
    protected ProviderPort configureProcessorAndEndpoint(ProviderProcessor processor, 
                                                         Definition processWsdl, 
                                                         PortId portId, 
                                                         String pathInfo, 
                                                         URL wsdlURL, 
                                                         Element config) {
        return configureProcessorAndEndpoint(processor, processWsdl, portId, pathInfo, 
                                             wsdlURL, config, null);
    }
    
    /**
     * The descriptor element is replaced only when config is non-null. setBindingAndPortType has
     * to run before addOperationsToEndpoint, because that method reads the binding name back from
     * the endpoint to find the WSDL binding.
     */
    protected ProviderPort configureProcessorAndEndpoint(ProviderProcessor processor, 
                                                         Definition processWsdl, 
                                                         PortId portId, 
                                                         String pathInfo, 
                                                         URL wsdlURL, 
                                                         Element config, 
                                                         DynamicEndpointNameHelper endpointNameHelper) {
        ProviderPort endpoint = null;
        
        if (processor.getEndpoint() != null) {
            endpoint = doStaticProviderConfiguration(processor);
        }else{
            endpoint = doDynamicProviderConfiguration(portId, processor, 
                                                      wsdlURL, pathInfo, 
                                                      processWsdl, 
                                                      endpointNameHelper);
        }
        if (config != null) {
            endpoint.setDescriptorElement(config);
        }
        endpoint.setWebServiceName(portId.getServiceName());
        endpoint.setWsdlPort(getWsdlPort(processWsdl, portId));

        setBindingAndPortType(processWsdl, portId, endpoint);
        
        endpoint.setGeneratedWSDL(processWsdl);
        endpoint.setVersionID(portId.getVersionID());

        addOperationsToEndpoint(processWsdl, endpoint);
        return endpoint;
    }

    /**
     * Returns null when the service or the port is missing; otherwise the service's namespace is
     * paired with the port name, so service {urn:a}S with port P gives {urn:a}P.
     */
    private QName getWsdlPort(Definition processWsdl, PortId portId) {
        QName portName = null;
        Service service = getServiceFromDefinition(processWsdl, portId);
        if (service != null) {
            Port port = service.getPort(portId.getPortName());
            if (port != null) {
                portName = new QName(service.getQName().getNamespaceURI(), port.getName());
            }
        }
        return portName;
    }

    /**
     * The servlet link is preferred, and the EJB link is used only when the endpoint is
     * EJB-implemented and has no servlet link. The path info comes from the platform adapter, so
     * the constructor's pathInfo argument is not applied to the endpoint on this path.
     */
    private ProviderPort doStaticProviderConfiguration(ProviderProcessor processor) {
        ProviderPort endpoint = (ProviderPort) processor.getEndpoint();
        ProviderPlatformAdapter platformAdapter = ProviderPlatformManager.getProviderPlatformAdapter();
        String link = endpoint.getServletLink();
        if (endpoint.implementedByEjbComponent() && link == null) {
            link = endpoint.getEjbLink();
        }
        endpoint.setPathInfo(platformAdapter.getPathInfo(processor.getProviderConfig(), link));
        return endpoint;
    }
    
    /**
     * The WSDL URL is stored on the provider config, which is cast to ProviderConfigImpl. The new
     * endpoint is attached to the processor only after it is configured; the constructor then
     * reads it back through processor.getEndpoint to build the pipeline.
     */
    private ProviderPort doDynamicProviderConfiguration(PortId portId, 
                                                        ProviderProcessor processor, 
                                                        URL wsdlURL, 
                                                        String pathInfo, 
                                                        Definition processWsdl, 
                                                        DynamicEndpointNameHelper endpointNameHelper) {
        ProviderPort endpoint = new ProviderPort(portId.getServiceName());
        
        ((ProviderConfigImpl)processor.getProviderConfig()).setWSDLURL(wsdlURL);
        
        configureDynamicEndpoint(endpoint, processor, pathInfo, portId, processWsdl,
                                 endpointNameHelper);
        processor.setEndpoint(endpoint);
        return endpoint;
    }
    
    private void configureDynamicEndpoint(ProviderPort endpoint, ProviderProcessor processor, 
                                          String pathInfo, PortId portId, Definition processWsdl, 
                                          DynamicEndpointNameHelper nameHelper) {
        ProviderConfig providerConfig = processor.getProviderConfig();
        endpoint.setProviderConfig(providerConfig);
        endpoint.setPathInfo(pathInfo);
        endpoint.setProviderName(portId.getPortName());
        endpoint.setProviderDescription(new ProviderDescription());
        endpoint.setWSDLDefintion(processWsdl);
        
        // A topology node path is copied only from a CompositeEndpointNameHelper whose path is
        // non-null; other helpers leave the endpoint's path untouched.
        if (nameHelper != null && nameHelper instanceof CompositeEndpointNameHelper
            && ((CompositeEndpointNameHelper)nameHelper).topologyNodePath != null){
            endpoint.setTopologyNodePath(((CompositeEndpointNameHelper)nameHelper).topologyNodePath);
        }
        // The first endpoint configured against a ProviderConfigImpl becomes its provider port,
        // and later ones do not replace it.
        if (providerConfig != null && providerConfig instanceof ProviderConfigImpl) {
            if (((ProviderConfigImpl)providerConfig).getProviderPort() == null) {
                ((ProviderConfigImpl)providerConfig).setProviderPort(endpoint);
            }
        }
    }

    /**
     * Expects both the service and the named port to exist; unlike getWsdlPort there is no null
     * check, so a missing one surfaces as a NullPointerException.
     */
    private void setBindingAndPortType(Definition processWsdl, PortId portId, ProviderPort endpoint) {
        Service service = getServiceFromDefinition(processWsdl, portId);
        Binding binding = service.getPort(portId.getPortName()).getBinding();
        endpoint.setBinding(binding.getQName());
        endpoint.setPortTypeName(binding.getPortType().getQName());
    }
    
    /**
     * Takes the first match in the map's iteration order and returns null when neither an exact
     * nor a relaxed match exists.
     */
    private Service getServiceFromDefinition(Definition processWsdl, PortId portId) {
        Service result = null;
        Iterator iter = processWsdl.getAllServices().values().iterator();
        while (iter.hasNext()) {
            Service service = (Service) iter.next();
            if (QNameUtils.exactEquals(service.getQName(), portId.getServiceName())) {
                result = service;
                break;
            }
        }

        // if exact match wasnt found (likely everything but namespace match)
        // try to do a namespace "relaxed" match
        if (result != null) {
            return result;
        }
        iter = processWsdl.getAllServices().values().iterator();
        while (iter.hasNext()) {
            Service service = (Service) iter.next();
            if (QNameUtils.relaxedEquals(service.getQName(), portId.getServiceName())) {
                result = service;
                break;
            }
        }

        return result;
    }
    
    /**
     * Adds the operations of the endpoint's WSDL binding to the endpoint, each with its WSDL
     * model (body elements and WS-Addressing actions).
     */
    public static void addOperationsToEndpoint(Definition processWsdl, ProviderPort endpoint) {

        Binding binding = processWsdl.getBinding(endpoint.getBindingName());
        
        String soapBindingStyle = null;
        
        // The loop does not stop early, so when several SOAPBinding elements are present the last
        // one's style is used.
        List bExt = binding.getExtensibilityElements();
        if (bExt != null) {
            Object obj = null;
            for (int i = 0; i < bExt.size(); i++) {
                obj = bExt.get(i);
                if (obj instanceof SOAPBinding) {
                    soapBindingStyle = ((SOAPBinding) obj).getStyle();
                }
            }
        }
        if (soapBindingStyle == null) {
            // default
            soapBindingStyle = "document";
        }
        
        PortType portType = binding.getPortType();
        Iterator iter = portType.getOperations().iterator();
        while (iter.hasNext()) {
            Operation operation = (Operation) iter.next();

            String soapAction = null;
            String style = null;
            String inputName = null;
            String outputName = null;

            Input input = operation.getInput();
            if (input != null) {
                inputName = input.getName();
            }
            // A missing or empty input name becomes ":none" for the binding lookup, the same
            // substitution getUseAndSetStyleFromBinding applies.
            if (inputName == null || inputName.length() == 0) {
                inputName = ":none";
            }

            Output output = operation.getOutput();
            if (output != null) {
                outputName = output.getName();
            }
            // One-way operations keep a null output name rather than ":none", so an operation with
            // no output is looked up as (name, input, null).
            if (!OperationType.ONE_WAY.equals(operation.getStyle())) {
                if (outputName == null || outputName.length() == 0) {
                    outputName = ":none";
                }
            }

            // bop can be null; the operation is then still added with a null binding operation, a
            // null SOAP action and the binding-level style.
            BindingOperation bop = binding.getBindingOperation(operation.getName(), inputName, outputName);
            if (bop != null) {
                List ext = bop.getExtensibilityElements();
                if (ext != null) {
                    Object obj = null;
                    for (int i = 0; i < ext.size(); i++) {
                        obj = ext.get(i);
                        // As with the binding, a later SOAPOperation overrides an earlier one's
                        // action and style.
                        if (obj instanceof SOAPOperation) {
                            soapAction = ((SOAPOperation) obj).getSoapActionURI();
                            style = ((SOAPOperation) obj).getStyle();
                        }
                    }
                }
            }
            if (style == null) {
                style = soapBindingStyle;
            }

            endpoint.addOperation(portType.getQName(), bop, operation, soapAction, style);
        }

        // now that we have created all operations, we can add the use value
        iter = endpoint.getOperations().iterator();
        ProviderOperation providerOp = null;
        while (iter.hasNext()) {
            providerOp = (ProviderOperation) iter.next();
            // This second pass runs after every operation has been added. Each call also resets
            // the endpoint style, so the endpoint ends with the style worked out for the last
            // operation in iteration order.
            providerOp.setUse(getUseAndSetStyleFromBinding(providerOp, binding, endpoint));
        }        
    }
    
    /**
     * Looks up the binding operation again from the provider operation's names. Unlike the first
     * pass, an empty output name becomes ":none" here even for one-way operations. The result
     * defaults to "literal", and the endpoint style is set to "document" when no SOAPBinding
     * element turns up in the binding input.
     */
    private static String getUseAndSetStyleFromBinding(ProviderOperation providerOp, 
                                              Binding binding, 
                                              ProviderPort endpoint) {
        String use = null;
        boolean styleSet = false;

        if (binding != null) {
            String inputName = providerOp.getInputName();
            if (inputName == null || inputName.length() == 0) {
                inputName = ":none";
            }            
            String outputName = providerOp.getOutputName();
            if (outputName == null || outputName.length() == 0) {
                outputName = ":none";
            }                
            
            BindingOperation bop = binding.getBindingOperation(providerOp.getOperationName().getLocalPart(), 
                                                               inputName, outputName);
            if (bop != null) {
                BindingInput input = bop.getBindingInput();
                if (input != null) {
                    List ext = bop.getBindingInput().getExtensibilityElements();

                    if (ext != null) {
                        Object obj = null;
                        // The loop stops as soon as a SOAPBody supplies a use, so a SOAPBinding
                        // placed after that body is never seen.
                        for (int i = 0; i < ext.size() && use == null; i++) {
                            obj = ext.get(i);
                            if (obj instanceof SOAPBody) {
                                use = ((SOAPBody) obj).getUse();
                            }
                            if (!styleSet && obj instanceof SOAPBinding) {
                                endpoint.setStyle(((SOAPBinding) obj).getStyle());
                                styleSet = true;
                            }
                        }
                    }
                }
            }
        } 
        if (!styleSet) {
            endpoint.setStyle("document"); // default
        }
        if (use == null) {
            use = "literal";
        }
        return use;
    }

    /**
     * The processor is stored twice, as processor and as operation resolver. The port id is added
     * only when non-null. The container config, taken from
     * InterceptorContainerFactory.getCurrentInstance rather than from getInterceptorContainer,
     * goes under two keys when a current container exists. A nested map carries the OWSM config
     * directory.
     */
    private InterceptorHandlerInfo createPipelineConfiguration(PortId portId) {
        InterceptorHandlerInfo handlerInfo = new InterceptorHandlerInfo();
        @SuppressWarnings("unchecked")
        Map handlerConfig = new HashMap();
        handlerConfig.put("oracle.j2ee.ws.mgmt.interceptor.processor", m_processor);
        handlerConfig.put("oracle.j2ee.ws.mgmt.interceptor.operation-resolver", m_processor);
        if (portId != null) {
            handlerConfig.put("oracle.integration.platform.legacyInterceptorConfigPortIdentifier", portId);
        }

        InterceptorContainer interceptorContainer = InterceptorContainerFactory.getCurrentInstance();
        if (interceptorContainer != null) {
            handlerConfig.put("oracle.j2ee.ws.common.mgmt.interceptor.config", interceptorContainer.getConfig());
            handlerConfig.put("oracle.integration.platform.legacyInterceptorConfigProvider", 
                                          interceptorContainer.getConfig());
        }
        
        @SuppressWarnings("unchecked")
        Map attributes = new HashMap();
        attributes.put("oracle.j2ee.ws.mgmt.interceptor.application.directory", 
                       m_processor.getOwsmConfigDir());
        handlerConfig.put("oracle.j2ee.ws.mgmt.interceptor.application.attributes", attributes);
        handlerInfo.setHandlerConfig(handlerConfig);
        return handlerInfo;
    }
    
    protected abstract InterceptorHandler createServerPipeline(WebServiceEndpointInfo endpoint, 
                                                               InterceptorContainer interceptorContainer, 
                                                               InterceptorHandlerInfo pipelineConfiguration);
    
    /**
     * The service name falls back to the web-service QName and the port name to the endpoint name;
     * the application and module names come from m_processor, which must be set.
     */
    protected PortId getPortId(WebServiceEndpointInfo endpoint) {
        QName serviceName = null;
        if (endpoint.getServiceName() != null) {
            serviceName = endpoint.getServiceName();
        } else {
            serviceName = endpoint.getWebServiceQName();
        }
        String portName = null;
        if (endpoint.getPortName() != null) {
            portName = endpoint.getPortName().getLocalPart();
        } else {
            portName = endpoint.getEndpointName();
        }
        return new PortId(m_processor.getAppName(), m_processor.getModuleName(), serviceName, portName, 
                          endpoint.implementedByEjbComponent(), endpoint.getVersionID());
    }
    
    protected MBeanServer getMBeanServer() {
        return PlatformAdapterManager.getInstance().getManagementAdapter()
            .getMBeanServer();
    }

    protected abstract InterceptorContainer getInterceptorContainer();

    /**
     * Get processor.
     * 
     * @return processor.
     */
    public ProviderProcessorInfo getProcessor() {
        return m_processor;
    }
    
    /**
     * Null-safe, returning null until a processor has been assigned.
     */
    public WebServiceEndpointInfo getEndpoint() {
        return m_processor == null ? null : m_processor.getEndpoint();
    }
    
    protected abstract void registerWebServiceMBeans(DynamicEndpointNameHelper endpointNameHelper) throws Exception;
 
    public abstract boolean isManagementFeatureEnabled(String feature);
    
    /**
     * The fault chain runs only when hasFault finds a fault, and any exception thrown by
     * handleFault is swallowed so the caller's fault handling goes on.
     */
    public void executeInterceptorFaultChain(InterceptorInternalMessageContext msgContext) {
        if ((m_pipeline != null) && hasFault(msgContext)) {
            try {
                m_pipeline.handleFault(msgContext);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the opposite test from executeInterceptorFaultChain, so for a given context state only
     * one of the response and fault chains runs.
     */
    public void executeResponseInterceptorChain(InterceptorInternalMessageContext msgContext) {
        if ((m_pipeline != null) && !hasFault(msgContext)) {
            m_pipeline.handleResponse(msgContext);
        }
    }
    
    /**
     * A fault is detected when the context is marked as a failure, when either fault property is
     * set, or when the SOAP body holds a fault. The cast requires the context to be an
     * InterceptorInternalMessageContextImpl.
     */
    private boolean hasFault(InterceptorInternalMessageContext msgContext) {
        boolean hasFault = msgContext.getProperty("oracle.j2ee.ws.common.mgmt.interceptor.fault.exception") != null || 
            msgContext.getProperty("oracle.j2ee.ws.runtime.fault") != null ;
        return 
            ((InterceptorInternalMessageContextImpl)msgContext).isFailure() || 
            hasFault || 
            hasFault(msgContext.getMessage());
    }
    
    /**
     * A null message, or a SOAPException while reading the body, counts as no fault.
     */
    private boolean hasFault(SOAPMessage message) {
        boolean hasFault = false;
        
        if (message != null) {
            try {
                hasFault = message.getSOAPBody().hasFault();
            } catch (SOAPException e) {
            }
        }
        
        return hasFault;
    }

    /**
     * Without a pipeline the request always continues; otherwise the pipeline's handleRequest
     * result decides.
     */
    public boolean executeRequestInterceptorChain(InterceptorInternalMessageContext msgContext) {
        boolean doContinue = true;
        
        if (m_pipeline != null) {
            doContinue = m_pipeline.handleRequest(msgContext);
        }

        return doContinue;
    }

    public void postProcessAdvertisementRequest(Map<String, Object> advertisementContext)
        throws AdvertisementException {
        if (m_pipeline instanceof Advertiser) {
            ((Advertiser) m_pipeline).postProcessAdvertisementRequest(advertisementContext);
        }
    }

    /**
     * Returns false when the pipeline is not an Advertiser.
     */
    public boolean preProcessAdvertisementRequest(Map<String, Object> advertisementContext)
        throws AdvertisementException {
        if (m_pipeline instanceof Advertiser) {
            return ((Advertiser) m_pipeline).preProcessAdvertisementRequest(advertisementContext);
        }
        return false;
    }
}
