/*
 * Applies WS-AtomicTransaction handling on the server side and advertises it in served WSDL. For
 * requests, responses and faults it looks up the WS-AT configuration and, when that is enabled
 * with flow type SUPPORTS or MANDATORY, hands the message to InboundWSATDelegate; all three steps
 * return true and are skipped entirely when tubes are enabled. As an Advertiser it rewrites the
 * WSDL definition in the advertisement context with a WS-AT policy for the resolved service and
 * port. The configuration comes from the endpoint's own WSATConfig, falling back to the port's
 * configuration properties.
 */
package oracle.j2ee.ws.server.transaction;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.Advertiser;
import oracle.fabric.common.InterceptorContext;
import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.transaction.AbstractWSATInterceptor;
import oracle.j2ee.ws.common.transaction.WSATConfig;
import oracle.j2ee.ws.common.transaction.WSATPlatformSupport;
import oracle.j2ee.ws.common.util.Features;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.provider.ProviderConfigImpl;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.provider.ProviderProcessor;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.provider.ProviderConfig;

/**
 * Extension point for WS-AT feature for the WS server side pipeline.
 *
 */
public class ServerWSATInterceptor extends AbstractWSATInterceptor implements Advertiser {

    /**
     * One delegate per interceptor, shared by every message this interceptor handles; its helper
     * is created on first use.
     */
    private InboundWSATDelegate delegate = new InboundWSATDelegate();

    
    /**
     * True only when the operation-id property is an OperationID with no output name; a missing or
     * differently typed property gives false.
     */
    public boolean isOneWayMEP(InterceptorContext<SOAPMessage> ctx) 
    {
      boolean oneWay = false;
      Object operationIdObject = 
            ctx.getProperty("oracle.j2ee.ws.mgmt.interceptor.operation-id");
        
      if ((operationIdObject!=null) && (operationIdObject instanceof OperationID)) 
      {
          if ( ((OperationID)operationIdObject).getOutputName()==null) 
          {
              oneWay = true;
          }
      }
      return oneWay;
    }

    /**
     * Get the WS-AT config
     * @param ctx
     * @return The WSATConfig
     */
    public WSATConfig doGetWSATConfig(InterceptorContext<SOAPMessage> ctx)
    {
        // Any endpoint property that is not a ProviderPort yields null, meaning no WS-AT
        // configuration.
        Object object = ctx.getProperty("oracle.integration.platform.web.service.endpoint");
        if (object != null && object instanceof ProviderPort) {
            return getWSATConfigFromProviderPort((ProviderPort)object);
        }
        return null;
    }
     
    /**
     * The endpoint's WSATConfig wins; the version and flowOption properties are used only when it
     * is null, and either may be null when passed on. No properties leaves the result null.
     */
    public static WSATConfig getWSATConfigFromProviderPort(ProviderPort providerPort)
    {
        WebServiceEndpoint webServiceEndpoint = providerPort.getWebServiceEndpoint();
        WSATConfig wsatConfig = getWSATConfig(webServiceEndpoint);
        if(wsatConfig == null)
        {
            Properties properties = providerPort.getConfigurationProperties();
            if(properties != null)
            {
                Object versionValue = properties.getProperty("weblogic.wsee.wsat.transaction.version");
                Object flowTypeValue = properties.getProperty("weblogic.wsee.wsat.transaction.flowOption");
                wsatConfig = WSATConfig.getWSATConfigFromProperties(versionValue,flowTypeValue);
            }
        }
        
        return wsatConfig;
    }
    
    /**
     * A null endpoint gives a null configuration.
     */
    public static WSATConfig getWSATConfig(WebServiceEndpoint webServiceEndpoint)
    {
        WSATConfig wsatConfig = null;
        if(webServiceEndpoint != null)
        {
            wsatConfig = webServiceEndpoint.getWSATConfig();
        }
        
        return wsatConfig;
    }
    
    /**
     * Never stops an advertisement request.
     */
    public boolean preProcessAdvertisementRequest(Map<String, Object> advertisementContext) throws AdvertisementException {
        return true;
    }

    /**
     * Acts only on WSDL requests on platforms that support WS-AT, and only when the processor,
     * port, configuration and definition are all present; otherwise the context is left as it was.
     */
    public void postProcessAdvertisementRequest(Map<String, Object> advertisementContext)
        throws AdvertisementException {
        if (WSATPlatformSupport.platformSupportsWSAT()) {
            if (advertisementContext != null) {
                Advertiser.REQUEST_TYPE requestType = (Advertiser.REQUEST_TYPE) advertisementContext.get("oracle.ws.request.type");
                if (Advertiser.REQUEST_TYPE.WSDL == requestType) {
                    WebServiceProcessor processor =
                        (WebServiceProcessor) advertisementContext.get("oracle.ws.processor");
                    if ((processor != null) && (processor instanceof ProviderProcessor)) {
                        WebServiceEndpointInfo port = ((ProviderProcessor) processor).getEndpoint();
                        if ((port != null) && (port instanceof ProviderPort)) {
                            ProviderPort providerPort = (ProviderPort) port;
                            QName serviceName = providerPort.getServiceName(); 
                            QName portName = providerPort.getPortName();
                            
                            // Missing service or port names are looked up from the dynamic service
                            // matching the path info; if none matches, the null names are still
                            // handed to the policy advertiser.
                            if ( (serviceName == null) || 
                                    (portName == null) ) {
                                // we are probably dealing with a dynamic endpoint
                                ProviderConfig providerConfig = ((ProviderProcessor)processor).getProviderConfig();
                                if ( (providerConfig != null) && 
                                     (providerConfig instanceof ProviderConfigImpl) ) {
                                    
                                    Object pathInfo = (String) advertisementContext.get("oracle.ws.pathinfo");
                                    
                                    if ( pathInfo != null ) {
                                        ProviderConfigImpl.DynamicService dynamicService = ((ProviderConfigImpl)providerConfig).getDynamicServiceEndpoint(pathInfo.toString());
                                        if ( dynamicService != null ) {
                                            serviceName = dynamicService.getWSDLService();
                                            portName = dynamicService.getWSDLPort();
                                        }
                                    }
                                }
                            }
                            // The configuration is taken from the provider port itself, not from
                            // the dynamic service.
                            WSATConfig config = getWSATConfigFromProviderPort(providerPort);
                            if (config != null) {
                                Definition definition =
                                    (Definition) advertisementContext.get("oracle.ws.definition");
                                if (definition != null) {
                                    // Replaces the definition in the context with the one the
                                    // policy advertiser returns.
                                    advertisementContext.put("oracle.ws.definition",
                                                             WSATPolicyAdvertiser.advertiseWSATPolicy(definition,
                                                                                                      serviceName,
                                                                                                      portName,
                                                                                                      config));
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Ignores its argument; returns false whenever tubes are enabled.
     */
    private boolean isEnabled(Map<String, Object> ctx)
    {
        /*
         * if tube mode is enabled,
         * WSTX takes care of its own WS-AT processing
         */
        return !Features.isTubesEnabled();
    }

    /**
     * A null or disabled configuration, or any flow type other than SUPPORTS or MANDATORY, skips
     * the delegate. The understood header is added to the processed-headers list only when both
     * exist.
     */
    public boolean processRequest(InterceptorContext<SOAPMessage> context) {
        if ( !isEnabled(context) ) {
            return true;
        }
    	WSATConfig config = getWSATConfig(context);
    	if (config!=null && config.isEnabled() &&
    		("SUPPORTS".equals(config.getFlowType()) 
    		 || "MANDATORY".equals(config.getFlowType())))
    	{
        	SOAPMessage request = context.getRequestMessage();
            QName  understoodHeader = delegate.doRequest(request, config);
            List<QName> processedHeaders = (List<QName>) context.getProperty("oracle.integration.platform.request.processed.headers");
            if ( (processedHeaders != null) && (understoodHeader != null) )
            {
              processedHeaders.add(understoodHeader);
            }
    	}
        return true;
    }

    /**
     * Clears the thread's transaction context through the delegate, whose result is always true.
     */
    public boolean processResponse(InterceptorContext<SOAPMessage> context) {
        if ( !isEnabled(context) ) {
            return true;
        }
    	WSATConfig config = getWSATConfig(context);
        if (config!=null && config.isEnabled() &&
                ("SUPPORTS".equals(config.getFlowType()) 
                 || "MANDATORY".equals(config.getFlowType())))
        {
            return delegate.doResponse(config);
        }
        return true;
    }

    /**
     * The delegate is called with a null exception and always returns true.
     */
    public boolean processFault(InterceptorContext<SOAPMessage> context) {
        if ( !isEnabled(context) ) {
            return true;
        }
    	WSATConfig config = getWSATConfig(context);
        if (config!=null && config.isEnabled() &&
                ("SUPPORTS".equals(config.getFlowType()) 
                 || "MANDATORY".equals(config.getFlowType())))
        {
            return delegate.doFault(config);
        }
        return true;
    }
}
