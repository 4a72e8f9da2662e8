/*
 * Checks the WS-Addressing headers of incoming requests and adds such headers to outgoing
 * responses, with the JRFContext as the state both directions share. processRequest reads the
 * request headers into an AddressingPropertiesImpl and stores it and its namespace on the context
 * as "incoming.addressing.properties" and "incoming.addressing.namespace". When a header is
 * missing or bad, it sets a fault as the response message, marks the status FAULT and returns
 * false. processResponse later takes "outgoing.addressing.properties" or builds new properties,
 * fills in Action and MessageID, and sets RelatesTo from the stored incoming message ID, so it can
 * only relate the reply if processRequest ran first on the same context. Whether addressing is
 * enabled or required is worked out from explicitlyDisabled, the feature, context flags and a
 * ProviderPort endpoint.
 */
package oracle.j2ee.ws.server.addressing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.OperationType;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.AddressingFeature;

import oracle.fabric.common.PolicyEnforcementException;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.addressing.AddressingNamespace;
import oracle.j2ee.ws.common.addressing.AddressingProcessor;
import oracle.j2ee.ws.common.addressing.AddressingPropertiesImpl;
import oracle.j2ee.ws.common.addressing.AddressingSOAPFault;
import oracle.j2ee.ws.common.addressing.RelationshipImpl;
import oracle.j2ee.ws.common.addressing.api.AddressingBuilder;
import oracle.j2ee.ws.common.addressing.api.AddressingConstants;
import oracle.j2ee.ws.common.addressing.api.AddressingException;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.addressing.api.Relationship;
import oracle.j2ee.ws.common.addressing.api.soap.SOAPAddressingProperties;
import oracle.j2ee.ws.common.async.AsyncMessageHelper;
import oracle.j2ee.ws.common.transport.ResponseStatus;
import oracle.j2ee.ws.common.tube.JRFContext;
import oracle.j2ee.ws.saaj.soap.soap11.Message11;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.addressing.AddressingHelper;

/**
 * Processes request and response messages for WS-Addressing headers. It also
 * validates the addressing headers.
 *
 */
public class ServerAddressingProcessor extends AddressingProcessor {
    /**
     * May be null; every use checks for null and then falls back to the context flags or the
     * endpoint.
     */
    private AddressingFeature feature;

    /**
     * When true, isAddressingEnabled and isAddressingRequired both return false, whatever the
     * feature or the context says.
     */
    boolean explicitlyDisabled = false;

    public ServerAddressingProcessor(AddressingFeature feature, boolean explicitlyDisabled) {
        this.feature = feature;
        this.explicitlyDisabled = explicitlyDisabled;
    }
    
    /**
     * Leaves explicitlyDisabled at false, so only the feature, the context and the endpoint
     * decide.
     */
    public ServerAddressingProcessor(AddressingFeature feature) {
        this.feature = feature;
    }

    /**
     * @return false, if fault handling is needed. true otherwise
     */
    public boolean processRequest(JRFContext context) {


        SOAPMessage req = null;
        try {
            // A request that cannot be read is treated like a missing one unless addressing is
            // required: the stack trace is printed and the request passes through unchecked.
            req = context.getRequestMessage();
        } catch (SOAPException e) {
            e.printStackTrace();
            if (isAddressingRequired(context)) {
                throw new WebServiceException(e);
            }
        }

        // No request to check, for example after an unreadable request that is not required to
        // carry addressing, so processing goes on unchanged.
        if (req == null){
            return true;
        }


        // A null namespace is taken to mean the request carries no addressing headers at all.
        String addressingNS = hasAddressingHeaders(req);
        // SOAPMessageImpl.getVersionEnum would work better in oracle.webservices.soap.SOAPMessage, but not implemented for 11g
        String soapVersion = (req instanceof Message11)?"soap1.1":"soap1.2";


        if (addressingNS == null) {
            // Write out the WS-*Addressing fault
            // Unless AddressingFeature.required is NOT Required
            if(!isAddressingRequired(context)){
                return true;
            }

            // The request has no addressing namespace of its own, so the fault is built with the
            // default namespace.
            SOAPMessage fault =
                AddressingSOAPFault.createAddressingAbsentFault(soapVersion,
                                            AddressingNamespace.getDefaultNamespace());
            // The fault response and the FAULT status are both set before returning false; the
            // tube then turns back with the packet instead of calling the next tube.
            context.setResponseMessage(fault);
            InternalMessageProperties.setResponseStatus(context, ResponseStatus.FAULT);
            return false;
        }

        // Collects the QNames of the headers that were read; they are added to the shared
        // processed-header list only if every check below passes.
        List<QName> list = new ArrayList<QName>();
        AddressingPropertiesImpl propImpl = new AddressingPropertiesImpl(addressingNS, true);
        // readHeaders reports a problem by returning an AddressingException rather than throwing
        // it, so a null result means the headers were read.
        AddressingException ae = propImpl.readHeaders(req, list);

        // Stored before the error check, so the properties and namespace are on the context even
        // when a fault is returned.
        context.setProperty("incoming.addressing.properties", propImpl);
        context.setProperty("incoming.addressing.namespace", addressingNS);
        if (ae != null) {
            SOAPMessage fault =
                AddressingSOAPFault.createAddressingFaultFromException(propImpl,soapVersion,
                                                                       addressingNS, ae);
            context.setResponseMessage(fault);
            InternalMessageProperties.setResponseStatus(context, ResponseStatus.FAULT);
            return false;
        }
        // Check if the action is present
        if(isAddressingRequired(context)){
            // Action is checked only when addressing is required; an Action that is present but
            // has no string form counts as missing.
            if (propImpl.getAction() == null || propImpl.getAction().toString() == null){
                SOAPMessage fault =
                AddressingSOAPFault.createAddressingActionRequiredFault(propImpl,soapVersion,
                                                                       AddressingNamespace.getDefaultNamespace());
                context.setResponseMessage(fault);
                InternalMessageProperties.setResponseStatus(context, ResponseStatus.FAULT);
                return false;
            }
            // Without an endpoint model the operation cannot be looked up, so the MessageID check
            // below is skipped.
            WebServiceEndpointModel endpoint =
                (WebServiceEndpointModel)context.getProperty("oracle.integration.platform.web.service.endpoint");
            if(endpoint != null){
                
                WebServiceOperationModel info = endpoint.getOperationModelFromInputMessage(req);
                // A MessageID is demanded only for a request-response operation, because
                // processResponse uses the incoming MessageID to fill the reply's RelatesTo.
                if ( info != null
                       && info.getMessageExchangePattern() == OperationType.REQUEST_RESPONSE 
                    && (propImpl.getMessageID() == null
                        || propImpl.getMessageID().toString() == null)) {
                    SOAPMessage fault =
                    AddressingSOAPFault.createAddressingMessageIDRequiredFault(propImpl, soapVersion,
                                                                           AddressingNamespace.getDefaultNamespace());
                    context.setResponseMessage(fault);
                    InternalMessageProperties.setResponseStatus(context, ResponseStatus.FAULT);
                    return false;
                }
            }
        }
        
        // The list may be absent from the context; in that case the headers read here are not
        // recorded anywhere.
        List<QName> processedHeaders =
            (List<QName>)context.getProperty("oracle.integration.platform.request.processed.headers");
        if (processedHeaders != null) {
            processedHeaders.addAll(list);
        }

        return true;
    }

    // TODO: return true if incoming message is processed by runtime ws*
    private boolean isAllowedToAddToResponseHeaders() {
        // Returns false on every call, so OLDprocessResponse returns at its check whenever the
        // response already carries addressing headers.
        return false;
    }

    /**
     * Adds WS-Addressing headers to the response message.
     * @param context
     * @return true to continue with the response
     */
    public boolean processResponse(JRFContext context, boolean isFaultMessage) {
        
        // Addressing is off for this exchange, so the response is sent without added headers.
        if (!isAddressingEnabled(context)) {
            return true;
        }

        SOAPMessage resp;
        try {
            // Unlike processRequest, which prints a read failure and may go on, a response that
            // cannot be read is rethrown as a WebServiceException.
            resp = context.getResponseMessage();
        } catch (SOAPException e) {
            throw new WebServiceException(e);
        }
        if (resp == null) {
            return true;
        }

        // Resolved in the order outgoing namespace, incoming namespace, default namespace; it is
        // used only if new properties must be built below.
        String wsaNamespace = getWSANamespace(context);
        if (!isAddressingEnabled(context)) {
            return true;
        }

        // Headers already in the response are left as they are and none are added.
        String addressingNS = hasAddressingHeaders(resp);
        if (addressingNS != null) {
            //TODO: return true if added by runtime ws*
            return true;
        }

        SOAPAddressingProperties wsaProperties =
            (SOAPAddressingProperties)context.getProperty("outgoing.addressing.properties");

        // No outgoing properties and a feature that does not require addressing means nothing is
        // added; this reads feature.isRequired directly, not isAddressingRequired.
        if (wsaProperties == null && feature != null && !feature.isRequired()) {
            return true;
        }

        String action = null;
        WebServiceEndpointModel endpoint =
            (WebServiceEndpointModel)context.getProperty("oracle.integration.platform.web.service.endpoint");

        // Without outgoing properties, an endpoint model is needed to find an action; otherwise
        // empty properties are built for the resolved namespace and filled in below.
        if (wsaProperties == null) {
            if (endpoint == null) {
                return true;
            }
            // Create a new one, populate from the input action
            AddressingBuilder builder =
                AddressingNamespace.getAddressingBuilder(wsaNamespace);
            wsaProperties =
                (SOAPAddressingProperties)builder.newAddressingProperties();
        }
        AttributedURI actionURI = wsaProperties.getAction();
        // An empty Action is filled in: on a fault, with the default fault action of the outgoing
        // namespace, falling back to the default namespace; otherwise, with the output action of
        // the operation matched to the response.
        if ( isEmptyValue(actionURI)) {
            if (endpoint == null) {
                // Reached only when outgoing properties came from the context with no Action,
                // since with no properties and no endpoint the method has already returned.
                throw new PolicyEnforcementException(PolicyEnforcementException.SERVER_FAULT_CODE, "Action header is required when addressing is enforced", null);
            }

            WebServiceOperationModel info = null;
            if(isFaultMessage){
                String namespace = (String)context.getProperty("outgoing.addressing.namespace");
                if (namespace == null) {
                    namespace = AddressingNamespace.getDefaultNamespace();
                }
                AddressingConstants constants = AddressingNamespace.getAddressingConstants(namespace);
                action = constants.getDefaultFaultAction();
            }else{
                info = endpoint.getOperationModelFromOutputMessage(resp);
                if(info!= null){
                    action= info.getOutputAction();
                }
            }


            // With no action found and no operation matched (which includes every fault, since
            // info stays null there), the headers are still written without an Action; only a
            // matched operation lacking an output action throws.
            if (isEmptyValue(action)) {
                // Only fail when an operation was matched.
                if (info != null) {
                    throw new PolicyEnforcementException(PolicyEnforcementException.SERVER_FAULT_CODE, "Action header is required when addressing is enforced", null);
                }
            }else{
                wsaProperties.setAction(action);
            }
        }

        AttributedURI msgID = wsaProperties.getMessageID();
        // Every response that gets headers here carries a MessageID, freshly made when none was
        // set.
        if ( isEmptyValue(msgID)) {
            // create a new messageID
            wsaProperties.setMessageID(AddressingHelper.generateNewMessageId());
        }
        // An existing RelatesTo is kept; otherwise, if the request had a MessageID, the reply
        // relates to it in the request's namespace, for example incoming MessageID X gives one
        // Relationship pointing to X.
        if(wsaProperties.getRelatesTo() == null){
            // attached response and this request
            SOAPAddressingProperties inboundProperties =
                (SOAPAddressingProperties)context.getProperty("incoming.addressing.properties");
            if(inboundProperties != null){
                AttributedURI messageID = inboundProperties.getMessageID();
                if(messageID != null){
                    wsaProperties.setRelatesTo(new Relationship[] {
                                               new RelationshipImpl(inboundProperties.getNamespaceURI(), messageID.getURI().toASCIIString()) 
                                           });
                }
            }
        }

        // Headers are written into the response message last, after Action, MessageID and
        // RelatesTo are settled.
        wsaProperties.writeHeaders(resp);

        return true;
    }
    /**
     * Previous variant of the response processing.
     * @param context
     * @return true to continue with the response
     */
    public boolean OLDprocessResponse(JRFContext context, boolean isFaultMessage) {

        SOAPMessage resp = null;
        try {
            // A read failure is printed and leaves resp null, so the method then returns true
            // without adding headers.
            resp = context.getResponseMessage();
        } catch (SOAPException e) {
            e.printStackTrace();
        }
        if (resp == null) {
            return true;
        }

        String wsaNamespace = getWSANamespace(context);

        if (!isAddressingEnabled(context)) {
            return true;
        }

        SOAPAddressingProperties wsaProperties =
            (SOAPAddressingProperties)context.getProperty("outgoing.addressing.properties");

        // If the response already has addressing headers, the runtime has set them
        boolean removeExistingHeaders = true;
        // removeExistingHeaders is not changed on any path, so the final writeHeaders call always
        // receives true.
        String addressingNS = hasAddressingHeaders(resp);
        if (addressingNS != null) {
            if (!isAllowedToAddToResponseHeaders()) {
                return true;
            }

            if (wsaProperties == null) {
                // With no outgoing properties, those already in the response are read in and
                // become the properties to complete and rewrite.
                wsaProperties = new AddressingPropertiesImpl(addressingNS, true);
                wsaProperties.readHeaders(resp);
            }else{
                // Each of MessageID, Action, RelatesTo and To is copied over only when it is
                // non-null in this object, so values already set in wsaProperties stay unless
                // replaced.
                SOAPAddressingProperties wsaPropertiesInResponse = new AddressingPropertiesImpl(addressingNS, true);
                // Copy each property over
                if(wsaPropertiesInResponse.getMessageID()!= null){
                    wsaProperties.setMessageID(wsaPropertiesInResponse.getMessageID());
                }
                if(wsaPropertiesInResponse.getAction()!= null){
                    wsaProperties.setAction(wsaPropertiesInResponse.getAction());
                }
                if(wsaPropertiesInResponse.getRelatesTo()!= null){
                    wsaProperties.setRelatesTo(wsaPropertiesInResponse.getRelatesTo());
                }
                if(wsaPropertiesInResponse.getTo()!= null){
                    wsaProperties.setTo(wsaPropertiesInResponse.getTo());
                }
            }
            if(wsaProperties.getRelatesTo() == null){
                // attached response and this request
                SOAPAddressingProperties inboundProperties =
                    (SOAPAddressingProperties)context.getProperty("incoming.addressing.properties");
                if(inboundProperties != null){
                    AttributedURI messageID = inboundProperties.getMessageID();
                    if(messageID != null){
                        wsaProperties.setRelatesTo(new Relationship[] {
                                                   new RelationshipImpl(inboundProperties.getNamespaceURI(), messageID.getURI().toASCIIString()) 
                                               });
                    }
                }
            }
        }

        // Unlike processResponse, this version asks isAddressingRequired, so context flags and a
        // ProviderPort endpoint can also force headers.
        if (wsaProperties == null && feature != null && !isAddressingRequired(context)) {
            return true;
        }


        String action = null;
        WebServiceEndpointModel endpoint =
            (WebServiceEndpointModel)context.getProperty("oracle.integration.platform.web.service.endpoint");

        if (wsaProperties == null) {
            if (endpoint == null) {
                return true;
            }
            // Create a new one, populate from the input action
            AddressingBuilder builder =
                AddressingNamespace.getAddressingBuilder(wsaNamespace);
            wsaProperties =
                (SOAPAddressingProperties)builder.newAddressingProperties();
        }
        AttributedURI actionURI = wsaProperties.getAction();
        if ( isEmptyValue(actionURI)) {
            if (endpoint == null) {
                throw new PolicyEnforcementException(PolicyEnforcementException.SERVER_FAULT_CODE, "Action header is required when addressing is enforced", null);
            }

            WebServiceOperationModel info = null;
            if(isFaultMessage){
                String namespace = (String)context.getProperty("outgoing.addressing.namespace");
                if (namespace == null) {
                    namespace = AddressingNamespace.getDefaultNamespace();
                }
                AddressingConstants constants = AddressingNamespace.getAddressingConstants(namespace);
                action = constants.getDefaultFaultAction();
            }else{
                info = endpoint.getOperationModelFromOutputMessage(resp);
                if(info!= null){
                    action= info.getOutputAction();
                }
            }


            if (isEmptyValue(action)) {
                // Only fail when an operation was matched.
                if (info != null) {
                    throw new PolicyEnforcementException(PolicyEnforcementException.SERVER_FAULT_CODE, "Action header is required when addressing is enforced", null);
                }
            }else{
                wsaProperties.setAction(action);
            }
        }

        AttributedURI msgID = wsaProperties.getMessageID();
        if ( isEmptyValue(msgID)) {
            // create a new messageID
            wsaProperties.setMessageID(AddressingHelper.generateNewMessageId());
        }
        
        try {
            // The response is put into the context properties first, so AsyncMessageHelper works
            // on this message; its IOException or SOAPException is printed and header writing
            // still goes ahead.
            InternalMessageProperties.setMessage(context.getProperties(), resp);
            AsyncMessageHelper.processResponse(context.getProperties(), isFaultMessage);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SOAPException e) {
            e.printStackTrace();
        }


        wsaProperties.writeHeaders(resp, removeExistingHeaders);

        return true;
    }

    private String getWSANamespace(JRFContext context) {
        String wsaNamespace =
            (String)context.getProperty("outgoing.addressing.namespace");
        // For example, with no outgoing namespace but an incoming one from processRequest, the
        // response uses the request's namespace.
        if (isEmptyValue(wsaNamespace)) {
            wsaNamespace =
                (String)context.getProperty("incoming.addressing.namespace");
            if (isEmptyValue(wsaNamespace)) {
                wsaNamespace = AddressingNamespace.getDefaultNamespace();
            }
        }
        return wsaNamespace;
    }
    

    
    /**
     * Enabled if the context flag says so, else by the feature's enabled setting; a ProviderPort
     * endpoint with JAX-WS addressing can still switch it on when both say no.
     */
    private boolean isAddressingEnabled(JRFContext context){
        // If addressing has been explicitly disabled then do not enable it.
        if (explicitlyDisabled) { return false; }
        boolean enabled = false;
        WebServiceEndpointModel endpoint =
            (WebServiceEndpointModel)context.getProperty("oracle.integration.platform.web.service.endpoint");
        if(InternalMessageProperties.isAddressingEnabled(context)){
            enabled = true;
        }else if( feature!= null){
            enabled = feature.isEnabled();
        }
        // For case when the endpont is enabled via WSDL but 
        // addressing feature is not enabled via @Addressing annotation.
        if(!enabled && endpoint != null && endpoint instanceof ProviderPort){
            enabled = ((ProviderPort)endpoint).isJAXWSAddressingEnabled();
        }
        return enabled;
    }
    
    /**
     * A feature that is not required lets the context (enabled and required together) or a
     * ProviderPort endpoint make addressing required; a required feature counts only if it is also
     * enabled; a null feature always gives false.
     */
    public boolean isAddressingRequired(JRFContext context){
        // If addressing has been explicitly disabled then do not enable it.
        if (explicitlyDisabled) { return false; }

        boolean required = false;

        WebServiceEndpointModel endpoint =
            (WebServiceEndpointModel)context.getProperty("oracle.integration.platform.web.service.endpoint");

        if(feature!=null && !feature.isRequired()){
            if(InternalMessageProperties.isAddressingEnabled(context) && InternalMessageProperties.isAddressingRequired(context)){
                required = true;
            }else if(endpoint != null && endpoint instanceof ProviderPort ){
                required = ((ProviderPort)endpoint).isJAXWSAddressingEnabled() && ((ProviderPort)endpoint).isJAXWSAddressingRequired();
            }
        }else if(feature!=null && feature.isEnabled()){
            required = feature.isRequired();
        }
        return required;
    }
}
