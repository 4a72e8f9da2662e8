/*
 * Turns an incoming SOAP exchange into serializable form so it can be carried through an
 * asynchronous pipeline and rebuilt later. setRequestMessageContext is called first. It takes a
 * snapshot of the caller's identity, tenant, execution context, the request bytes, MIME and HTTP
 * headers, addressing headers and the other context properties, each as strings or bytes.
 * setResponseMessageContext or setResponseSoapMessage later store the response the same way;
 * setResponseMessageContext also drops the request bytes. getMessageContext and getResponseMessage
 * rebuild live SAAJ and JAX-WS objects from the stored pieces on first use and cache them in
 * transient fields, which are empty again after Java deserialization.
 */
package oracle.j2ee.ws.server.jaxws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.dms.context.ExecutionContext;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.addressing.AddressingPropertiesImpl;
import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.SOAPMessageContextImpl;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.security.jps.JpsException;
import oracle.security.jps.runtime.AppSecurityContext;
import oracle.security.jps.util.SubjectUtil;
import oracle.security.opss.runtime.TenantInfo;
import oracle.webservices.addressing.AddressingHelper;

/**
 * This class holds the contextual data of an incoming request during an 
 * asynchronous pipeline
 *
 */
public class IncomingRequestData implements Serializable {
    /**
     * Fixed so that instances written to a queue by one run can still be read by another; changing
     * it makes previously stored instances unreadable.
     */
    static final long serialVersionUID           = 2879528131993113530L;

    private String    serviceName;

    private String    contextJndiNamePrefix;
    
    /**
     * The full request exactly as SOAPMessage.writeTo produced it, MIME parts included; it is
     * cleared to null once a response context is captured.
     */
    private byte[]    requestSoapMessage;
    
    private String    soapVersion;
    
    /**
     * keys and values are parallel lists: the entry at index i of keys pairs with index i of
     * values. Values hold toString() of the original objects, so a rebuilt context returns
     * strings, not the original types.
     */
    private List<String> keys;
    
    private List<String> values;
    
    private String    addressingNamespace;
    
    /**
     * Header name to string values, copied from the context's HTTP request headers; null when the
     * context had none.
     */
    private Map<String, List<String>> requestHeaders;
    
    private Map<String, List<String>> responseHeaders;
    
    /**
     * requestMimeHeaderKeys and requestMimeHeaderValues pair up by index; a header with two values
     * appears as two entries with the same name.
     */
    private List<String> requestMimeHeaderKeys;
    
    private List<String> requestMimeHeaderValues;
    
    /**
     * The addressing headers written into an otherwise empty SOAP message and serialized. Together
     * with addressingNamespace they are enough to rebuild the AddressingProperties without keeping
     * the live object.
     */
    private byte[]    addressingInfoBytesAsSoapMessage;
    
    private Set<String> roles;

    /**
     * Never filled from the message context, which resets it to null; only setSubject sets it.
     * When it is present, it takes priority over the snapshot fields in the user-name, anonymous
     * and subject-available getters.
     */
    private Subject subject;

    private String jaccPolicyContextID;

    /**
     * Context key whose value is a list of QNames; it is package-visible so other classes in the
     * package can use the same key.
     */
    static final String PROCESSED_HEADERS = "oracle.integration.platform.request.processed.headers";

    /**
     * Each QName is kept in QName.toString() form, "{namespace}local", which QName.valueOf parses
     * back in getMessageContext.
     */
    private List<String> processedHeadersQNames;

    // Internal members
    private transient SOAPMessage            responseSoapMessageObj             = null;
    
    /**
     * A non-null value marks the response as generated. It is kept next to the transient live
     * object above so the response survives serialization.
     */
    private byte[]                         responseSoapMessage             = null;
    
    private List<String> responseMimeHeaderKeys;
    
    private List<String> responseMimeHeaderValues;
    
    /**
     * Keys and values from the async response properties map, paired by index; both stay null when
     * that map was absent or empty.
     */
    private List<String> asyncResponsePropertyKeys;

    private List<String> asyncResponsePropertyValues;
    
    /**
     * Cache of the rebuilt context; transient, so after deserialization getMessageContext builds
     * it again from the stored fields.
     */
    private transient SOAPMessageContext     messageContext;
    
    /**
     * Created lazily by getMessageProperties; transient, so its contents do not survive
     * serialization.
     */
    private transient Map<AsyncMessageProperty, String> messageProperties;

    private QName           serviceQName;

    /**
     * String form of the execution context returned by ExecutionContext.wrap() while the request
     * is captured.
     */
    private String          executionContextId;

    /**
     * This is to capture the string value of request URI; captured at
     * the incoming request for later logging purposes.
     */
    private String requestURI = "";

    /**
     * This is to capture the string value of userPrincipalName; captured at
     * the incoming request for later logging purposes.
     */
    private String userPrincipalName = "";


    /**
     * Snapshot of the caller taken at request time, used by the getters below whenever no Subject
     * object is stored.
     */
    private String   userNameFromSubject;
    private boolean  isUserAnonymous;
    private boolean  wasSubjectAvailable;

    private String tenantName;

    /**
     * Copied from the request context only when a mode is present, and passed back to the message
     * factory each time a message is rebuilt from bytes.
     */
    private String xtiConfigMode;
    private String xtiConfigTmpDir;

    public IncomingRequestData(final String aServiceName, final String aContextJndiNamePrefix) {
        super();
        this.serviceName = aServiceName;
        this.contextJndiNamePrefix = aContextJndiNamePrefix;
    }
    
    /**
     * The temp-dir value is read only when a mode is set, so both fields stay null together when
     * the request carries no mode.
     */
    public void setRequestMessageContext(final SOAPMessageContext aMCtx) throws SOAPException, IOException, Exception {
        if (aMCtx.get("oracle.webservices.soap.xti.config.mode") != null) {
            this.xtiConfigMode = (String)aMCtx.get("oracle.webservices.soap.xti.config.mode");
            this.xtiConfigTmpDir = (String)aMCtx.get("oracle.webservices.soap.xti.config.tmpdir");
        }
        setMessageContext(aMCtx, true);
    }

    public String getXtiConfigMode() {
        return xtiConfigMode;
    }

    public String getXtiConfigTmpDir() {
        return xtiConfigTmpDir;
    }

    /**
     * Gets tenant name.
     */
    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(final String aTenantName) {
        this.tenantName = aTenantName;
    }

    /**
     * Gets service qName.
     */
    public QName getServiceQName() {
        return serviceQName;
    }

    public void setServiceQName(final QName aServiceQName) {
        this.serviceQName = aServiceQName;
    }

    /**
     * Captures the response side. Because the shared routine clears the request bytes and replaces
     * the key and value lists, a context rebuilt afterwards carries no request message and only
     * the response-phase properties.
     */
    public void setResponseMessageContext(final SOAPMessageContext aMCtx) throws SOAPException, IOException, Exception {
        setMessageContext(aMCtx, false);
    }
    
    /**
     * Shared capture routine. In request mode it first records execution context, roles, tenant
     * and identity. In both modes it then writes the message to bytes and classifies every context
     * entry: addressing, HTTP headers, processed headers and async response properties get
     * dedicated fields, attachments are dropped, and the remaining entries are stringified into
     * keys and values.
     */
    @SuppressWarnings("unchecked")
    private void setMessageContext(final SOAPMessageContext aMCtx, final boolean aIsRequest) throws SOAPException, IOException, Exception {
        // Used here only to tag log lines so entries for one message can be matched.
        final String messageId = AddressingHelper.getIncomingMessageId(aMCtx);
        if (aIsRequest) {
            final ExecutionContext ec = ExecutionContext.get();
            // wrap() yields a string form of the current execution context, so the async leg can
            // later be tied to this request.
            this.executionContextId = ec.wrap();
            if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINER)) {
                try {
                    final String logMsg = "[" + "MessageId: " + messageId + "]" +
                            " ECID-Context from ExecutionContext: [" + executionContextId + "] " +
                            "ECID: [" + ec.getECID() + "] " +
                            "IDasString: [" + ec.getIDasString() + "] " +
                            "parentId: [" + ec.getParentRID() + "] " +
                            "RIDasString: [" + ec.getRIDasString() + "] " +
                            "RID: [" + ec.getRID() + "] " +
                            "children: [" + Arrays.toString(ec.getChildren()) + "]";
                    JAXWSLoggingUtil.log(Level.FINE, logMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.roles = aMCtx.getRoles();
            // The stored Subject is cleared so that the snapshot fields captured below decide the
            // identity answers.
            this.subject = null;
            final Subject curSubject = (Subject)aMCtx.get("oracle.integration.platform.common.subject");
            this.wasSubjectAvailable = curSubject != null;

            this.isUserAnonymous = false;
            this.userNameFromSubject = null;

            // A JpsException is ignored; tenantName then keeps whatever value it already had, null
            // unless setTenantName was called.
            TenantInfo tenantInfo = null;
            try {
                tenantInfo = AppSecurityContext.getUserSecurityContext().getTenantInfo();
            } catch (JpsException e) {
                // no-op
            }
            if (tenantInfo != null) {
                this.tenantName = tenantInfo.getTenantName();
            }
            // An anonymous user gets isUserAnonymous = true and no name; any other subject gets
            // its name, virtual-user name first. With no subject both stay at their reset
            // defaults.
            if (curSubject != null) {
                if (SubjectUtil.isUserAnonymous(curSubject)) {
                    this.isUserAnonymous = true;
                }
                else {
                    this.userNameFromSubject = getUserNameFromSubject(curSubject);
                }

            }
            // Records the application id of the current security context so it can be returned
            // with the rebuilt context under its own key.
            this.jaccPolicyContextID = oracle.security.jps.internal.api.runtime.AppSecurityContext.getApplicationID();
        }// if (isRequest)
        final SOAPMessage soapMessageObj = aMCtx.getMessage();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeTo serializes the whole message, attachments included, which is why the attachment
        // properties are skipped below.
        soapMessageObj.writeTo(out);
        final byte[] messageInBytes = out.toByteArray();
        if (aIsRequest) {
            this.requestSoapMessage = messageInBytes;
            serializeRequestMimeHeaders(soapMessageObj.getMimeHeaders());
        }
        else {
            // The live response object is kept as well so getResponseMessage can return it without
            // parsing the bytes again.
            this.responseSoapMessageObj = soapMessageObj;
            this.responseSoapMessage = messageInBytes;
            serializeResponseMimeHeaders(soapMessageObj.getMimeHeaders());
            // Request soap message no more needed, hence make it null.
            this.requestSoapMessage = null;
        }
        // The cast requires the message to come from this SAAJ implementation; a message of
        // another class fails here with ClassCastException.
        this.soapVersion = ((MessageImpl)soapMessageObj).getSOAPVersion();
        // Other message context properties in MC, other than message and addressing properties. Serialize them.
        final Set<Map.Entry<String, Object>> entrySet = aMCtx.entrySet();
        // Both lists are created anew on every call, so a response-phase capture replaces, not
        // extends, the properties kept from the request.
        this.keys = new ArrayList<String>(entrySet.size());
        this.values = new ArrayList<String>(entrySet.size());
        for (final Map.Entry<String, Object> entry : entrySet) {
            final String key = entry.getKey();
            final Object val = entry.getValue();
            
            // For addressing properties retained in MC, namespace and addressing headers as a soap message 
            // are retained. No need to retain them as individual scalars in the MC.
            if (key.equals("incoming.addressing.properties")) {
                final AddressingProperties addressProperties = (AddressingProperties)val;
                this.addressingNamespace = addressProperties.getNamespaceURI();
                this.addressingInfoBytesAsSoapMessage = addressingInASoapMessage(addressProperties);
                continue;
            }
            if (key.equals("javax.xml.ws.http.request.headers")) { 
                this.requestHeaders = serializeHttpHeaders((Map)val, messageId);
                continue;
            }
            if (key.equals("javax.xml.ws.http.response.headers")) { 
                this.responseHeaders = serializeHttpHeaders((Map)val, messageId);
                continue;
            }
            // For attachment... the data is already retrieved and avaliable
            // as message. No need to retain them.
            if (key.equals("javax.xml.ws.binding.attachments.inbound") ||
                key.equals("javax.xml.ws.binding.attachments.outbound")) {
                continue;
            }
            // Extract and store the processed headers QNames as List<String>
            if (key.equals(PROCESSED_HEADERS)) {
                // A null value still yields an empty list, so a key that was present but null
                // comes back as an empty list of QNames.
                processedHeadersQNames = new ArrayList<String>();
                if (val != null) {
                    for (final Object processedHeader : (List)val) {
                        processedHeadersQNames.add(((QName)processedHeader).toString());
                    }
                }
                continue;
            }
            // Save async response properties as a Map of String/String
            if (key.equals("oracle.webservices.async.ResponseProperties")) {
                // A null or empty map leaves the async response property lists exactly as they
                // were before this call.
                serializeAsyncResponseProperties( (Map<String,String>) val);
                continue;
            }
            this.keys.add(key);
            // Everything else is stored as its toString() text; a null value stays null so the key
            // still reappears in the rebuilt context.
            this.values.add(val == null ? null : val.toString());
        }
    }
    
    /**
     * The order of the pair lists follows the map's iteration order; order has no meaning here
     * because they are zipped back into a map.
     */
    private void serializeAsyncResponseProperties( final Map<String,String> keyValueMap) {
        if (keyValueMap == null || keyValueMap.size() == 0) {
            return;
        }
        
        asyncResponsePropertyKeys = new ArrayList<String>();
        asyncResponsePropertyValues = new ArrayList<String>();
        
        for (final Map.Entry<String, String> pair : keyValueMap.entrySet()) {
            asyncResponsePropertyKeys.add(pair.getKey());
            asyncResponsePropertyValues.add(pair.getValue());
        }
    }
    
    /**
     * Zips the two lists back into a map: keys ["a","b"] with values ["1","2"] give {a=1, b=2}.
     * Returns null when nothing was saved, so the caller adds no entry.
     */
    private Map<String, String> deserializeAsyncResponseProperties() {
        if (asyncResponsePropertyKeys == null || asyncResponsePropertyKeys.size() == 0) {
            return null;
        }
        
        final Map<String, String> keyValueMap = new HashMap<String, String>();
        
        for ( int i = 0; i < asyncResponsePropertyKeys.size(); i++) {
            keyValueMap.put(asyncResponsePropertyKeys.get(i), asyncResponsePropertyValues.get(i));
        }
        
        return keyValueMap;
    }
    
    /**
     * A null argument leaves the request MIME header lists untouched, possibly null.
     */
    private void serializeRequestMimeHeaders(final MimeHeaders requestMimeHeaders) {
        if (requestMimeHeaders == null) {
            return;
        }
        this.requestMimeHeaderKeys   = new ArrayList<String>();
        this.requestMimeHeaderValues = new ArrayList<String>();
        serializeMimeHeaders(requestMimeHeaders, this.requestMimeHeaderKeys, this.requestMimeHeaderValues);
    }
    
    private void serializeResponseMimeHeaders(final MimeHeaders responseMimeHeaders) {
        if (responseMimeHeaders == null) {
            return;
        }
        this.responseMimeHeaderKeys   = new ArrayList<String>();
        this.responseMimeHeaderValues = new ArrayList<String>();
        serializeMimeHeaders(responseMimeHeaders, this.responseMimeHeaderKeys, this.responseMimeHeaderValues);
    }
    
    /**
     * getAllHeaders yields one MimeHeader for each name/value pair, so a repeated header name is
     * appended once per value and addHeader restores it in the same order.
     */
    private static void serializeMimeHeaders(final MimeHeaders aMimeHeaders, final List<String> aMimeHeaderKeys, final List<String> aMimeHeaderValues) {
        final Iterator<MimeHeader> iter = aMimeHeaders.getAllHeaders();
        while (iter.hasNext()) {
            final MimeHeader header = iter.next();
            aMimeHeaderKeys.add(header.getName());
            aMimeHeaderValues.add(header.getValue());
        }
    }
    
    /**
     * Expects both lists to be non-null and the values list to be at least as long as the keys
     * list.
     */
    private static MimeHeaders deserializeMimeHeaders(final List<String> aMimeHeaderKeys, final List<String> aMimeHeaderValues) {
        final MimeHeaders mimeHeaders = new MimeHeaders();
        for (int index = 0, count = aMimeHeaderKeys.size(); index < count; index++) {
            mimeHeaders.addHeader(aMimeHeaderKeys.get(index), aMimeHeaderValues.get(index));
        }
        return mimeHeaders;
    }
    
    /**
     * Copies each header's values into a new list of strings, e.g. {"Accept": [x, y]} becomes
     * {"Accept": ["x", "y"]}. At FINER it also logs the first ECID-Context header value with the
     * message id. A null map yields null.
     */
    private Map<String,List<String>> serializeHttpHeaders(final Map<String, List> hdrs, final String aMessageId) {
        if (hdrs == null) {
            return null;
        }
        final Map<String,List<String>> serHeaders = new HashMap<String,List<String>>(hdrs.size());
        for (final Map.Entry<String, List> entry : hdrs.entrySet()) {
            final List headerValues = entry.getValue();
            final int len = headerValues.size();
            final List<String> strValues = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                strValues.add(headerValues.get(i).toString());
            }
            serHeaders.put(entry.getKey(), strValues);
        }

        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINER)) {
            final List ecidContext = hdrs.get("ECID-Context");
            if (ecidContext != null && !ecidContext.isEmpty()) {
                JAXWSLoggingUtil.log(Level.FINER, "[" + "MessageId: " + aMessageId + "]" + " ECID-Context from Http header: [" + ecidContext.get(0) + "]");
            }
        }
        return serHeaders;
    }
    
    /**
     * Rebuilds a message with SOAP body streaming enabled. The stored addressing message has no
     * saved headers, so a Content-Type of text/xml is supplied for it.
     */
    private SOAPMessage soapMessageFromBytes(final byte[] aBytes, final MimeHeaders aMimeHeaders) throws IOException, SOAPException {
        final MessageFactoryImpl messageFactory = new MessageFactoryImpl();

        /**
         * If aMimeHeaders is null, create it
         */
        final MimeHeaders mimeHeaders;

        if (aMimeHeaders == null) {
            mimeHeaders = new MimeHeaders();
            mimeHeaders.setHeader("Content-Type", "text/xml");
        } else {
            mimeHeaders = aMimeHeaders;
        }

        final Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("oracle.webservices.soap.soapBodyStreaming", Boolean.TRUE);

        // Forwards the XTI settings only when they were captured from the request, keeping the
        // rebuilt message configured like the original.
        if (this.xtiConfigMode != null) {
            properties.put("oracle.webservices.soap.xti.config.mode", this.xtiConfigMode);
            properties.put("oracle.webservices.soap.xti.config.tmpdir", this.xtiConfigTmpDir);
        }
        return messageFactory.createMessage(mimeHeaders, new ByteArrayInputStream(aBytes), properties);
    }
    
    /**
     * Builds the context on the first call and returns the cached one afterwards, so fields
     * changed later are not reflected. Requires keys and values to be set, either by a capture
     * call or by setKeys and setValues.
     */
    public SOAPMessageContext getMessageContext() throws IOException, SOAPException {
        if (this.messageContext == null) {
            // Message
            SOAPMessage soapMessageObj = null;
            // With no request bytes, for example after a response capture, the rebuilt context
            // holds a null message.
            if (this.requestSoapMessage != null) {
                try {
                    soapMessageObj = soapMessageFromBytes(this.requestSoapMessage, deserializeMimeHeaders(this.requestMimeHeaderKeys, this.requestMimeHeaderValues));
                } catch (final IOException e) {
                    // The failure is logged at SEVERE and rethrown unchanged, so the caller still
                    // sees the original exception type.
                    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50057"), e);/*nls*/
                    throw e;
                } catch (final SOAPException e) {
                    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50057"), e);/*nls*/
                    throw e;
                }
            }
            final Map<String, Object> map = new HashMap<String, Object>();
            // Put all other properties other than message and addressing properties
            String key;
            Object val;
            for (int index = 0; index < this.keys.size(); index++) {
                val = this.values.get(index);
                key = this.keys.get(index);
                map.put(key, val);
            }

            // message addressing properties
            // Add the addressing properties, if there exists one (which was
            // retained).
            if (addressingInfoBytesAsSoapMessage != null) {
                final SOAPMessage addressingPropInSoapMessage;
                try {
                    addressingPropInSoapMessage = soapMessageFromBytes(addressingInfoBytesAsSoapMessage, null);
                } catch (final IOException e) {
                    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50058"), e);/*nls*/
                    throw e;
                } catch (final SOAPException e) {
                    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50058"), e);/*nls*/
                    throw e;
                }
                // The stored namespace tells AddressingUtils which addressing version to read from
                // the header-only message.
                final AddressingProperties addressingProp = AddressingUtils.getAddressingProperties(addressingNamespace,
                        addressingPropInSoapMessage, false); 
                map.put("incoming.addressing.properties", addressingProp);
            } else { // Actually we need the addressing properties to be present, if they don't exist create it. Set "false" for addrRequired. 
                // With no stored addressing headers, the properties are derived from the request
                // message itself; false means addressing headers are not required, so their
                // absence is not an error.
                final AddressingProperties addressingProp = AddressingUtils.getAddressingProperties(soapMessageObj, false); 
                map.put("incoming.addressing.properties", addressingProp);
            }
            // requestheaders
            if (this.requestHeaders != null) map.put("javax.xml.ws.http.request.headers", this.requestHeaders);
            // response heads
            if (this.responseHeaders != null) map.put("javax.xml.ws.http.response.headers", this.responseHeaders);
            // processed headers
            final List<QName> processHeaders = new ArrayList<QName>();
            if (processedHeadersQNames != null) {
                for (final String processedHeaderQName : processedHeadersQNames) {
                    processHeaders.add(QName.valueOf(processedHeaderQName));
                }
            }
            map.put(PROCESSED_HEADERS, processHeaders);
            // Now put subject, jaccPolicyContextID as native MC properties
            if (subject != null) {
                map.put( "oracle.integration.platform.common.subject", subject);
            }
            if (jaccPolicyContextID != null) {
                map.put("oracle.ws.async.security.jacc.policy.context.id", jaccPolicyContextID);
            }
            // Retrieve saved async response properties back
            Map<String, String> asyncResponseProps = deserializeAsyncResponseProperties();
            if (asyncResponseProps != null) {
                map.put("oracle.webservices.async.ResponseProperties", asyncResponseProps);
            }
            
            // Retrieve saved async response properties back
            Map<String, String> asyncResponsezProps = deserializeAsyncResponseProperties();
            if (asyncResponsezProps != null) {
                map.put("oracle.webservices.async.ResponseProperties", asyncResponsezProps);
            }
            
            // Registers the message in the map where SOAPMessageContextImpl expects to find it
            // before the context is constructed.
            InternalMessageProperties.setMessage(map, soapMessageObj);
            messageContext = new SOAPMessageContextImpl(map, roles);
        }
        return messageContext;
    }
    
    public String getAddressingNamespace() {
        return addressingNamespace;
    }

    /**
     * Requires the implementation class, since writeHeaders is called on it to place the
     * addressing headers into a fresh empty message, which is then serialized.
     */
    private static byte[] addressingInASoapMessage(final AddressingProperties wsaProperties) throws Exception {
        final MessageFactoryImpl messageFactory = new MessageFactoryImpl();
        final SOAPMessage msg = messageFactory.createMessage();
        final AddressingPropertiesImpl impl = (AddressingPropertiesImpl)wsaProperties;
        impl.writeHeaders(msg);
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        msg.writeTo(bout);
        return bout.toByteArray();
    }

    public String getContextJndiNamePrefix() {
        return this.contextJndiNamePrefix;
    }
    
    /**
     * True once response bytes exist, whether set by a response capture or by either response
     * setter.
     */
    public boolean isResponseAlreadyGenerated() {
        return this.responseSoapMessage != null;
    }
    

    /**
     * Returns the live response when one is held. Otherwise it parses the stored bytes once and
     * caches the result, or returns null when no response exists. Any parsing failure is wrapped
     * in AsyncMessageProcessingException.
     */
    public SOAPMessage getResponseMessage() throws AsyncMessageProcessingException {
        if (responseSoapMessageObj != null) {
            return responseSoapMessageObj;
        }
        if (responseSoapMessage == null) {
            return null;
        }
        try {
            responseSoapMessageObj = soapMessageFromBytes(this.responseSoapMessage,
                    deserializeMimeHeaders(this.responseMimeHeaderKeys, this.responseMimeHeaderValues));
        } catch (final Exception e) {
            throw new AsyncMessageProcessingException("Failed while forming the soap message from the saved message in the response queue.", e);/*nlsx*/
        }
        return responseSoapMessageObj;
    }
    
    /**
     * Stores both the live object and its bytes plus MIME headers. Unlike
     * setResponseMessageContext, it leaves the request bytes and context properties alone.
     */
    public void setResponseSoapMessage(final SOAPMessage aResponseSoapMessage) throws SOAPException, IOException {
        this.responseSoapMessageObj = aResponseSoapMessage;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        aResponseSoapMessage.writeTo(out);
        this.responseSoapMessage = out.toByteArray();
        serializeResponseMimeHeaders(aResponseSoapMessage.getMimeHeaders());
    }

    public String getServiceName() {
        return this.serviceName;
    }
    
    public void setServiceName(final String aServiceName) {
        this.serviceName = aServiceName;
    }
    
    /**
     * Never returns null; the map is created on first access and lost on serialization because the
     * field is transient.
     */
    public Map<AsyncMessageProperty, String> getMessageProperties() {
        if (this.messageProperties == null) {
            this.messageProperties = new HashMap<AsyncMessageProperty, String>();
        }
        return this.messageProperties;
    }

    public String getExecutionContextId() {
        return executionContextId;
    }

    public void setExecutionContextId(final String aExecutionContextId) {
        this.executionContextId = aExecutionContextId;
    }

    /**
     * A stored Subject is asked directly; otherwise the name captured at request time is returned,
     * which is null for anonymous users or when no subject was present.
     */
    public String getUserNameFromSubject() {
        if (subject != null) {
            return getUserNameFromSubject(subject);
        }
        return userNameFromSubject;
    }

    /**
     * Virtual users are named through the virtual-user lookup; any other subject uses the regular
     * user name.
     */
    private String getUserNameFromSubject(final Subject s) {
        String username;

        if (SubjectUtil.isUserVirtual(s)) {
            username = SubjectUtil.getVirtualUserName(s);
        }
        else {
            username = SubjectUtil.getUserName(s);
        }

        return username;
    }

    /**
     * Falls back to the flag captured at request time when no Subject object is stored.
     */
    public boolean isUserAnonymous() {
        if (subject != null) {
            return SubjectUtil.isUserAnonymous(subject);
        }
        return isUserAnonymous;
    }


    /**
     * True if a Subject is stored now or one was present when the request was captured.
     */
    public boolean wasSubjectAvailable() {
        return subject != null || wasSubjectAvailable;
    }

    public long getSerialVersion() {
        return serialVersionUID;
    }

    public void setRequestSoapMessageFromBytes(final byte[] bytes) {
        this.requestSoapMessage = bytes;
    }

    public String getSoapVersion() {
        return this.soapVersion;
    }

    public void setSoapVersion(final String soapVersion) {
        this.soapVersion = soapVersion;
    }

    public List<String> getKeys() {
        return this.keys;
    }

    public void setKeys(final List<String> keys) {
        this.keys = keys;
    }

    public void setValues(final List<String> values) {
        this.values = values;
    }
    
    public List<String> getValues() {
        return this.values;
    }

    public void setAddressingNamespace(final String addressingNamespace) {
        this.addressingNamespace = addressingNamespace;
    }

    public Map<String, List<String>> getRequestHeaders() {
        return this.requestHeaders;
    }

    public void setRequestHeaders(final Map<String, List<String>> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return this.responseHeaders;
    }

    public void setResponseHeaders(final Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setRequestMimeHeaderKeys(final List<String> mimeKeys) {
        this.requestMimeHeaderKeys = mimeKeys;
    }

    public List<String> getRequestMimeHeaderKeys() {
        return this.requestMimeHeaderKeys;
    }

    /**
     * Message bodies are decoded as UTF-8 text, so the output can be as large as the stored
     * messages.
     */
    @Override
    public String toString() {
        return "IncomingRequestData [serviceName=" + serviceName
                + ", contextJndiNamePrefix=" + contextJndiNamePrefix
                + ", requestSoapMessage="
                + convertByteToXML(requestSoapMessage) + ", soapVersion="
                + soapVersion + ", keys=" + keys + ", values=" + values
                + ", addressingNamespace=" + addressingNamespace
                + ", requestHeaders=" + requestHeaders + ", responseHeaders="
                + responseHeaders + ", requestMimeHeaderKeys="
                + requestMimeHeaderKeys + ", requestMimeHeaderValues="
                + requestMimeHeaderValues
                + ", addressingInfoBytesAsSoapMessage="
                + convertByteToXML(addressingInfoBytesAsSoapMessage)
                + ", responseSoapMessage="
                + convertByteToXML(responseSoapMessage)
                + ", responseMimeHeaderKeys=" + responseMimeHeaderKeys
                + ", responseMimeHeaderValues=" + responseMimeHeaderValues
                + ", asyncResponsePropertyKeys=" + asyncResponsePropertyKeys
                + ", asyncResponsePropertyValues="
                + asyncResponsePropertyValues + ", serviceQName="
                + serviceQName + ", executionContextId=" + executionContextId
                + ", requestURI=" + requestURI +", userPrincipalName="+ userPrincipalName+
                ", wasSubjectAvailable=" + wasSubjectAvailable
                + ", xtiConfigMode=" + xtiConfigMode
                + ", xtiConfigTmpDir=" + xtiConfigTmpDir + "]";
    }

    /**
     * Returns null for null or empty input, and otherwise the bytes decoded as UTF-8.
     */
    public String convertByteToXML(final byte[] msg) {
        if (msg != null && msg.length > 0) {
            try {
                return new String(msg, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public byte[] getRequestSoapMessage() {
        return requestSoapMessage;
    }

    public void setRequestSoapMessage(final byte[] requestSoapMessage) {
        this.requestSoapMessage = requestSoapMessage;
    }

    public List<String> getRequestMimeHeaderValues() {
        return requestMimeHeaderValues;
    }

    public void setRequestMimeHeaderValues(
            final List<String> requestMimeHeaderValues) {
        this.requestMimeHeaderValues = requestMimeHeaderValues;
    }

    public byte[] getAddressingInfoBytesAsSoapMessage() {
        return addressingInfoBytesAsSoapMessage;
    }

    public void setAddressingInfoBytesAsSoapMessage(
            final byte[] addressingInfoBytesAsSoapMessage) {
        this.addressingInfoBytesAsSoapMessage = addressingInfoBytesAsSoapMessage;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public void setRoles(final Set<String> roles) {
        this.roles = roles;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(final Subject subject) {
        this.subject = subject;
    }

    public String getJaccPolicyContextID() {
        return jaccPolicyContextID;
    }

    public void setJaccPolicyContextID(final String jaccPolicyContextID) {
        this.jaccPolicyContextID = jaccPolicyContextID;
    }

    public List<String> getProcessedHeadersQNames() {
        return processedHeadersQNames;
    }

    public void setProcessedHeadersQNames(final List<String> processedHeadersQNames) {
        this.processedHeadersQNames = processedHeadersQNames;
    }

    /**
     * Returns only the cached live object, with no parsing; getResponseMessage rebuilds it from
     * bytes when needed.
     */
    public SOAPMessage getResponseSoapMessageObj() {
        return responseSoapMessageObj;
    }

    public void setResponseSoapMessageObj(final SOAPMessage responseSoapMessageObj) {
        this.responseSoapMessageObj = responseSoapMessageObj;
    }

    public byte[] getResponseSoapMessage() {
        return responseSoapMessage;
    }

    /**
     * getResponseMessage still returns any live object held in responseSoapMessageObj, so these
     * bytes are parsed only when that field is null.
     */
    public void setResponseSoapMessage(final byte[] responseSoapMessage) {
        this.responseSoapMessage = responseSoapMessage;
    }

    public List<String> getResponseMimeHeaderKeys() {
        return responseMimeHeaderKeys;
    }

    public void setResponseMimeHeaderKeys(final List<String> responseMimeHeaderKeys) {
        this.responseMimeHeaderKeys = responseMimeHeaderKeys;
    }

    public List<String> getResponseMimeHeaderValues() {
        return responseMimeHeaderValues;
    }

    public void setResponseMimeHeaderValues(
            final List<String> responseMimeHeaderValues) {
        this.responseMimeHeaderValues = responseMimeHeaderValues;
    }

    public List<String> getAsyncResponsePropertyKeys() {
        return asyncResponsePropertyKeys;
    }

    public void setAsyncResponsePropertyKeys(
            final List<String> asyncResponsePropertyKeys) {
        this.asyncResponsePropertyKeys = asyncResponsePropertyKeys;
    }

    public List<String> getAsyncResponsePropertyValues() {
        return asyncResponsePropertyValues;
    }

    public void setAsyncResponsePropertyValues(
            final List<String> asyncResponsePropertyValues) {
        this.asyncResponsePropertyValues = asyncResponsePropertyValues;
    }

    public boolean isWasSubjectAvailable() {
        return wasSubjectAvailable;
    }

    public void setWasSubjectAvailable(final boolean wasSubjectAvailable) {
        this.wasSubjectAvailable = wasSubjectAvailable;
    }

    public void setContextJndiNamePrefix(final String contextJndiNamePrefix) {
        this.contextJndiNamePrefix = contextJndiNamePrefix;
    }

    /**
     * Replaces the cached context, so the next getMessageContext returns this object instead of
     * rebuilding one; null forces a rebuild.
     */
    public void setMessageContext(final SOAPMessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public void setMessageProperties(
            final Map<AsyncMessageProperty, String> messageProperties) {
        this.messageProperties = messageProperties;
    }

    public void setUserNameFromSubject(final String userNameFromSubject) {
        this.userNameFromSubject = userNameFromSubject;
    }

    public void setUserAnonymous(final boolean userAnonymous) {
        this.isUserAnonymous = userAnonymous;
    }
    /**
     * requestURI and userPrincipalName default to empty strings rather than null and are stored
     * only for later logging.
     */
    public void setRequestURI(String URI){
       requestURI = URI; 
    }

    public String getRequestURI() {
         return requestURI;
    }
    public void setUserPrincipalName(String name){
       userPrincipalName = name; 
    }

    public String getUserPrincipalName() {
         return userPrincipalName;
    }

}
