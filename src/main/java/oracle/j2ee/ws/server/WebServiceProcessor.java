/*
 * Provides the shared server-side SOAP request handling that concrete processors extend.
 * processRequest sets up the message context, runs the request interceptor chain when DISI (tubes)
 * is off, hands the work to the subclass through doRequestProcessingPhaseTwo, runs the response
 * chain, and turns any thrown error into a SOAP fault message through insertSOAPFault. The finally
 * block records the status, runs the fault chain, and may send the reply to a WS-Addressing
 * ReplyTo or FaultTo address. Other helpers validate input against the WSDL schema, pick the SOAP
 * version from the endpoint's WSDL binding, run the implementation as the caller's Subject, add
 * policy annotations to an advertised WSDL, and pass policy change events to the DISI endpoint.
 * Steps share state through message context properties and through the soapVersion, useDisi and
 * disiEndpoint fields.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.api.disi.DISIEndpoint;
import com.oracle.webservices.api.disi.NonSOAPResponseException;
import com.oracle.webservices.impl.jms.jrf.JmsRequestWrapper;
import com.oracle.webservices.impl.jms.jrf.JmsWebServiceContextDelegate;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandler;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.Advertiser;
import oracle.fabric.common.InterceptorPivotInfo;
import oracle.fabric.common.PolicyEnforcementException;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.util.XMLUtil;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.MessageContextHelper;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.WebServiceException;
import oracle.j2ee.ws.common.WebServiceInvoker;
import oracle.j2ee.ws.common.addressing.AbstractAddressingInterceptor;
import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.addressing.RelationshipImpl;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.addressing.api.EndpointReference;
import oracle.j2ee.ws.common.addressing.api.Relationship;
import oracle.j2ee.ws.common.addressing.api.soap.SOAPAddressingProperties;
import oracle.j2ee.ws.common.async.CallbackClientPolicyModeler;
import oracle.j2ee.ws.common.fastinfoset.FastInfosetProcessor;
import oracle.j2ee.ws.common.jaxws.SOAPMessageContextImpl;
import oracle.j2ee.ws.common.jaxws.runtime.WSDLHelper;
import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.j2ee.ws.common.mgmt.runtime.OperationResolver;
import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.mtom.MtomProcessor;
import oracle.j2ee.ws.common.soap.SOAPEnvelopeConstants;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.SoapUtils;
import oracle.j2ee.ws.common.soap.fault.OracleSOAPFaultException;
import oracle.j2ee.ws.common.soap.fault.SOAP11FaultException;
import oracle.j2ee.ws.common.soap.fault.SOAP12FaultException;
import oracle.j2ee.ws.common.transport.ResponseStatus;
import oracle.j2ee.ws.common.util.Features;
import oracle.j2ee.ws.common.util.WSDLTypesToXMLSchema;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.common.wsm.WSMChangeEventHandler;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.j2ee.ws.saaj.soap.soap11.Message11;
import oracle.j2ee.ws.saaj.util.mime.StreamingAttachmentsConfig;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.jaxws.NonAnonymousResponseHandler;
import oracle.j2ee.ws.server.management.DatabindingStatsticsCollectorImpl;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.tube.JRFWebServiceContextDelegate;
import oracle.j2ee.ws.server.tube.ServerTubeUtils;
import oracle.security.jps.util.SubjectUtil;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.WebServiceOperationInfo;
import oracle.webservices.portability.ProviderPlatformAdapter;
import oracle.webservices.provider.ProviderException;
import oracle.wsm.advertisement.AdvertisementEngine;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policyaccess.Event;
import oracle.wsm.policyaccess.IEventListener;
import oracle.wsm.policyaccess.PolicyAccessPoint;
import oracle.wsm.policyaccess.PolicySetChangedEvent;
import oracle.xml.parser.schema.JXSchemaFactory;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

/**
 * Subclasses supply the endpoint, its WSDL definition, the interceptor and WSDL advertisement
 * chains, the timing hooks and the actual endpoint processing; this class owns the order in which
 * those pieces run and the fault and status handling around them.
 */
public abstract class WebServiceProcessor implements OperationResolver, WebServiceInvoker, IEventListener
{
	/**
	 * Message context key under which the web service processor is stored.
	 */
	public static final String WEB_SERVICE_PROCESSOR = "oracle.j2ee.ws.mgmt.interceptor.processor";

	public static final String WSM_OPERATION_RESOLVER = "oracle.j2ee.ws.mgmt.interceptor.operation-resolver";
	public static final String WSM_OPERATION_ID = "oracle.j2ee.ws.mgmt.interceptor.operation-id";
	/**
	 * initMessageContext stores the definition from getDefinition under this key; if getDefinition
	 * throws, the property is left unset.
	 */
	public static final String RUNTIME_WSDL = "oracle.j2ee.ws.runtime.WSDL";
	/**
	 * getSubject keeps this key and LEGACY_SUBJECT in step, copying whichever one is present into
	 * the other.
	 */
	protected static final String SUBJECT = "oracle.integration.platform.common.subject";
	protected static final String LEGACY_SUBJECT = "oracle.security.wss.subject";
	/**
	 * Processor-wide default version; insertSOAPFault fills it in on first use when it is null,
	 * and the getSoapVersion overloads fall back to it when the endpoint WSDL gives no answer.
	 */
	protected SOAPVersion soapVersion;

	protected String portName;
	/**
	 * Starts from the tubes feature flag. When true, processRequest skips the interceptor request,
	 * response and fault chains, the non-anonymous reply handling and the saveChanges step, and
	 * addInboundAssociatedAddressingHeaders does not write headers.
	 */
	private boolean useDisi = Features.isTubesEnabled();

	protected URLPatternRegistry registry;
	protected InterceptorHandler interceptor;
	/**
	 * Passed to WSMChangeEventHandler by handleEvent and policySetChanged.
	 */
	protected DISIEndpoint disiEndpoint;

	/**
	 * Identifies the key for getting the value of the servlet mapping pattern under which this processor is registered.
	 */
	public static final String URL_PATTERN = "oracle.j2ee.ws.runtime.url-pattern";

	/**
	 * Holds the fault exception object that insertSOAPFault built; hasFault checks it, and
	 * handleNonAnonymousEPR removes it when the fault reply is sent elsewhere or suppressed.
	 */
	public static final String GENERATED_SOAP_FAULT = "oracle.j2ee.ws.runtime.fault";

	protected WebServicesDescriptor descriptor = null;

	/**
	 * advertiseWSDL adds policy annotations only when this flag is set and the WSDL pre-processing
	 * chain also asks for advertisement.
	 */
	private boolean policyEnabled = Features.isEnabled("policy");

	public void setSOAPVersion(final SOAPVersion sv)
	{
		this.soapVersion = sv;
	}

	/**
	 *	Processes the incoming request.
	 */
	@Override
	public void doService(ProcessorContext processorContext)
		throws SOAPException, SOAPFaultException, WebServiceException, XMLParseException, IOException, InvocationTargetException, WSDLException {

		// All request handling goes through processRequest, which sets the status on the processor
		// context instead of returning one.
		processRequest(processorContext);
	}

	/**
	 * Subclasses may override this; schemaValidateContent passes the result straight to
	 * createSchemaFromWSDLTypes.
	 */
	public List<SchemaFileMapping> getSchemaFileMappings() {
		return null;
	}

	/**
	 * Runs a single request: context setup, the enabled check, the request chain, processing or
	 * interceptor status, then the response chain. Any throwable becomes a fault message in the
	 * context. The finally block always stores the status, runs the fault chain, sets the charset,
	 * may reroute the reply, saves and closes the messages.
	 */
	protected void processRequest(ProcessorContext processorContext) throws SOAPException, WebServiceException {
		// Stays OK unless processing, the interceptor status or fault creation changes it; the
		// finally block stores whatever value it has at that point.
		int status = ProcessorContext.OK;
		InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();
		// The request is captured before anything can replace the context message, because
		// insertSOAPFault, processResponseStatus and the reply handling all call setMessage. The
		// finally block still needs the original to read addressing headers and to close it.
		SOAPMessage soapRequest = messageContext.getMessage();
		// Runs first so that RUNTIME_WSDL, the processor and its context are already in the
		// message context when the interceptors run.
		initMessageContext(messageContext, processorContext);

		try {
			// A disabled endpoint fails at once, and insertSOAPFault turns this into status EXCEPTION.
			if(!getEndpoint().isEnabled())	{
				throw new EndpointNotRunningException();
			}
			boolean doInvoke = true;
			if (!useDisi) {
				// A false result from the request chain means the interceptors answered the
				// request themselves, so the endpoint is not invoked.
				doInvoke = executeInterceptorRequestChain(processorContext);
			}
			if(doInvoke){
				status = doRequestProcessing(processorContext);
			}else{
				// When the request chain stops invocation, the status comes from the response
				// status the interceptors recorded, starting from OK.
				status = processResponseStatus(messageContext, status);
			}

			if (!useDisi) {
				// The response chain runs after either path, but is skipped when anything above
				// throws.
				executeInterceptorResponseChain(processorContext);
			}
		}
		catch(Throwable e)
		{
			// getRootCause returns null for an exception with no cause, so a bare exception always
			// takes the else branch below.
			Throwable cause = getRootCause(e);
			if ( ((e instanceof PolicyEnforcementException) || (e instanceof RuntimeException)) &&
					cause != null &&
					((cause instanceof XMLStreamException) || (cause instanceof SOAPException)) )
			{
				/*
				 * if the policy enforcement exception is caused by a XMLStreamException or SOAPException,
				 * then will change to a SOAPException rather than a SOAPFaultException
				 */
				boolean causeIsSoapEx = (cause instanceof SOAPException);
				// An XMLStreamException root cause is wrapped so that callers see a SOAPException
				// either way.
				SOAPException soapEx = causeIsSoapEx ? (SOAPException)cause : new SOAPException(cause);
				// The fault message is put into the context before the rethrow, so the response
				// still carries it.
				status = insertSOAPFault(messageContext, soapEx);

				/*
				 * insertSOAPFault returns BADREQUEST for a preprocessing error; report it as SYSTEMERROR instead.
				 */
				if ( status == ProcessorContext.BADREQUEST )
					status = ProcessorContext.SYSTEMERROR;

				// The finally block still runs and stores the status just computed, normally
				// SYSTEMERROR.
				throw soapEx;
			}
			else
			{
				// Every other throwable also gets a fault message. Only the four types checked
				// below are rethrown; any other kind, including
				// oracle.webservices.SOAPFaultException, leaves the method normally with the fault
				// in the context and the status from insertSOAPFault.
				status = insertSOAPFault(messageContext, e);
				ServerMessages.fineMsgProcessorFault(e);

				if(e instanceof oracle.webservices.SOAPFaultException)
				{
					//do nothing here; everything is done at the finally clause below (outside of the try block)
				}
				else if(e instanceof PolicyEnforcementException)
				{
					throw (PolicyEnforcementException)e;
				}
				else if(e instanceof RuntimeException)
				{
					throw (RuntimeException)e;
				}
				else if(e instanceof SOAPException)
				{
					throw (SOAPException)e;
				}
				else if(e instanceof WebServiceException)
				{
					throw (WebServiceException)e;
				}
			}
		}
		finally
		{
			// Stored even while an exception is propagating, so the caller can read the outcome
			// either way.
			processorContext.setStatus(status);
			messageContext.setProperty("oracle.j2ee.ws.processor.context", processorContext);
			if (!useDisi) {
				// The fault chain runs for every outcome in non-DISI mode, and only after the
				// final status is known.
				executeFaultInterceptorChain(processorContext);
			}
			SOAPMessage message = messageContext.getMessage();
			// The request charset is copied onto the response only when the JVM supports it, so
			// setProperty never receives an unknown charset name.
			String charset	= (String)processorContext.getMessageContext().getProperty("oracle.j2ee.ws.server.http.request.charset");
			if (message!=null && charset!=null && Charset.isSupported(charset))
				message.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, charset);

			if (!useDisi) {
				try {
					// The status becomes PARTIALRESPONSE when the reply went to a non-anonymous address or was
					// suppressed by a none address. Any failure is only logged at FINE, and the
					// response stays on the transport.
					if (handleNonAnonymousEPR(messageContext, message, soapRequest)) {
						processorContext.setStatus(ProcessorContext.PARTIALRESPONSE);
					}
				} catch (Exception e) {
					if (ServerMessages.getLogger().isLoggable(Level.FINE)) {
						ServerMessages.getLogger().log(Level.FINE, "Error while trying to handle non-anonymous EPR : " + e.getMessage(), e);
					}
				}
			}

			// When outgoing attachments are streamed, the message must not be saved again.
			StreamingAttachmentsConfig saconf = (StreamingAttachmentsConfig) processorContext.getMessageContext().getProperty("oracle.j2ee.ws.server.streaming.attachments");

			// saveChanges runs only when the message reports pending changes, is not streaming
			// outgoing attachments, and was not already streamed by a provider.
			if (!useDisi && message!=null && message.saveRequired() && (saconf == null || !saconf.isStreamingOutgoing())
					&& ! Boolean.TRUE.equals(processorContext.getMessageContext().getProperty("oracle.j2ee.ws.server.stream.provider.response"))) {
				message.saveChanges();
			}

			// Frees resources held by the original request. An IOException here becomes a
			// WebServiceException, which replaces any exception already propagating out of the try
			// block.
			if ( soapRequest instanceof MessageImpl )
			{
				try {
					((MessageImpl)soapRequest).close();
				} catch (IOException ioe) {
					throw new WebServiceException("Failed to cleanup resources on soap request.", "Server", ioe.getMessage());
				}
			}
		}
	}

	/**
	 *  @param context message context holding the response status
	 *  @param status current status
	 *  @return updated status
	 */
	public static int processResponseStatus(final InterceptorInternalMessageContext context,
											final int status)
	{
		// evaluatePivotInfo in this class writes four of these statuses (CHALLENGE,
		// AUTHENTICATION_FAILURE, SYNCHRONOUS_RESPONSE, ONE_WAY_ACK). For example, an interceptor
		// FORBIDDEN pivot becomes AUTHENTICATION_FAILURE there and NOT_AUTHORIZED here, with the
		// body removed.
		int result = status;

		// ONE_WAY_ACK gives PARTIALRESPONSE, CHALLENGE gives AUTHENTICATION_FAILED and
		// AUTHENTICATION_FAILURE gives NOT_AUTHORIZED, each with the message removed. FAULT gives
		// SYSTEMERROR and SYNCHRONOUS_RESPONSE gives OK, both keeping the message. Any other or
		// missing status returns the input unchanged.
		if(ResponseStatus.ONE_WAY_ACK.equals(InternalMessageProperties.getResponseStatus(context))){
			context.setMessage(null);
			result = ProcessorContext.PARTIALRESPONSE;
		}else if(ResponseStatus.CHALLENGE.equals(InternalMessageProperties.getResponseStatus(context))){
			context.setMessage(null);
			result = ProcessorContext.AUTHENTICATION_FAILED;
		}else if(ResponseStatus.AUTHENTICATION_FAILURE.equals(InternalMessageProperties.getResponseStatus(context))){
			context.setMessage(null);
			result = ProcessorContext.NOT_AUTHORIZED;
		}else if(ResponseStatus.FAULT.equals(InternalMessageProperties.getResponseStatus(context))){
			result = ProcessorContext.SYSTEMERROR;
		}else if(ResponseStatus.SYNCHRONOUS_RESPONSE.equals(InternalMessageProperties.getResponseStatus(context))) {
			result = ProcessorContext.OK;
		}

		return result;

	}

	/**
	 * Will initialize some properties required by the WebServiceProcessor implementations
	 * @param messageContext
	 * @param processorContext
	 */
	private void initMessageContext (InterceptorInternalMessageContext  messageContext, ProcessorContext processorContext) {
		// Non-HTTP transports have no servlet request, so getDefinition receives null path info.
		HttpServletRequest request = (HttpServletRequest)messageContext.getProperty("transport.http.servletRequest");
		try {
			// Any failure to load the definition is ignored, so later readers of RUNTIME_WSDL must
			// allow for it being absent.
			messageContext.setProperty(RUNTIME_WSDL, getDefinition((request == null) ? null: request.getPathInfo() ) );
		} catch (Exception e) {
		}
		messageContext.setProperty("oracle.ws.processor", this);
		messageContext.setProperty("oracle.j2ee.ws.processor.context", processorContext ) ;
		// In DISI mode the URL pattern and endpoint URL are also copied into the context, because
		// no interceptor chain runs in this class to provide them.
		if ( useDisi ) {
			setCommonMsgContextProperties ( processorContext, messageContext);
		}
	}

	/**
	 * Validates only when the endpoint enables input schema validation. A schema is built from the
	 * WSDL types on every call, and only the first SOAP body element is checked. Every failure
	 * becomes a WebServiceException with fault code Client, which insertSOAPFault turns into a
	 * Client (SOAP 1.1) or Sender (SOAP 1.2) fault.
	 */
	protected void schemaValidateContent(SOAPMessage reqMsg, Definition defn)
	throws WebServiceException, WSDLException, IOException, SOAPException {
		boolean schemaValidateContents = getEndpoint().isSchemaValidateInput();
		if (schemaValidateContents) {
			Schema schema;
			if (defn == null) {
				// Without the message bundle, a fixed English text is used instead of the
				// OWS-04125 entry.
				ResourceBundle bun = ServerMessages.getResourceBundle();
				String message = (bun != null) ? bun.getString("OWS-04125") :
					"cannot find WSDL definition required to validate input";
				WebServiceException e = new WebServiceException("OWS-04125", "Client", message);
				ServerMessages.noWsdlForValidate(e, message);
				throw e;
			}
			try {
				JXSchemaFactory factory = null;
				// XTI-enabled messages get an Oracle JXSchemaFactory; for others a null factory is
				// passed to the schema builder.
				if ( (reqMsg instanceof MessageImpl) &&  (((MessageImpl)reqMsg).isXtiEnabled()) )
				{
					factory = new JXSchemaFactory();
				}
				schema = WSDLTypesToXMLSchema.createSchemaFromWSDLTypes(defn, getSchemaFileMappings(), factory);
			} catch (Exception se) {
				ResourceBundle bun = ServerMessages.getResourceBundle();
				String message = null;
				if (bun == null) {
					message = "ServerMessages Bundle not found";
				} else {
					message = bun.getString("OWS-04126");
				};
				message += ": " + se.getMessage();
				WebServiceException e = new WebServiceException("OWS-04126", "Client", message);
				ServerMessages.failSchemaValidateInput(e);
				throw e;
			}
			// Returns null for a body with no element children, and validation is then skipped.
			SOAPElement req = getSOAPBodyElement(reqMsg);
			if (schema != null && req != null) {
				try
				{
					// Clears parser errors left on an Oracle XMLElement so they do not affect
					// validation; for any other element type, the failed cast is swallowed by the
					// catch below.
					if ( ((XMLElement)req).getXMLError() != null)
					{
						 ((XMLElement)req).getXMLError().reset(); // reset earlier errors
					}
				}
				catch(Exception e)
				{
					// ignored
				}
				Validator validator = XMLUtil.createValidator(schema);
				try {
					validator.validate(new DOMSource(req));
				} catch (SAXException se) {
					ResourceBundle bun = ServerMessages.getResourceBundle();
					String message = null;
					if (bun == null) {
						message = "ServerMessages Bundle not found";
					} else {
						message = bun.getString("OWS-04126");
					};
					message += ": " + se.getMessage();
					WebServiceException e = new WebServiceException("OWS-04126", "Client", message);
					ServerMessages.failSchemaValidateInput(e);
					throw e;
				}
			}
		}
	}

	/**
	 * Returns the first child that is a SOAPBodyElement, skipping text and other nodes, or null
	 * when there is none.
	 */
	protected SOAPElement getSOAPBodyElement(SOAPMessage reqMsg)
	throws SOAPException {
		SOAPElement soapBodyElem = null;

		Iterator itor = reqMsg.getSOAPPart().getEnvelope().getBody().getChildElements();
		// The loop condition stops the scan as soon as an element has been found.
		for (Object elem = null; itor.hasNext() && soapBodyElem == null;) {
			elem = itor.next();
			if (elem instanceof SOAPBodyElement) {
				soapBodyElem = (SOAPElement)elem;
			}
		}
		return soapBodyElem;
	}

	/** @return <code>true</code> if:
	 * <ul>
	 *   <li>reply to is none</li>
	 *	<li>or reply to is not anonymous and the reply to message was sent successfully</li>
	 * </ul>
	 */
	public boolean handleNonAnonymousEPR(InterceptorInternalMessageContext messageContext, SOAPMessage message,  SOAPMessage request) {
		// With no request or no response there is nothing to reroute, so the response stays on the
		// transport.
		if (request == null || message == null) {
			return false;
		}

		// Rerouting is off unless the async.server feature is enabled.
		if(!Features.isEnabled("async.server")){
			return false;
		}
		// Addressing properties already parsed by an interceptor are preferred; otherwise they are
		// read from the request headers.
		AddressingProperties inProperties = (AddressingProperties) messageContext.getProperty("incoming.addressing.properties");
		EndpointReference epr = null;

		if (inProperties == null) {
			inProperties = AddressingUtils.getAddressingProperties(request);
		}

		if ( (inProperties != null) && ( (inProperties.getReplyTo() != null)
				|| (inProperties.getFaultTo() != null) )) {
			// A fault response goes to FaultTo when one is given, and falls back to ReplyTo
			// otherwise.
			boolean isFault = isFaultMessage(message);
			if (isFault) {
				epr = inProperties.getFaultTo();
			}
			if (epr == null) { // Gives precedence to faultTo over replyTo
				epr = inProperties.getReplyTo();
			}
			// Checked before any addressing headers are written, so these two fault kinds always
			// go back on the transport unchanged.
			if (isFault && isSpecialSoapFaultMessage(message)){
				// VersionMismatch and MustUnderstand faults are not sent to replyTo or faultTo
				return false;
			}

			String wsaNamespace = inProperties.getNamespaceURI();
			// A None address means no reply is wanted: the response and generated fault are
			// dropped and true is returned, which processRequest reports as PARTIALRESPONSE.
			if (AddressingUtils.isAddressingNone(epr, wsaNamespace)) {
				// remove the generated fault before setting an empty message
				if (isFault) {
					messageContext.removeProperty(GENERATED_SOAP_FAULT);
				}
				messageContext.setMessage(null);
				return true;
			} else {
				// To and RelatesTo are added to the response even when it stays on the back
				// channel, so an anonymous reply is still correlated with the request.
				addInboundAssociatedAddressingHeaders(epr, message, inProperties);
				// Anonymous or unrecognised addresses return false and leave the response in the
				// context.
				if (!AddressingUtils.isAddressingNonAnonymous(epr, wsaNamespace)) {
					return false;
				}
			}

			boolean messageSent = false;
			try {
				if (AddressingUtils.isAddressingNonAnonymous(epr, wsaNamespace)) {
					WebServiceEndpointInfo endPointInfo = getEndpoint();
					WebServiceEndpoint endpoint = null;
					// The deployment endpoint comes from a ProviderPort's wrapped endpoint or from
					// the endpoint itself; if neither applies, nothing is sent and false is
					// returned.
					if(endPointInfo instanceof ProviderPort){
						endpoint = ((ProviderPort)endPointInfo).getWebServiceEndpoint();
					}
					if(endpoint == null && endPointInfo instanceof WebServiceEndpoint){endpoint= (WebServiceEndpoint)endPointInfo;}
					if(endpoint != null){
						NonAnonymousResponseHandler responder = new NonAnonymousResponseHandler(endpoint);
						// NonAnonymousResponseHandler works on a JAX-WS SOAPMessageContext, so the
						// internal context is converted and given the incoming addressing
						// properties.
						SOAPMessageContext jaxwsMessageContex = new SOAPMessageContextImpl(
							MessageContextHelper.convert(messageContext), null);
						jaxwsMessageContex.put("incoming.addressing.properties",inProperties);
						AttributedURI reqMsgId = inProperties.getMessageID();
						// The request's MessageID is passed for correlation, or a fixed
						// placeholder text when the request carried none.
						responder.sendResponse(jaxwsMessageContex, jaxwsMessageContex.getMessage() ,
							epr.getAddress().toString(), (reqMsgId == null ? "Message Id missing" : reqMsgId.toString() ) ); //send response message
						messageSent = true;

						if (isFault) {
							messageContext.removeProperty(GENERATED_SOAP_FAULT);
						}
						// Clearing the message leaves the transport with an empty reply, since the
						// real response has already gone to the address in the reply EPR.
						messageContext.setMessage(null); // message is in reply-to
					}

				}
			} catch (Exception e) {
				if ( ServerMessages.getLogger().isLoggable( Level.INFO ) )
				{
					ServerMessages.getLogger().log(Level.INFO, "Error while trying to handle non-anonymous EPR. Response will be sent back on the transport back-channel: " + e.getMessage(), e);
				}
			}
			return messageSent;
		}
		return false;
	}

	protected int doRequestProcessing(ProcessorContext processorContext) throws Exception   {
		int status;
		InterceptorInternalMessageContext msgContext = processorContext.getMessageContext();
		HttpServletRequest httpServletRequest = (HttpServletRequest)msgContext.getProperty("transport.http.servletRequest");

		if (httpServletRequest==null) {
			httpServletRequest = (HttpServletRequest)msgContext.getProperty("oracle.webservices.server.HttpServletRequest");
		}

		// The subclass result becomes the processor status that processRequest stores.
		status = doRequestProcessingPhaseTwo(processorContext);
		return status;
	}

	/**
	 * Returns one of the ProcessorContext status codes; exceptions thrown here go through
	 * insertSOAPFault in processRequest.
	 */
	public abstract int doRequestProcessingPhaseTwo(ProcessorContext processorContext) throws Exception;

	public void invokeTubeEndpoint(final HttpServletRequest httpServletRequest,
				  final HttpServletResponse httpServletResponse,
				  final InterceptorInternalMessageContext msgContext,
				  final ProcessorContext processorContext,
				  final DISIEndpoint disiEndpoint) throws ServletException, SOAPException, IOException, ExecutionException, InterruptedException {
		WebServiceContextDelegate wsContextDelegate = new JRFWebServiceContextDelegate(httpServletRequest);
		// The endpoint is stored before initMessageContext so that getSoapVersion(context) can
		// resolve the version from it during fault creation.
		msgContext.setProperty("oracle.integration.platform.web.service.endpoint", getEndpoint(processorContext));
		initMessageContext(msgContext, processorContext);
		Packet responsePacket = null;
		// In DISI mode ServerTubeUtils drives the request and receives this processor, instead of
		// processRequest running the interceptor chains.
		ServerTubeUtils.processRequest(disiEndpoint, httpServletRequest.getSession().getServletContext(), processorContext, httpServletRequest, httpServletResponse, wsContextDelegate, this) ;
	}

	public void invokeTubeEndpoint(final JmsRequestWrapper request,
				  final InterceptorInternalMessageContext msgContext,
				  final ProcessorContext processorContext,
				  final DISIEndpoint disiEndpoint) throws ServletException, SOAPException, IOException, ExecutionException, InterruptedException, NonSOAPResponseException {
		WebServiceContextDelegate wsContextDelegate = new JmsWebServiceContextDelegate(request);
		// JMS counterpart of the servlet variant: the same context setup, with a JMS context
		// delegate and no servlet context.
		msgContext.setProperty("oracle.integration.platform.web.service.endpoint", getEndpoint(processorContext));
		initMessageContext(msgContext, processorContext);
		ServerTubeUtils.processRequest(disiEndpoint, processorContext, request, wsContextDelegate, this) ;
	}

	/**
	 * Only a SOAP 1.2 processor can report true. The fault code text must equal "prefix:local"
	 * from the version's client fault QName; the same code written with another namespace prefix
	 * does not match.
	 */
	protected boolean isMessageSOAP12SenderFault(final SOAPMessage message) throws SOAPException
	{
		boolean result = false;
		if (SOAPVersion.SOAP_12.equals(this.soapVersion))
		{
			SOAPFault fault = message.getSOAPPart().getEnvelope().getBody().getFault();
			if (fault != null)
			{
				final QName clientCodeQName = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(this.soapVersion).getQNameFaultCodeClient();
				final String clientCode = clientCodeQName.getPrefix() + ':' + clientCodeQName.getLocalPart();
				result = clientCode.equals(fault.getFaultCode());
			}
		}
		return result;
	}

	/**
	 * Creates a SOAP fault for the given exception and replaces the message in the context.
	 * @return the resulting processor status
	 */
	public int insertSOAPFault(final InterceptorInternalMessageContext messageContext, Throwable e) throws SOAPException
	{
		// The status starts at SYSTEMERROR and changes only as follows: EXCEPTION for a disabled
		// endpoint, AUTHENTICATION_FAILED for a Server.Unauthorized code or subcode, BADREQUEST for
		// a preprocessing exception, and ENDPOINTNOTFOUND or EXCEPTION for the endpoint-not-found
		// and not-running exceptions.
		int status = ProcessorContext.SYSTEMERROR;
		// Used only when no fault code QName is set by the branch below; it then becomes the local
		// part of a code in the envelope namespace.
		String faultCodeLocalPart = "Server";
		QName faultCode = null;
		QName faultSubCode = null;
		String faultString = null;
		String faultActor = "";
		Detail faultDetail = null;
		SOAPMessage message = null;
		SOAPFault soapFault = null;


		// Fills the processor-wide soapVersion once, from the endpoint in the context or else from
		// the message namespace; later requests reuse it.
		if(soapVersion == null)
		{
			soapVersion = getSoapVersion(messageContext);
			if(soapVersion == null)
			{
				//find out from msg
				soapVersion = getSoapVersion(messageContext.getMessage());
			}
		}

		// The version used for this fault: the endpoint's enveloping style when it is a
		// ProviderPort with a known binding, otherwise the processor-wide value.
		SOAPVersion ver = getSoapVersion(messageContext);

		// This is checked before the exception type, so a disabled endpoint always yields the
		// fixed text and status EXCEPTION, whatever was thrown.
		if(isEndpointDisabled(messageContext)) {
			status = ProcessorContext.EXCEPTION;
				faultCodeLocalPart = "Server";
			faultString = "This service is currently disabled";
		} else if(e instanceof SOAPFaultException){ //processing exception
			SOAPFaultException sfe = (SOAPFaultException)e;
			faultCode = sfe.getFaultCode();
			faultString = sfe.getFaultString();
			faultActor = sfe.getFaultActor();
			faultDetail = sfe.getDetail();
			if ("Server.Unauthorized".equals(faultCode.getLocalPart())) {
				status = ProcessorContext.AUTHENTICATION_FAILED;
			}
			// When the context message already has a fault body, that message is reused as the
			// response instead of building a new one.
			SOAPMessage soapMessage = messageContext.getMessage();
			boolean shouldCopyFaultMessage = false;
			try {
				shouldCopyFaultMessage =  (soapMessage != null && soapMessage.getSOAPBody() != null && soapMessage.getSOAPBody().getFault() != null );
			} catch (Exception ee) {
				shouldCopyFaultMessage = false;
			}
			if (shouldCopyFaultMessage) {
				message = soapMessage;
			}

		}
		else if(isPreprocessingException(e))
		{
			// processRequest reports BADREQUEST as SYSTEMERROR when it rethrows the SOAPException
			// found as a root cause.
			status = ProcessorContext.BADREQUEST;
			faultCodeLocalPart = "Client";
			faultString = e.getMessage();
		}
		else if(e instanceof WebServiceException)
		{
			// The exception's own code becomes the local part; for example "Client" from
			// schemaValidateContent becomes env:Client, and later Sender under SOAP 1.2.
			faultCodeLocalPart = ((WebServiceException)e).getFaultCode();
			if(faultCodeLocalPart == null)	{
				faultCodeLocalPart = "Server";
			}
			faultString = ((WebServiceException)e).getFaultString();
			if(faultString == null)	{
				faultString = "TODO";
			}

			// These two subtypes set their own status; other WebServiceExceptions keep
			// SYSTEMERROR.
			if(e instanceof EndpointNotFoundException) {
				status = ProcessorContext.ENDPOINTNOTFOUND;
			}
			else if(e instanceof EndpointNotRunningException) {
				status = ProcessorContext.EXCEPTION;
			}
		}
		else if(e instanceof oracle.webservices.SOAPFaultException){
			// The carried SOAPFault and message are reused: the message becomes the response, and
			// the fault is wrapped directly when building a SOAP 1.2 exception.
			oracle.webservices.SOAPFaultException soapFaultEx = (oracle.webservices.SOAPFaultException)e;
			soapFault = soapFaultEx.getFault();
			if (soapFault!=null)
			{
				faultActor = soapFault.getFaultActor();
				faultCodeLocalPart = soapFault.getFaultCodeAsQName().getLocalPart();
				faultDetail = soapFault.getDetail();
				faultString = soapFault.getFaultString();
			}
			message = soapFaultEx.getSOAPMessage();
		}
		else if(e instanceof PolicyEnforcementException){ //policy exception
			// A wrapped OracleSOAPFaultException replaces e, so the existing fault object is used
			// as-is later instead of a new one.
			if(e.getCause() instanceof OracleSOAPFaultException) {
				OracleSOAPFaultException sfe = (OracleSOAPFaultException)e.getCause();
				faultCode = sfe.getFaultCode();
				faultString = sfe.getFaultString();
				faultActor = sfe.getFaultActor();
				e = (Exception) e.getCause();
			}
			else {
				PolicyEnforcementException pee = (PolicyEnforcementException)e;
				// Under SOAP 1.2 the policy fault code becomes a subcode under Client, which later
				// maps to Sender; under SOAP 1.1 it is the fault code itself.
				if(SOAPVersion.SOAP_12.equals(ver)) {
					faultCodeLocalPart = "Client";
					faultSubCode = pee.getFaultCode();
				}
				else {
					faultCode = pee.getFaultCode();
				}
				faultString = pee.getMessage();
				faultActor = pee.getFaultActor();
				faultDetail = pee.getDetail();
			}
			// A Server.Unauthorized local part in either the code or the subcode gives
			// AUTHENTICATION_FAILED.
			if ((faultCode != null && "Server.Unauthorized".equals(faultCode.getLocalPart())) ||
				(faultSubCode != null && "Server.Unauthorized".equals(faultSubCode.getLocalPart()))) {
				status = ProcessorContext.AUTHENTICATION_FAILED;
			}

		}
		else if(e instanceof ProviderException) {
			faultCodeLocalPart = "Server";
			faultString = e.toString();

			// Shortens Fabric messages that mention a SQLException. For example, "X: Fabric call
			// failed SQLException bad Error Code 5" is cut before "Error Code". With neither
			// marker it ends right after "SQLException". Both words must appear after position
			// zero.
			if(faultString != null && faultString.indexOf("Fabric") > 0) {
				int sepos = faultString.indexOf("SQLException");
				if(sepos > 0) {
					int endpos = faultString.indexOf("with the following error",sepos);
					if(endpos < 0) {
						endpos = faultString.indexOf("Error Code",sepos);
					}
					if(endpos < 0) {
						endpos = sepos + "SQLException".length();
					}
					faultString = faultString.substring(0, endpos);
				}
			}

		}
		else {
			faultCodeLocalPart = "Server";
			faultString = e.toString();
		}

		// A VersionMismatch fault under a SOAP 1.2 endpoint takes its version from the incoming
		// envelope instead, so a SOAP 1.1 sender gets a SOAP 1.1 fault.
		if( ("VersionMismatch".equals(faultCodeLocalPart)) && (SOAPVersion.SOAP_12.equals(ver)) )
		{
			ver = getSoapVersion(messageContext.getMessage());
		}

		SOAPEnvelopeConstants envelopeConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(ver);

		if(faultCode == null) {
			// Default code in the chosen version's envelope namespace with prefix env, for example
			// {SOAP 1.1 envelope namespace}Server.
			faultCode = new QName(envelopeConstants.getEnvelope(), faultCodeLocalPart, "env");
		}

		Object o;
		// A SOAP 1.2 fault carried by an oracle SOAPFaultException is wrapped as is; otherwise the
		// collected code, string, actor and detail are used.
		if (e instanceof OracleSOAPFaultException) {
			o = e;
		} else if(SOAPVersion.SOAP_11.equals(ver)) {
			o = new SOAP11FaultException(faultCode, faultString, faultActor, faultDetail);
		}
		else {
			if (soapFault != null) {
				o = new SOAP12FaultException(soapFault);
			} else {
				// Client and Server become Sender and Receiver, as SOAP 1.2 requires.
				faultCode = getSOAP12EquivalentFaultCode(faultCode);
				if(faultSubCode != null) {
					o = new SOAP12FaultException(faultCode, faultSubCode, faultString, faultActor, faultDetail);
				}
				else {
					o = new SOAP12FaultException(faultCode, faultString, faultActor, faultDetail);
				}
			}
		}

		if(message == null) {
			// Builds the fault message from the chosen exception only when no existing message was
			// reused above.
			message = ((OracleSOAPFaultException)o).createSOAPFaultForException(messageContext);
		}
		//Attach the cause exception's stack trace if oracle.webservices.captureStackTrace is true.
		String captureStackTrace = System.getProperty("oracle.webservices.captureStackTrace");
		if (captureStackTrace != null && Boolean.parseBoolean(captureStackTrace)) {
			SoapUtils.captureStackTrace(message.getSOAPBody().getFault(), e);
		}

		// Stored so that hasFault and handleNonAnonymousEPR can tell that the response is a
		// generated fault.
		messageContext.setProperty(GENERATED_SOAP_FAULT, o);
		messageContext.setMessage(message);

		return status;
	}

	/**
	 * Maps a SOAP 1.1 fault code to SOAP 1.2. Client and Server map to Sender and Receiver in any
	 * namespace. Another code in the SOAP 1.1 envelope namespace keeps its local part in the SOAP
	 * 1.2 namespace, for example MustUnderstand. Any other code is returned unchanged.
	 */
	private QName getSOAP12EquivalentFaultCode(QName faultCode) {
		String nsUri = "http://www.w3.org/2003/05/soap-envelope";

		QName newFaultCode = faultCode;
		if("Client".equals(faultCode.getLocalPart())) {
			newFaultCode = SOAPConstants.SOAP_SENDER_FAULT;
		}
		else if("Server".equals(faultCode.getLocalPart())) {
			newFaultCode = SOAPConstants.SOAP_RECEIVER_FAULT;
		}
		else if("http://schemas.xmlsoap.org/soap/envelope/".equals(faultCode.getNamespaceURI())) {
			newFaultCode = new QName(nsUri,faultCode.getLocalPart());
		}
		return newFaultCode;
	}

	/**
	 * Returns true for a SOAPException or, when DISI is used, for a runtime exception wrapping an
	 * XMLStreamException or a web service exception wrapping a SOAPException caused by an XMLStreamException.
	 * @param e
	 * @return
	 */
	private boolean isPreprocessingException(Throwable e)
	{
		boolean ret = (e instanceof SOAPException) ||
		(useDisi &&
			((e instanceof RuntimeException
				&& e.getCause() instanceof XMLStreamException)
			|| (e instanceof javax.xml.ws.WebServiceException
				&& e.getCause() instanceof SOAPException
				&& e.getCause() != null
				&& e.getCause().getCause() instanceof XMLStreamException))) ;
		return ret;
	}

	/**
	 * Any failure, including a null message, falls back to a guess from the class: Message11 means
	 * SOAP 1.1, anything else, null included, means SOAP 1.2.
	 */
	private SOAPVersion getSoapVersion(final SOAPMessage message)
	{
		try
		{
			return SOAPVersion.getSOAPVersionForNamespace(message.getSOAPPart().getEnvelope().getNamespaceURI());
		}
		catch(final Throwable t)
		{
			//if there is an exception we have best guess so return it
			return message instanceof Message11 ? SOAPVersion.SOAP_11 : SOAPVersion.SOAP_12;
		}
	}

	/**
	 * The enveloping style is worked out once from the ProviderPort's WSDL, or its generated WSDL,
	 * and cached on the port. When the WSDL gives no answer, null is cached, so the lookup runs
	 * again on the next call and the processor-wide version is returned.
	 */
	SOAPVersion getSoapVersion (InterceptorInternalMessageContext context)
	{
		WebServiceEndpointModel endpoint = (WebServiceEndpointModel) context.getProperty("oracle.integration.platform.web.service.endpoint");
		if(endpoint!=null && endpoint instanceof ProviderPort)
		{
			ProviderPort pPort = (ProviderPort)endpoint;
			MessageEnvelopingStyle mes = pPort.getEnvelopingStyle();
			if (mes==null || MessageEnvelopingStyle.UNSPECIFIED.equals(mes)) {
				Definition wsdl = pPort.getWSDLDefinition();
				if (wsdl==null)
					wsdl = pPort.getGeneratedWSDL();
				mes = getEnvelopingStyle(wsdl, pPort.getWsdlService(), pPort.getPortName());
				pPort.setEnvelopingStyle(mes);
			}
			if(MessageEnvelopingStyle.SOAP11.equals(mes))
				return SOAPVersion.SOAP_11;
			else if(MessageEnvelopingStyle.SOAP12.equals(mes))
				return SOAPVersion.SOAP_12;
		}
		return soapVersion;
	}

	/**
	 * Same resolution as the context variant, for an endpoint given directly; null or
	 * non-ProviderPort endpoints return the processor-wide version.
	 */
	protected SOAPVersion getSoapVersion( WebServiceEndpointInfo endpoint )
	{
		if ( endpoint != null )
		{
			if(endpoint instanceof ProviderPort)
			{
				ProviderPort pPort = (ProviderPort)endpoint;
				MessageEnvelopingStyle mes = pPort.getEnvelopingStyle();
				if (mes==null || MessageEnvelopingStyle.UNSPECIFIED.equals(mes)) {
					Definition wsdl = pPort.getWSDLDefinition();
					if (wsdl==null)
						wsdl = pPort.getGeneratedWSDL();
					mes = getEnvelopingStyle(wsdl, pPort.getWsdlService(), pPort.getPortName());
					pPort.setEnvelopingStyle(mes);
				}
				if(MessageEnvelopingStyle.SOAP11.equals(mes))
					return SOAPVersion.SOAP_11;
				else if(MessageEnvelopingStyle.SOAP12.equals(mes))
					return SOAPVersion.SOAP_12;
			}
		}

		return soapVersion;
	}

	/**
	 * Finds the service by name, or the only service when just one exists, then the port by local
	 * name. The port falls back first to the portName field and then to the only port. The
	 * namespace of the first SOAP binding extension gives the style: the soap12 binding namespace
	 * means SOAP12, the soap namespace means SOAP11. Anything else gives null.
	 */
	private MessageEnvelopingStyle getEnvelopingStyle(final Definition wsdl,
													  final QName serviceName,
													  final QName portQName)
	{
		// Emptiness is checked on the definition's own services, while the lookup below uses
		// getAllServices.
		if(wsdl == null || (wsdl.getServices() == null || wsdl.getServices().isEmpty())) {
			return null;
		}

		Map services = wsdl.getAllServices();
		Service service = null;
		if(serviceName != null) {
			service = (Service)services.get(serviceName);
		}
		if(service == null && services.size() == 1) {
			service = (Service)services.values().iterator().next();
		}
		if(service == null) {
			return null;
		}
		Map ports = service.getPorts();
		Port port = null;
		String nameOfPort = portQName != null ? portQName.getLocalPart() : portName;
		if(nameOfPort != null) {
			port = (Port)ports.get(nameOfPort);
		}
		if(port == null && ports.size() == 1) {
			port = (Port)ports.values().iterator().next();
		}
		if(port == null) {
			return null;
		}
		Binding binding = port.getBinding();
		SOAPBinding soapBinding = (SOAPBinding)WSDLHelper.getFirstExtElem(javax.wsdl.extensions.soap.SOAPBinding.class, binding.getExtensibilityElements());
		String bindingStyle = null;
		if(soapBinding != null) {
			bindingStyle = soapBinding.getStyle();
			String soapBindingURI = soapBinding.getElementType().getNamespaceURI();
			if("http://schemas.xmlsoap.org/wsdl/soap12/".equals(soapBindingURI)) {
				return MessageEnvelopingStyle.SOAP12;
			}
			else if("http://schemas.xmlsoap.org/wsdl/soap/".equals(soapBindingURI)) {
				return MessageEnvelopingStyle.SOAP11;
			}
		}
		return null;
	}

	/**
	 * A missing flag counts as enabled.
	 */
	private static boolean isEndpointDisabled(final InterceptorInternalMessageContext messageContext)
	{
		final Boolean endpointDisabled =
			(Boolean)messageContext.getProperty("oracle.fabric.common.interceptor.endpoint.disabled");
		if(endpointDisabled != null) {
			return endpointDisabled.booleanValue();
		}
		return false;
	}

	public abstract void recordResponseSize(ProcessorContext processorContext, long responseSize);
	public abstract void recordRequestSize(ProcessorContext processorContext, long requestSize);

	/**
	 * Counts a fault on the port's MBean and, when the operation can be determined, on that
	 * operation's MBean; requests with no fault record nothing.
	 */
	public void recordSOAPFaultEvent( ProcessorContext processorContext ) {
		if ( hasFault( processorContext.getMessageContext() ) )
		{
			WebServiceEndpointInfo ep = getEndpoint( processorContext );
			if ( ep != null )
			{
				WebServicePort port = WebServicesDescriptorRuntime.getMbean( ep );
				if ( port != null )
				{
					port.faultOccurred();
				}

				QName on = determineOperationQName( processorContext.getMessageContext() );
				if ( on != null )
				{
					WebServiceOperation wso = WebServicesDescriptorRuntime.getMbean( ep, on.getLocalPart() );
					if ( wso != null )
					{
						wso.faultOccurred();
					}
				}

			}
		}
	}

	/**
	 * A token of zero means no post-phase timing was started, so there is nothing to abort.
	 */
	protected void recordAbort(final WebServicePort mbean, long dmsToken) {
		if(mbean != null && dmsToken!=0 && mbean.getPostPhaseEvent()!=null) {
			mbean.getPostPhaseEvent().abort(dmsToken);
		}
	}


	protected void recordStop(final WebServicePort mbean, long dmsToken) {
		if(mbean != null && dmsToken!=0 && mbean.getPostPhaseEvent()!=null) {
			mbean.getPostPhaseEvent().stop(dmsToken);
		}
	}

	/**
	 * Returns the new timing token, or the given one unchanged when the MBean has no post-phase
	 * event; the last access time is updated whenever an MBean is present.
	 */
	protected long recordStart(final WebServicePort mbean, long dmsToken) throws EndpointNotRunningException{
		if(mbean != null){
			if ( mbean.getPostPhaseEvent() != null )
				dmsToken = mbean.getPostPhaseEvent().start();
			mbean.setLastAccessTime();
		}
		return dmsToken;
	}

	protected abstract long recordParseStart(final WebServicePort mbean, long dmsToken);
	protected abstract void recordParseStop(final WebServicePort mbean, long dmsToken);
	protected abstract void recordParseAbort(final WebServicePort mbean, long dmsToken);
	public abstract long recordDeserializeStart(final WebServicePort mbean, long dmsToken);
	public abstract void recordDeserializeStop(final WebServicePort mbean, long dmsToken);
	public abstract void recordDeserializeAbort(final WebServicePort mbean, long dmsToken);
	public abstract long recordSerializeStart(final WebServicePort mbean, long dmsToken);
	public abstract void recordSerializeStop(final WebServicePort mbean, long dmsToken);
	public abstract void recordSerializeAbort(final WebServicePort mbean, long dmsToken);

	/**
	 * True when the context is marked as failed, when either fault property is set, or when the
	 * response body holds a SOAP fault.
	 */
	public boolean hasFault(final InterceptorInternalMessageContext msgContext)
	{
		/*
		 * not the best way to check, since we could look at a non saaj fault
		 */
		final boolean hasFault =
			msgContext.getProperty("oracle.j2ee.ws.common.mgmt.interceptor.fault.exception") != null ||
			msgContext.getProperty(WebServiceProcessor.GENERATED_SOAP_FAULT) != null;
		return msgContext.isFailure() ||
			hasFault ||
			hasFault(msgContext.getMessage());
	}

	private boolean hasFault(final SOAPMessage message)
	{
		// A closed XTI message can no longer be read, so it is reported as having no fault.
		if ( (message instanceof MessageImpl) &&  ((MessageImpl)message).isXtiEnabled() &&
				((MessageImpl)message).isClosed() ) {
			// The saaj message is already closed, so it is not inspected for a fault.
			return false;
		}
		boolean hasFault = false;
		if(message != null){
			try{
				// A body that cannot be read counts as having no fault.
				hasFault=message.getSOAPBody().hasFault();
			}catch(final SOAPException ignore){
				// ignored
			}
		}
		return hasFault;
	}

	public abstract boolean canPublishWSDL();

	public abstract void destroy();

	protected void shutdownWsm() {
		 // Closes the policy access point with this code's own privileges; a checked failure is
		 // rethrown as a JAX-WS WebServiceException.
		 try {
		       AccessController.doPrivileged(
		                new PrivilegedExceptionAction<Void>()
		                {
					public Void run() throws IllegalAccessException
					{
						PolicyAccessPoint.getInstance().close();
						return null;
					}
				});
		} catch(PrivilegedActionException e) {
			throw new javax.xml.ws.WebServiceException(e);
		 }
	}

	public abstract WebServiceEndpointInfo getEndpoint();

	/**
	 * The base ignores the processor context and returns the single endpoint.
	 */
	public WebServiceEndpointInfo getEndpoint(ProcessorContext processorContext){
		return getEndpoint();
	}

	/**
	 * The ids of the endpoint's operations, each built as determineOperationID builds the id of
	 * the operation a message is addressed to.
	 */
	public List<OperationID> getOperationIDs() {
		List<OperationID> ids = new ArrayList<OperationID>();
		// getOperations is untyped, so each element is cast to WebServiceOperationInfo.
		for (Object o : getEndpoint().getOperations()) {
			WebServiceOperationInfo wso = (WebServiceOperationInfo) o;
			ids.add(new OperationID(wso.getOperationName(), wso.getInputName(), wso.getOutputName()));
		}
		return ids;
	}

	public abstract DISIEndpoint getDisiEndpoint( ProcessorContext processorContext, HttpServletRequest servlet) throws IOException, SAXException, XMLStreamException, WSDLException ;

	protected abstract boolean executeInterceptorRequestChain(ProcessorContext processorContext);

	protected abstract void executeInterceptorResponseChain(ProcessorContext processorContext);

	protected abstract void executeFaultInterceptorChain(ProcessorContext processorContext);

	protected abstract boolean executeWSDLPreProcessingChain(Map<String, Object> messageContext) throws AdvertisementException;

	protected abstract void executeWSDLPostProcessingChain(Map<String, Object> messageContext) throws AdvertisementException;

	public abstract String getAppName();

	public abstract String getModuleName();

	public WebServicesDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * In DISI mode initMessageContext calls this, because no interceptor chain in this class sets
	 * these keys.
	 */
	protected void setCommonMsgContextProperties ( ProcessorContext processorContext, InterceptorInternalMessageContext messageContext) {
		messageContext.setProperty(WebServiceProcessor.URL_PATTERN, processorContext.getURLPattern());
		messageContext.setProperty("oracle.j2ee.ws.runtime.endpoint-url", processorContext.getEndpointURL());
	}

	protected String getOwsmConfigDir() {
		// Gives the "interceptors" directory under the platform's OWSM configuration directory, as
		// an absolute path.
		File owsmConfigDir = PlatformAdapterManager.getInstance().getManagementAdapter().getOWSMConfigurationDirectory();
		File agentConfig = new File(owsmConfigDir, "interceptors");
		return agentConfig.getAbsolutePath();
	}

	/**
	 * Reconciles the two subject keys. When only the legacy subject is present, it is copied to
	 * SUBJECT and returned. When SUBJECT is present, it is returned and also copied to the legacy
	 * key if that is empty. When neither is present, null is returned.
	 */
	private Subject getSubject(InterceptorInternalMessageContext messageContext) {
          Subject subject = (Subject)messageContext.getProperty(SUBJECT);
          if (subject != null) {
              Subject legacySubject  = (Subject)messageContext.getProperty(LEGACY_SUBJECT);
              if ( legacySubject == null) {
                  messageContext.setProperty(LEGACY_SUBJECT, subject);
              }
          } else {
              Subject legacySubject = (Subject)messageContext.getProperty(LEGACY_SUBJECT);
              subject =   legacySubject;
              if ( legacySubject != null)  {
                  messageContext.setProperty(SUBJECT, legacySubject);
              }
          }
          return subject;
	}

	protected SOAPMessage invokeEndpointImplementation(final ProcessorContext processorContext, final Object implementor)
		throws Exception
	{
		SOAPMessage response = null;
		final InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();
		final Subject subject = getSubject(messageContext);
		determineOperationID(messageContext);
		// Each request gets a fresh statistics collector bound to this processor for the
		// databinding step.
		processorContext.getMessageContext().setStatisticsCollector(new DatabindingStatsticsCollectorImpl(this));
		// Without a subject the implementation runs under the current thread's identity.
		if(subject == null) {
			response = doEndpointProcessing(implementor, processorContext);
		}
		else {
			// The subject is placed on the thread and the servlet request before the run-as call;
			// the finally block removes it from the servlet request.
			establishSubjectOnThreadContext(messageContext);
			final ProcessorContext newProcessorContext = processorContext;
			final Object newImplementor = implementor;
			final PrivilegedExceptionAction<SOAPMessage> action = new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return doEndpointProcessing(newImplementor, newProcessorContext);
				}
			};
			// An anonymous subject is run through runAsAnonymousUser instead of runAs.
			final boolean anonymous = SubjectUtil.isUserAnonymous(subject);
			final String contextID =  (String) messageContext.getProperty("oracle.ws.async.security.jacc.policy.context.id");
			final String identityCtxID =  (String) messageContext.getProperty("oracle.security.idm.identity.context.id");
			final String identityCtxKey = (String) messageContext.getProperty("oracle.security.idm.identity.context.key");
			try {
				final ProviderPlatformAdapter providerAdapter = PlatformAdapterManager.getInstance().getProviderAdapter();

				// Under a security manager, the run-as call itself is made inside doPrivileged.
				if(System.getSecurityManager() == null) {
					if(anonymous) {
						response = providerAdapter.runAsAnonymousUser(action, contextID,identityCtxID,identityCtxKey);
					}
					else {
						response = providerAdapter.runAs(subject, action, contextID, identityCtxID, identityCtxKey);
					}
				}
				else {
					response = (SOAPMessage)AccessController.doPrivileged(
													   new PrivilegedAction() {
														   public Object run() {
															   if(anonymous) {
																   return providerAdapter.runAsAnonymousUser(action,contextID,identityCtxID,identityCtxKey);
															   }
															   return providerAdapter.runAs(subject, action,contextID,identityCtxID,identityCtxKey);
														   }
													   });
				}
			}
			catch(PolicyEnforcementException pe) {
				throw pe;
			}
			catch(RuntimeException re) {
				// Unwraps adapter-wrapped failures. A RuntimeException wrapping a
				// PrivilegedActionException that wraps, say, a SOAPException rethrows the
				// SOAPException. Any other Exception cause is rethrown directly, and a cause that
				// is missing or not an Exception leaves the RuntimeException itself.
				Throwable cause = re.getCause();
				if(cause != null && cause instanceof Exception) {
					if(cause instanceof PrivilegedActionException){
						if(cause.getCause() != null && cause.getCause() instanceof Exception) {
							throw (Exception)cause.getCause();
							}
						}
					throw (Exception)cause;
				}
				throw re;
			}
			finally	{
				removeSubjectFromServlet(messageContext);
			}
		}
		return response;
	}

	protected abstract SOAPMessage doEndpointProcessing(final Object implementor, final ProcessorContext processorContext) throws Exception;

	public void setupExecutionContext() {
		ProviderPlatformAdapter providerAdapter = PlatformAdapterManager.getInstance().getProviderAdapter();
		// Passes the application name, endpoint and module name to the platform adapter;
		// resetExecutionContext clears it through the same adapter.
		providerAdapter.setupExecutionContext(getAppName(),getEndpoint(), getModuleName());
	}

	public void resetExecutionContext() {
		ProviderPlatformAdapter providerAdapter = PlatformAdapterManager.getInstance().getProviderAdapter();
		providerAdapter.resetExecutionContext();
	}

	private void establishSubjectOnThreadContext(InterceptorInternalMessageContext  messageContext) {
		ProviderPlatformAdapter providerAdapter = PlatformAdapterManager.getInstance().getProviderAdapter();
		// Sets the subject from the SUBJECT property on the thread, then on the servlet request,
		// which is null for non-HTTP transports.
		providerAdapter.establishSubjectOnThreadContext(messageContext, WebServiceProcessor.SUBJECT);
		final HttpServletRequest httpReq =(HttpServletRequest)messageContext.getProperty("transport.http.servletRequest");
		providerAdapter.establishSubjectInServlet(messageContext, httpReq);
	}

	public void removeSubjectFromServlet(InterceptorInternalMessageContext  messageContext) {
		final HttpServletRequest httpReq =(HttpServletRequest)messageContext.getProperty("transport.http.servletRequest");
		ProviderPlatformAdapter providerAdapter = PlatformAdapterManager.getInstance().getProviderAdapter();
		providerAdapter.removeSubjectFromServlet(httpReq);
	}

	protected void evaluatePivotInfo(InterceptorInternalMessageContext messageContext) {
		// Turns an interceptor pivot status into the response status that processResponseStatus
		// reads. CHALLENGE, FORBIDDEN, SYNC_RESPONSE and ONE_WAY_ACK are mapped; any other pivot
		// status, or no pivot info, leaves it unchanged.
		InterceptorPivotInfo pivotInfo = (InterceptorPivotInfo) messageContext.getProperty("oracle.integration.platform.mgmt.pivotInfo");
		if (pivotInfo != null)
		{
			if (InterceptorPivotInfo.STATUS.CHALLENGE.equals(pivotInfo.getStatus())) {
				InternalMessageProperties.setResponseStatus(messageContext,ResponseStatus.CHALLENGE);
			} else if (InterceptorPivotInfo.STATUS.FORBIDDEN.equals(pivotInfo.getStatus())) {
				InternalMessageProperties.setResponseStatus(messageContext,ResponseStatus.AUTHENTICATION_FAILURE);
			} else if (InterceptorPivotInfo.STATUS.SYNC_RESPONSE.equals(pivotInfo.getStatus())) {
				InternalMessageProperties.setResponseStatus(messageContext,ResponseStatus.SYNCHRONOUS_RESPONSE);
			} else if (InterceptorPivotInfo.STATUS.ONE_WAY_ACK.equals(pivotInfo.getStatus())) {
				InternalMessageProperties.setResponseStatus(messageContext,ResponseStatus.ONE_WAY_ACK);
			}
		}
	}

	protected abstract Definition getDefinition(String pathInfo) throws IOException, WSDLException;

	/**
	 * A missing body or an unreadable message counts as no fault.
	 */
	protected boolean isFaultMessage(SOAPMessage message) {
		try {
			SOAPBody body = message.getSOAPBody();
			if (body == null) {
				return false;
			}
			return (body.getFault() != null);
		} catch (SOAPException e) {
		}
		return false;
	}

	/**
	 * Fills in the response's addressing headers from the request. To is set from the reply EPR
	 * when missing or empty, and RelatesTo is set from the request MessageID, attributes included,
	 * when the response has none. Headers are written only when something was added and DISI is
	 * off.
	 */
	protected void addInboundAssociatedAddressingHeaders(EndpointReference epr, SOAPMessage message,
												  AddressingProperties inProperties){
		boolean toWrite = false;
		AddressingProperties wsaProperties = AddressingUtils.getAddressingProperties(message);
		String wsaNamespace = inProperties.getNamespaceURI();
		AttributedURI uri = wsaProperties.getTo();
		if ( (uri == null) || ( (uri.toString() != null && uri.toString().length() == 0 ))) {
			wsaProperties.initializeAsDestination(epr);
			toWrite = true;
		}

		Relationship[] relations = wsaProperties.getRelatesTo();
		if ((relations == null) || (relations.length == 0)) {
			AttributedURI msgID = inProperties.getMessageID();
			if ((msgID != null) && ( (msgID.toString() != null && msgID.toString().length() != 0  ))) {
				RelationshipImpl impl = new RelationshipImpl(wsaNamespace, msgID.getURI());
				Map<QName, String> atts = msgID.getAttributes();
				if (atts != null) {
					for (QName name: atts.keySet()) {
						impl.addAttribute(name, atts.get(name));
					}
				}
				Relationship[] r = new Relationship[1];
				r[0] = impl;
				wsaProperties.setRelatesTo(r);
				toWrite = true;
			}
		}
		if (toWrite && !useDisi) {
			((SOAPAddressingProperties)wsaProperties).writeHeaders(message, true);
		}
	}

	/**
	 * The version is taken from the message class, not the envelope namespace. True only for a
	 * VersionMismatch or MustUnderstand fault code of that version. handleNonAnonymousEPR calls
	 * this only after isFaultMessage is true, so a fault is present there.
	 */
	protected boolean isSpecialSoapFaultMessage(SOAPMessage message) {
		try {
			SOAPFault fault = message.getSOAPBody().getFault();
			SOAPVersion msgSoapVersion = SOAPVersion.SOAP_11;
			if(message instanceof Message11) {
				msgSoapVersion = SOAPVersion.SOAP_11;
			}
			else {
				msgSoapVersion = SOAPVersion.SOAP_12;
			}

			SOAPEnvelopeConstants envConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(msgSoapVersion);
			QName faultCode = fault.getFaultCodeAsQName();
			if (faultCode == null) {
				return false;
			}
			if ((faultCode.equals(
									envConstants.getQNameFaultCodeVersionMismatch()))
									) {
				return true;
			}
			if ((faultCode.equals(
									envConstants.getQNameFaultCodeMustUnderstand()))) {
				return true;
			}
			return false;
		} catch (SOAPException e) {
		}
		return false;
	}
	public void advertiseWSDL(Definition definition, PolicySubject ps, int addAddressing, HttpServletRequest request)
	throws AdvertisementException {
		// Same as the full form with no callback client policy.
		advertiseWSDL(definition,ps,addAddressing,null,request);
	}

	public void advertiseWSDL(Definition definition, PolicySubject ps, int addAddressing, CallbackClientPolicyModeler cbClientPolicyModel,
			HttpServletRequest request)
	throws AdvertisementException {
		// Builds the context the WSDL pre- and post-processing chains receive; the request must
		// not be null, since its path info is read here.
		Map<String,Object> advertisementContext = new HashMap<String,Object>();
		WebServiceEndpointInfo endpoint = getEndpoint();
		try {
			advertisementContext.put("oracle.ws.definition",definition);
			advertisementContext.put("oracle.ws.pathinfo",request.getPathInfo());
			advertisementContext.put("oracle.ws.processor",this);
			advertisementContext.put("oracle.ws.endpoint.model", endpoint);
			advertisementContext.put("oracle.ws.request.type",Advertiser.REQUEST_TYPE.WSDL);
			// execute PreProcessingChain
			boolean requiresAdvertisement = executeWSDLPreProcessingChain(advertisementContext);
			if (requiresAdvertisement && policyEnabled) {
				IPolicySet policySet;
				if (ps == null) {
					throw new IllegalArgumentException("oracle.fabric.common.PolicySubject is null.");
				} else {
					PolicyCacheImpl cache = PolicyCacheImpl.getPolicyCache();
					String pathInfo = request.getPathInfo();
					// For a provider port, the port's own path info is used when the request has
					// none, so the policy cache lookup can find a dynamic binding.
					if (pathInfo == null && endpoint instanceof ProviderPort) {
						pathInfo = ((ProviderPort) endpoint).getPathInfo();
					}
				    policySet = cache.getPolicySet(ps, pathInfo);
					List<IPolicySet>  policySets = new ArrayList<IPolicySet>();
					// MTOM policy is offered when there is no attached policy set, or when the set
					// does not reference MTOM and the endpoint supports MTOM.
					if (policySet == null ||
							(!policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.MTOM) &&
									endpoint.isMtomSupported() ) ) {
						IPolicySet ips = MtomProcessor.getPolicyIfNotInPolicySet(policySet, request);
						if (ips !=null)
							policySets.add(ips);
					}
					if (endpoint.getFastInfosetEnabled() != null) {
						IPolicySet ips = FastInfosetProcessor.getPolicyIfNotInPolicySet(policySet, request,endpoint.getFastInfosetEnabled());
						if (ips!=null)
							policySets.add(ips);
					}
					if (addAddressing > 0) {
						// An addAddressing value of 2 passes true to the addressing policy
						// builder; 1 passes false, and 0 or less adds no addressing policy.
						IPolicySet ips =AbstractAddressingInterceptor.getPolicyIfNotInPolicySet(policySet, addAddressing == 2, request);
						if (ips != null)
							policySets.add(ips);
					}
					if (cbClientPolicyModel != null)
						policySets.addAll(cbClientPolicyModel.getPolicySetList());

					// Merges the extra policies into the attached set. With no attached set and
					// extras [mtom, addr], mtom becomes the base and addr is merged into it. With
					// an attached set and extras [fi], the set is merged with fi.
					IPolicySet advertisePolicySet = policySet;
					if (!policySets.isEmpty()) {
						if (advertisePolicySet == null)
							advertisePolicySet = policySets.remove(0);
						if (!policySets.isEmpty()) {
							IPolicySet[] a = new IPolicySet[policySets.size()];
							advertisePolicySet = advertisePolicySet.merge(policySets.toArray(a));
						}
					}
					// The definition is replaced by the annotated result, which may be null.
					definition = addPolicyAnnotations(definition, advertisePolicySet, request);
				}
			}
			if (definition != null) {
				executeWSDLPostProcessingChain(advertisementContext);
			}
		} catch ( oracle.wsm.policy.advertisement.AdvertisementException ae) {
			throw new AdvertisementException ("Advertisement Engine failure", ae);
		}
	}

	/**
	 * Synchronized on the processor, so concurrent advertisements run one at a time. The level is
	 * ORACLE when the query names ORAWSDL, else INTEROP. For example, the query "wsdl&ORAWSDL=1"
	 * gives advertLevel ORACLE, wsdl mapped to null and ORAWSDL mapped to "1".
	 */
	protected synchronized Definition addPolicyAnnotations(Definition wsdl, IPolicySet policySet, HttpServletRequest request)
	throws oracle.wsm.policy.advertisement.AdvertisementException
	{
		Definition result = null;
		String queryString = request.getQueryString();
		boolean isProprietaryRequest = isProprietaryRequest(queryString);

		String advertisementLevel = (isProprietaryRequest) ? "ORACLE"
				: "INTEROP";
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("advertLevel",
				advertisementLevel);
		props.put("transport.http.servletRequest", request);

		// Add each query parameter to the properties; a later parameter with the same name overrides an earlier one.
		if (queryString != null) {
			// Parameters are split on '&' and the first '=' without URL decoding; a parameter with
			// no '=' is stored with a null value.
			String[] args = queryString.split("&");
			for (int i = 0; i < args.length; i++) {
				String param = args[i];
				int ndx = param.indexOf('=');
				String key = null;
				String value = null;
				if (ndx > -1) {
					key = param.substring(0, ndx);
					value = param.substring(ndx + 1);
				} else {
					key = param;
				}
				props.put(key, value);
			}
		}
		AdvertisementEngine ae = new AdvertisementEngine();
		try {
			result = ae.advertisePolicySet(wsdl, policySet, props);
		} catch (oracle.wsm.policy.advertisement.AdvertisementException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * True when any parameter name equals ORAWSDL ignoring case, with or without a value; for
	 * example "orawsdl" or "ORAWSDL=x".
	 */
	private static boolean isProprietaryRequest(final String queryString)
	{
		if (queryString != null) {
			String[] args = queryString.split("&");
			for (int i = 0; i < args.length; i++) {
				String cmd = args[i];
				int ndx = cmd.indexOf('=');
				if (ndx > -1) {
					cmd = cmd.substring(0, ndx);
				}
				if ("ORAWSDL".equalsIgnoreCase(cmd)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isUseDisi() {
		return useDisi;
	}

	/**
	 * Changes the mode for requests processed after the call; initMessageContext and
	 * processRequest read the field on each request.
	 */
	public void setUseDisi(boolean useDisi) {
		this.useDisi = useDisi;
	}

	/**
	 * Get the very first cause in the exception stack
	 *
	 * @param e
	 * @return The very first cause in the exception stack.  Or null if no cause at all.
	 */
	private Throwable getRootCause(Throwable e)
	{
		if (e == null)
			return e;

		Throwable ex = e;
		Throwable cause = e.getCause();

		// An exception with no cause gives null rather than itself, which processRequest relies on
		// to pick its else branch.
		if (cause == null) {
			// no more cause available
			return null;
		}

		// walk up the exception stack to find the root cause
		while(cause != null && cause != ex) {
			ex = cause;
			cause = ex.getCause();
		}

		return ex;
	}

	/**
	 * Removes the endpoint's policy binding from the cache only when one is registered for this
	 * path, while holding the cache lock. A non-null path removes the dynamic binding for that
	 * path; a null path removes the static one.
	 */
	protected void deregisterPolicySubject (String pathInfo) {
		WebServiceEndpointModel endpoint = (WebServiceEndpointModel) getEndpoint();
		if (endpoint != null) {
			PolicySubject ps = endpoint.getWsBindingModel();
			if (ps != null) {
				PolicyCacheImpl cache = PolicyCacheImpl.getPolicyCache();
				synchronized (cache) {
					if (cache.lookupPolicyBinding(ps, pathInfo) != null) {
						if (pathInfo != null)
							cache.deregisterDynamicPolicyBinding(ps, pathInfo);
						else
							cache.deregisterPolicyBinding(ps);
					}
				}
			}
		}
	}

	@Override
	public void handleEvent(Event event) {
		// Logs each event at INFO, then passes it and the DISI endpoint to a new
		// WSMChangeEventHandler.
		Logger logger = Logger.getLogger(this.getClass().getPackage().getName());
		if(logger.isLoggable(Level.INFO))
			logger.info("Received Event: "+event.toString());
		WSMChangeEventHandler eventHandler = new WSMChangeEventHandler();
		eventHandler.process(event, disiEndpoint);

	}

	@Override
	public void policySetChanged(PolicySetChangedEvent event) {
		// Same handling as handleEvent for policy set changes, without the log entry.
		WSMChangeEventHandler eventHandler = new WSMChangeEventHandler();
		eventHandler.process(event, disiEndpoint);
	}
}
