/*
 * Sends a SOAP response as a separate one-way request to a non-anonymous WS-Addressing endpoint:
 * either an explicit address, or the ReplyTo or FaultTo endpoint of the incoming request. The
 * public sendResponse methods pick the target address and build a Dispatch through createDispatch,
 * which sets addressing, the endpoint address, an SSL socket factory for https targets and a
 * policy subject. The private sendResponse then copies response properties and the action into the
 * request context and invokes one-way, optionally under a restored execution context. Afterwards
 * it reads the HTTP response code and whether the callback returned a fault into instance fields.
 * These fields are reset on every send, so getHttpResponseCode and gotSoapFaultFromCallback
 * describe only the most recent send.
 */
package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.api.FastInfosetClientFeature;
import com.oracle.webservices.api.FastInfosetContentNegotiationType;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.soap.AddressingFeature;

import oracle.dms.context.ExecutionContext;
import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.client.jaxws.DispatchImpl;
import oracle.j2ee.ws.client.jaxws.OracleDispatchImpl;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.addressing.AddressingNamespace;
import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.addressing.EndpointReferenceImpl;
import oracle.j2ee.ws.common.addressing.api.AddressingConstants;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.EndpointReference;
import oracle.j2ee.ws.common.addressing.api.ReferenceParameters;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.async.CallbackClientFactory;
import oracle.j2ee.ws.common.jaxb.PropertyType;
import oracle.j2ee.ws.common.jaxb.ServiceRefMapping;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.ServiceDelegateImpl;
import oracle.j2ee.ws.saaj.util.SSLUtil;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.portability.adapters.KeystoreInfo;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.addressing.AddressingHelper;
import oracle.webservices.portability.Keystore;

import org.w3c.dom.NodeList;

/**
 * Sends responses to non-anonymous WS-Addressing endpoints.
 */
public class NonAnonymousResponseHandler {
    /**
     * Supplies the async service, from which the callback service and its service-ref mapping are
     * taken, and the binding model used to build the policy subject.
     */
    private WebServiceEndpoint webServiceEndpoint;

    // HTTP response code and SOAP Fault (if any) of the last response sent
    private int httpResponseCode = 0;
    /**
     * Set to true only when the HTTP code is 300 or more and the reply read back from the callback
     * holds a fault.
     */
    private boolean gotSoapFaultFromCallback = false;

    /**
     * Wrapped execution context id. When it is non-null, it is unwrapped before each send and
     * deactivated afterwards, even if the send throws.
     */
    private String executionContextId = null;

    /**
     * Delegates with a null context id, so sends run without restoring any execution context.
     */
    public NonAnonymousResponseHandler(WebServiceEndpoint webServiceEndpoint) {
        this(webServiceEndpoint, null);
    }

    public NonAnonymousResponseHandler(WebServiceEndpoint webServiceEndpoint, String executionContextId) {
        this.webServiceEndpoint = webServiceEndpoint;
        this.executionContextId = executionContextId;
    }

    /**
     * Sends the response to the given address unless it is the WS-Addressing none URI.
     */
    public void sendResponse(SOAPMessageContext messageContext, SOAPMessage soapResponse, String address, String requestMessageId) throws Exception {
        // check if address is none, ignore in that case
        if (soapResponse != null && address != null) {
            // getNoneURI returns "" when the addressing namespace is unknown. In that case only an
            // empty address matches and is skipped; any other address is still sent to.
            if (address.equals(getNoneURI(messageContext, requestMessageId))) {
                return;
            }
            // Passes null for the fault flag, so fault detection happens later, and only if no
            // outgoing action is already set.
            Dispatch dispatch = createDispatch(messageContext, address, requestMessageId);
            sendResponse(dispatch, messageContext, soapResponse, null, requestMessageId);
        }
    }

    /**
     * The incoming addressing namespace is preferred and the outgoing one is the fallback. If
     * neither maps to known constants, the method logs at SEVERE and returns an empty string
     * instead of throwing.
     */
    public static String getNoneURI(SOAPMessageContext messageContext, String requestMessageId) {
        String ns = AddressingHelper.getIncomingAddressingNamespace(messageContext);
        if(ns == null) {
            ns = AddressingHelper.getOutgoingAddressingNamespace(messageContext);
        }
        AddressingConstants ac = AddressingNamespace.getAddressingConstants(ns);
        if(ac != null) {
            return ac.getNoneURI();
        }else{
            JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50187", new Object[]{requestMessageId}));
            return "";
        }
    }

    /**
     * Sends the response through the given dispatch and records the HTTP response code
     * and whether the callback returned a SOAP Fault.
     */
    private void sendResponse(Dispatch dispatch, SOAPMessageContext messageContext,
                              SOAPMessage soapResponse, Boolean isFaultMsg, String requestMsgId) throws Exception {
        // reset httpResponseCode and gotSoapFaultFromCallback since NonAnonymousResponseHandler can be reused
        // set httpResponseCode to an unreachable code so that actual value can be found from context below
        httpResponseCode = 0;
        gotSoapFaultFromCallback = false;

        // Apply response properties to the request context
        Map<String, Object> reqContext = dispatch.getRequestContext();
        // Entries are copied as-is into the request context and overwrite any existing keys with
        // the same name.
        Map<String, String> responseProperties = (Map)messageContext.get("oracle.webservices.async.ResponseProperties");
        if (responseProperties != null) {
            Set<String> keys = responseProperties.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key =  iterator.next();
                reqContext.put(key, responseProperties.get(key));
            }
        }

        // pass original http request headers (if any) on to the outgoing request
        reqContext.put("oracle.jrf.asyncws.original.http.request.headers",
            messageContext.get(javax.xml.ws.handler.MessageContext.HTTP_REQUEST_HEADERS));

        // Carries the protocol-message marker from the incoming context over to the outgoing
        // request.
        if (InternalMessageProperties.isProtocolMessage(messageContext)) {
            InternalMessageProperties.setProtocolMessage(reqContext);
        }

        // The action is chosen only when none is set yet. An explicit output action wins;
        // otherwise a fault gets the default fault action of the outgoing namespace. A non-fault
        // with no output action gets that null or empty value set as its action.
        if (AddressingHelper.getOutgoingAction(reqContext) == null) {
            String outputAction = InternalMessageProperties.getOutputAction(messageContext);
            if (outputAction == null || outputAction.length() == 0) {
                // A null flag means the caller has not checked yet, so the body is inspected only
                // here, when the action actually depends on it.
                if (isFaultMsg == null) {
                    isFaultMsg  = isFaultMessage(soapResponse);
                }
                if (isFaultMsg) {
                    AddressingConstants constants =  AddressingNamespace.getAddressingConstants(
                            AddressingHelper.getOutgoingAddressingNamespace(messageContext));
                    outputAction = constants.getDefaultFaultAction();
                }
            }
            AddressingHelper.setOutgoingAction(reqContext, outputAction);
        }

        try {
            // Unwrapping makes the stored context current for the one-way call; the finally block
            // deactivates it again.
            if (this.executionContextId != null) {
                // Restore the explicitly set execution context
                ExecutionContext.unwrap(this.executionContextId);
                // The diagnostic message is built only when FINER is loggable. Any exception from
                // it is printed and swallowed, so logging can never stop the send.
                if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINER)) {
                    ExecutionContext ec = ExecutionContext.get();
                    try {
                        String logMsg = "[MessageId: " + AddressingHelper.getIncomingMessageId(messageContext) + "]"
                            +" [Recovered complete ECID: " + this.executionContextId
                            +"] wrapped: ["+ec.wrap()+"] ECID: [" + ec.getECID()+
                            "] IDasString: ["+ec.getIDasString()+"] parentId: ["
                            + ec.getParentRID()+"] RIDasString: ["+
                            ec.getRIDasString() + "] RID: ["+ec.getRID()+
                            "] children: ["+Arrays.toString(ec.getChildren())+"]";
                        JAXWSLoggingUtil.log(Level.FINE, logMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // One-way call: no reply is returned here, so the HTTP code and any callback reply are
            // read from the response context in the finally block.
            dispatch.invokeOneWay(soapResponse);
        } finally {
            // Runs even when invokeOneWay throws, so the status is still recorded if the transport
            // set one, and the exception then propagates to the caller.
            if (this.executionContextId != null) {
                ExecutionContext.deactivateContext();
            }
            // find out http response code (and SOAP Fault, if any)
            Map<String, Object> respContext = dispatch.getResponseContext();
            if (respContext != null) {
                // If no code is reported, httpResponseCode stays at the 0 set above.
                Integer httpRespCode = (Integer) respContext.get(javax.xml.ws.handler.MessageContext.HTTP_RESPONSE_CODE);
                if (httpRespCode != null) {
                    httpResponseCode = httpRespCode.intValue();

                    // For example, a 500 logs the error, dumps the message that was sent and
                    // checks the callback's reply for a fault. A 202 only records the code.
                    if (httpResponseCode >= 300) {
                        JAXWSLoggingUtil.log(Level.SEVERE,
                            JAXWSMessages.getString("OWS-50109", new Object[]{requestMsgId, httpRespCode}));

                        dumpSoapMessage(Level.SEVERE,
                            JAXWSMessages.getString("OWS-50110", new Object[]{requestMsgId}),
                            soapResponse, requestMsgId);

                        // check if the callback returned a Soap Fault
                        SOAPMessage callbackResponse = InternalMessageProperties.getMessage(respContext);
                        // With no reply message, gotSoapFaultFromCallback stays false even for an
                        // error code.
                        if (callbackResponse != null) {
                            gotSoapFaultFromCallback = isFaultMessage(callbackResponse);
                            if (gotSoapFaultFromCallback) {
                                dumpSoapMessage(Level.SEVERE,
                                    JAXWSMessages.getString("OWS-50111", new Object[]{requestMsgId}),
                                    callbackResponse, requestMsgId);
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * Serializes the message as UTF-8 text for the log. A null message logs "Null"; any Throwable
     * during serialization is logged rather than rethrown, so dumping never disturbs the caller.
     */
    static void dumpSoapMessage(Level level, String title, SOAPMessage soapMessage, String messageId) {
        if (soapMessage == null) {
            JAXWSLoggingUtil.log(level, title + "["+messageId+"]: Null");
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            soapMessage.writeTo(out);
            String str = out.toString("utf-8");
            // dump only first 7000 characters + last 1000 characters
            if (str.length() > 8000) {
                str = str.substring(0, 7000) + "\n... too big a message ...\n"
                    + str.substring(str.length() - 1000);
            }
            JAXWSLoggingUtil.log(level, title + "["+messageId+"]\n" + str);
        } catch (Throwable e) {
            JAXWSLoggingUtil.log(level, title + JAXWSMessages.getString("OWS-50112", new Object[]{messageId}), e);
        }
    }

    /**
     * Sends the response to the ReplyTo endpoint of the incoming request, or to its
     * FaultTo endpoint if the response is a fault.
     */
    public void sendResponse(SOAPMessageContext messageContext, SOAPMessage soapResponse)
        throws Exception {
        // Stays null unless the FaultTo check below runs, and is handed on so the body is not
        // inspected twice.
        Boolean isFaultMessage = null;
        // Without incoming addressing properties there is no endpoint to reply to, so nothing is
        // sent.
        AddressingProperties inProperties = (AddressingProperties) messageContext.get("incoming.addressing.properties");
        if (inProperties == null) {
            return;
        }
        EndpointReference replyToEpr = inProperties.getReplyTo();
        EndpointReference faultToEpr = inProperties.getFaultTo();

        if (faultToEpr == null && replyToEpr == null) {
            // no endpoint to send the response to
            return;
        }

        // ReplyTo is the default target. FaultTo is used only if it differs from ReplyTo and the
        // response is a fault. For example, with ReplyTo absent, FaultTo present and a non-fault
        // response, effectiveEpr stays null and nothing is sent.
        EndpointReference effectiveEpr = replyToEpr;
        boolean useFaultToEpr = false;

        if (faultToEpr != null && !faultToEpr.equals(replyToEpr)) {
            isFaultMessage = isFaultMessage(soapResponse);
            if (isFaultMessage) {
                effectiveEpr = faultToEpr;
                useFaultToEpr = true;
            }
        }
        if (effectiveEpr == null) {
            return;
        }

        // The incoming message id becomes the RelatesTo of the response and is also used in log
        // messages.
        String address = effectiveEpr.getAddress().toString();
        String messageId = AddressingHelper.getIncomingMessageId(messageContext);
        String addressingNamespace = inProperties.getNamespaceURI();

        Dispatch dispatch = createDispatch(messageContext, address, messageId);

        Map<String, Object> reqContext = dispatch.getRequestContext();
        AddressingHelper.setOutgoingAddressingNamespace(reqContext, addressingNamespace);
        AddressingHelper.setOutgoingToAddress(reqContext, address);
        AddressingHelper.setOutgoingRelatesToMessageId(reqContext, messageId);
        // The element is always named ReplyTo, even when built from the FaultTo endpoint, and is
        // stored in the request context under the replyto-element key.
        SOAPElement replyToForSecurityContext = ((EndpointReferenceImpl)effectiveEpr).
            toSOAPElement(new QName(effectiveEpr.getNamespaceURI(), "ReplyTo") );

        // When FaultTo is the target, Identity elements from the ReplyTo endpoint are copied in so
        // that the element stored for the security context carries them.
        if(useFaultToEpr) {
            copyIdentityElement(replyToForSecurityContext, replyToEpr);
        }

        reqContext.put("oracle.integration.platform.async.request.replyto.element", replyToForSecurityContext);
        // Reference parameters of the chosen endpoint become headers of the response before it is
        // sent.
        addRefParamsToResponse(effectiveEpr, addressingNamespace, soapResponse);

        sendResponse(dispatch, messageContext, soapResponse, isFaultMessage, messageId);
    }

    /**
     * Leaves the element unchanged if it already has an Identity descendant. Otherwise it imports
     * deep copies of every Identity descendant of the ReplyTo element into the target element's
     * document and appends them.
     */
    private void copyIdentityElement(SOAPElement faultToForSecurityContext,
                                     EndpointReference replyToEpr) {
        JAXWSLoggingUtil.log(Level.FINE, "faultToForSecurityContext before adding the certificate: " + faultToForSecurityContext);

        String IdentityName = "Identity";
        NodeList idNodes = faultToForSecurityContext.getElementsByTagName(IdentityName);
        if(idNodes.getLength()>0) return;

        SOAPElement replyToForSecurityContext = ((EndpointReferenceImpl)replyToEpr).
            toSOAPElement(new QName(replyToEpr.getNamespaceURI(), "ReplyTo") );
        idNodes = replyToForSecurityContext.getElementsByTagName(IdentityName);

        // The list belongs to the separate ReplyTo element, so appending copies to the target does
        // not change its length during the loop.
        int numIdNodes = idNodes.getLength();
        for(int i=0;i<numIdNodes;i++) {
            faultToForSecurityContext.appendChild(
                faultToForSecurityContext.getOwnerDocument().importNode(idNodes.item(i), true));
        }
        JAXWSLoggingUtil.log(Level.FINE, "faultToForSecurityContext after adding the certificate: " + faultToForSecurityContext);

    }

    /**
     * Each reference parameter element gets a wsa:IsReferenceParameter="1" attribute in the
     * incoming namespace and is appended to the SOAP header, which is created if missing. With no
     * parameters or a null message, nothing changes.
     */
    private void addRefParamsToResponse(EndpointReference epr,
                                        String addressingNamespace,
                                        SOAPMessage responseMessage) throws SOAPException {
        ReferenceParameters refParams = epr.getReferenceParameters();
        if (refParams != null) {
            List<Object> list = refParams.getElements();
            if (responseMessage != null) {
                SOAPHeader soapHeader = AddressingUtils.ensureSOAPHeader(responseMessage);
                for (Object o : list) {
                    SOAPElement soapElement = (SOAPElement) o;
                    soapElement.addAttribute(
                        new QName(addressingNamespace, "IsReferenceParameter", "wsa"), "1");
                    soapHeader.addChildElement(soapElement);
                }
            }
        }
    }

    private Dispatch createDispatch(SOAPMessageContext incomingMessageContext,
                                    String replyTo, String messageId) throws InstantiationException {
        // The callback service and its service-ref mapping are available only when the endpoint
        // has an async service; otherwise both stay null.
        AsyncService asyncService = webServiceEndpoint.getAsyncService();
        ServiceRefMapping callbackSRMapping = null;
        ServiceDelegateImpl callbackService = null;
        // do this only if the async service is available
        if (asyncService != null) {
            callbackSRMapping = asyncService.getServiceRefMapping();
            callbackService = asyncService.getCallbackService();
        }
        Dispatch dispatch;

        // Without a callback service, a plain dispatch is created with an empty property map,
        // bound only to the reply address.
        if (callbackService == null) {
            dispatch = new OracleDispatchImpl(new DispatchImpl(new HashMap<String, Object>(), replyTo));
        } else { // prefer to create a Dispatch from the callback service, with the port name as the call back port
            QName callbackPortQName = null;
            // Only the first port returned is used. If there are none, a null port name is passed
            // to createDispatch.
            Iterator<QName>  portsIterator = callbackService.getPortsNoInitPortsFromWSDL();
            // pick the only port of the callback service
            if(portsIterator!=null && portsIterator.hasNext()) {
                // assume that there can be just one port in the callback service
                callbackPortQName = portsIterator.next();
            }
            
            WebServiceFeature[] enabledFeatures = null;
            
            // The array is sized 1 or 2. Addressing always occupies slot 0, and Fast Infoset
            // negotiation takes slot 1 only when the mapping configures it.
            FastInfosetClientFeature fiContentNegFeature = getFastInfosetContentNegotiationFeature(callbackSRMapping);
            if (fiContentNegFeature != null) {
               enabledFeatures = new WebServiceFeature[2];
               enabledFeatures[1] = fiContentNegFeature;
            } else {
              enabledFeatures = new WebServiceFeature[1]; 
            }

            // Addressing is both enabled and required on the callback dispatch.
            enabledFeatures[0] = new AddressingFeature(true, true);
            dispatch = callbackService.createDispatch(
                callbackPortQName,
                (JAXBContext) null,
                Service.Mode.MESSAGE,
                enabledFeatures
            );
        }

        // set this dispatch as addressing enabled
        InternalMessageProperties.setAddressingEnabled(dispatch.getRequestContext());
        // set the endpoint address
        dispatch.getRequestContext().put("javax.xml.ws.service.endpoint.address",
            replyTo);

        // for https addresses, put an SSLSocketFactory in the request context
        final String HTTPS = "https";
        if (replyTo.substring(0, HTTPS.length()).equalsIgnoreCase(HTTPS)) {
            SSLSocketFactory sslSocketFactory = getSSLSocketFactory(messageId, callbackSRMapping);
            if(sslSocketFactory == null) {
                JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50113", new Object[]{messageId}));
            }
            else {
                dispatch.getRequestContext().put("oracle.soap.transport.sslSocketFactory", sslSocketFactory);
            }
        }

        // The policy subject is added only when CallbackClientFactory returns one.
        PolicySubject policySubject = CallbackClientFactory.createPolicySubject(
            webServiceEndpoint.getAsyncService(), webServiceEndpoint.getWsBindingModel());
        if (policySubject != null) {
            dispatch.getRequestContext().put("oracle.jaxws.dispatch.policy.subject", policySubject); 
        }

        return dispatch;
    }
    
    /**
     * Returns null when no mapping or no negotiation value is configured. The value's text is
     * uppercased to match an enum constant name; a name with no matching constant makes valueOf
     * throw IllegalArgumentException.
     */
    private FastInfosetClientFeature getFastInfosetContentNegotiationFeature(ServiceRefMapping serviceRefMapping) {
      if (serviceRefMapping == null ||
          serviceRefMapping.getFastInfosetContentNegotiation() == null)
        return null;
      
      FastInfosetContentNegotiationType contentNeg = 
        FastInfosetContentNegotiationType.
            valueOf(serviceRefMapping.
                       getFastInfosetContentNegotiation().
                         value().
                           toUpperCase());
      FastInfosetClientFeature.Builder builder = FastInfosetClientFeature.builder();
      builder.fastInfosetContentNegotiation(contentNeg);
      builder.enabled(true);
      return builder.build();
    }

    /**
     * Counts as a fault if the body has a SOAP Fault or AsyncFault detects an async fault. A
     * SOAPException while reading the body yields false.
     */
    static boolean isFaultMessage(SOAPMessage message) {
        try {
            if (message.getSOAPBody().getFault() != null) {
                return true;
            }
            return AsyncFault.messageContainsAsyncFault(message);
        } catch (SOAPException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts from the platform keystore info. On WebLogic with a callback mapping, recognised SSL
     * properties build a fresh KeystoreInfo that replaces it. A factory is created only when a
     * trust store or key store location is known; otherwise, or on any exception, null is returned
     * after logging.
     */
    public SSLSocketFactory getSSLSocketFactory(String messageId, ServiceRefMapping callbackSRMapping) {
        SSLSocketFactory sslFactory = null;
        Keystore ks = null;
        boolean isWLS = false;
        
        // If platform detection fails, isWLS stays false and callback mapping properties are
        // ignored.
        try {
          ServerPlatformSupport support = ServerPlatformSupportFactory.getInstance();
          isWLS = support.isWebLogic();
        }
        catch(Throwable t) {
          
        }
        
        try {
            ks = PlatformAdapterManager.getInstance().getManagementAdapter().getKeystoreInfo();
            
            // handle callback.
            if (callbackSRMapping != null && isWLS) {
                JAXWSLoggingUtil.log(Level.FINE,
                    "callbackServiceRefMapping keystoreInfo=" + ks);
                List properties = callbackSRMapping.getProperty();
                if (properties != null && properties.size() > 0) {
                    KeystoreInfo ksinfo = new KeystoreInfo();
                    boolean hasKeyChanged = false;
                    // Null entries, non-PropertyType entries and properties with null values are
                    // all skipped and do not mark the keystore as changed.
                    for (Object prop : properties) {
                        if(prop == null || !(prop instanceof PropertyType))
                            continue;
                        PropertyType property = (PropertyType) prop;
                        String propName = property.getName();
                        String propValue = property.getValue();
                        // never log password values
                        String loggedValue = propName != null && propName.toLowerCase().contains("password")
                            ? "****" : propValue;
                        JAXWSLoggingUtil.log(Level.FINE,
                            "callbackServiceRefMapping property " + propName + " = " + loggedValue);

                        if ("javax.net.ssl.keyStore".equals(propName) && propValue != null) {
                            // got one of the properties...
                            ksinfo.setKeyStoreFileLoc(propValue);
                            hasKeyChanged = true;
                        }
                        else if ("javax.net.ssl.keyStoreType".equals(propName) && propValue != null) {
                            // got one of the properties...
                            ksinfo.setKeyStoreType(propValue);
                            hasKeyChanged = true;
                        }
                        else if ("HTTPClient.ssl.identityAlias".equals(propName) && propValue != null) {
                            // got one of the properties...
                            ksinfo.setKeyAlias(propValue);
                            hasKeyChanged = true;
                        }
                        else if ("javax.net.ssl.keyStorePassword".equals(propName) && propValue != null) {
                            // got one of the properties...
                            ksinfo.setKeyStorePassword(propValue);
                            hasKeyChanged = true;
                        }
                        else if ("javax.net.ssl.keyPassword".equals(propName) && propValue != null) {
                            // got one of the properties...
                            ksinfo.setKeyPassword(propValue);
                            hasKeyChanged = true;
                        }
                        else if ("javax.net.ssl.trustStore".equals(propName)  && propValue != null) {
                            // got one of the properties...
                            ksinfo.setTrustStoreFileLoc(propValue);
                            hasKeyChanged = true;
                        }
                        else if ("javax.net.ssl.trustStoreType".equals(propName) && propValue != null) {
                            // got one of the properties...
                            ksinfo.setTrustStoreType(propValue);
                            hasKeyChanged = true;
                        }
                        else if ("javax.net.ssl.trustStorePassword".equals(propName) && propValue != null) {
                            // got one of the properties...
                            ksinfo.setTrustStorePassword(propValue);
                            hasKeyChanged = true;
                        }
                    }
                    // The new info replaces the platform info entirely rather than merging with
                    // it. For example, a mapping that sets only trustStore yields info with no key
                    // store location.
                    if (hasKeyChanged) {
                        // if any of the keystore property changes for callback
                        ks = ksinfo;
                        JAXWSLoggingUtil.log(Level.FINE,
                            "callbackServiceRefMapping new keystoreInfo=" + ks);
                    }
                }
            }
            // At least one store location is needed. A trust store alone, a key store alone, or
            // both will build a factory.
            if (ks != null &&
                (ks.getTrustStoreFileLoc() != null || ks.getKeyStoreFileLoc() != null)) {
                //create a SSLSocketFactory using the keystoreFileLoc.
                sslFactory = SSLUtil.createSSLSocketFactory(ks.getTrustStoreFileLoc(),
                    ks.getTrustStorePassword(), 
                    ks.getTrustStoreType(), ks.getTrustStoreKeyType(), 
                    ks.getKeyStoreFileLoc(), 
                    ks.getKeyStorePassword(), 
                    ks.getKeyStoreType(), 
                    ks.getKeyStoreKeyType(),
                    ks.getKeyPassword(), 
                    ks.getKeyAlias(), ks.getSslType());
            }
            else {
                JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50114", new Object[]{messageId}));
            }
        }
        catch(Exception e) {
            JAXWSLoggingUtil.log(Level.CONFIG, JAXWSMessages.getString("OWS-50113", new Object[]{messageId}), e);
            if(ks != null) {
                JAXWSLoggingUtil.log(Level.CONFIG, ks.toString());
            }
        }
        JAXWSLoggingUtil.log(Level.FINE, "callbackServiceRefMapping sslFactory=" + sslFactory);
        return sslFactory;
    }

    /**
     * Returns 0 before any send, or when the last send reported no HTTP code.
     */
    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    /**
     * Can be true only after a send whose HTTP code was 300 or more.
     */
    public boolean gotSoapFaultFromCallback() {
        return gotSoapFaultFromCallback;
    }
}
