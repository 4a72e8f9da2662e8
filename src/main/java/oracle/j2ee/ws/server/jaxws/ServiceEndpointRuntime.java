/*
 * Dispatches an incoming SOAP request to a service implementation method and builds the reply or
 * fault. The one-argument processMessage checks the SOAP version, runs inbound handlers, stores a
 * request packet in the context under PACKETKEY and resolves the operation with getMapping. The
 * four-argument overload then does the rest. It checks mustUnderstand headers and builds the
 * parameters from one of five sources: a fault listener, a provider mode, a serializer, or the
 * databinding call bridge. It invokes the method on a servant from the instance manager, then
 * serializes the result and runs outbound handlers. Failures go through handleFault and
 * createSoapFault. For async services, a fault can be rewritten as an ordinary body element
 * instead of a SOAP Fault.
 */
package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.api.databinding.JavaCallInfo;
import com.oracle.webservices.api.message.MessageContextFactory;
import com.sun.xml.ws.api.databinding.Databinding;
import com.sun.xml.ws.api.databinding.EndpointCallBridge;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.wsdl.DispatchException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBException;
import javax.transaction.RollbackException;
import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.LogicalMessage;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.MessageContextHelper;
import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.async.AsyncMessageHelper;
import oracle.j2ee.ws.common.databinding.common.spi.DatabindingException;
import oracle.j2ee.ws.common.handlers.HandlerAdapter;
import oracle.j2ee.ws.common.handlers.HandlerChainInvoker;
import oracle.j2ee.ws.common.handlers.HandlerResolverImpl;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.jaxws.LogicalMessageImpl;
import oracle.j2ee.ws.common.jaxws.SOAPMessageContextImpl;
import oracle.j2ee.ws.common.jaxws.SoapMessageConverter;
import oracle.j2ee.ws.common.jaxws.SoapMessageHelper;
import oracle.j2ee.ws.common.jaxws.runtime.FaultMapping;
import oracle.j2ee.ws.common.jaxws.runtime.OperationMapping;
import oracle.j2ee.ws.common.jaxws.runtime.ParameterMapping;
import oracle.j2ee.ws.common.management.DatabindingStatisticsCollector;
import oracle.j2ee.ws.common.soap.SOAPEnvelopeConstants;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.SoapUtils;
import oracle.j2ee.ws.common.util.Features;
import oracle.j2ee.ws.saaj.SOAPMessageProperties;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.webservices.SOAPFaultException;
import oracle.webservices.annotations.async.CallbackMethod;
import oracle.webservices.portability.ResourceInjectionAdaptor;
import oracle.webservices.portability.SessionManager;

import org.w3c.dom.Node;

/**
 * This class does the runtime work for the ServiceEndpoint.
 */
public class ServiceEndpointRuntime {
	/**
	 * Supplies the enveloping style, provider mode, operation mappings, fault listener, addressing
	 * settings and synchronized-access flag read throughout dispatch.
	 */
	private ServiceEndpointTieModel runtimeMetadata;
	/**
	 * Hands out a serializer per body style; every serializer taken from it is returned with
	 * recycle in a finally block.
	 */
	private SoapEndpointSerializerManager serializerManager;
	private MessageFactory messageFactory;
	private ResourceInjectionAdaptor injectionAdapter;
	private List<HandlerAdapter> configuredHandlers;
	/**
	 * Set once in the constructor from the enveloping style; provides the fault codes, actor roles
	 * and SOAP version used for checks and faults.
	 */
	private SOAPEnvelopeConstants envConstants = null;
	private List<String> nodeRoles = null;
	private ServiceEndpointInstanceManager instanceManager;
	private SoapFaultBuilder soapFaultBuilder;
	private DatabindingStatisticsCollector statsCollector;

	/**
	 * Only changed through setAsyncService; while false, generateFaultAsNormalMessage always
	 * returns false.
	 */
	private boolean asyncService = false;

	/**
	 * Builds packet contexts from SOAPMessages; created with an empty feature array.
	 */
	MessageContextFactory packetFactory;
	/**
	 * Context key for the request packet; processMessage stores it and getPacket reads it back for
	 * getMapping and call-bridge deserialization.
	 */
	static final String PACKETKEY = ServiceEndpointRuntime.class.getName()
			+ ".Packet";
	/**
	 * When non-null, requests are read and responses and mapped faults are written through the
	 * operation's call bridge; when null, SoapEndpointSerializer is used.
	 */
	Databinding databinding;
	/**
	 * Both flags are set to true in the constructor, so a non-null databinding always selects the
	 * call-bridge path for responses and mapped faults.
	 */
	boolean riDatabindingResponse = false;
	boolean riDatabindingFault = false;
	Logger logger = Logger.getLogger(ServiceEndpointRuntime.class.getName());

	/**
	 * Wires the per-endpoint collaborators once; the fault builder and instance manager share the
	 * same message factory and envelope constants.
	 */
	public ServiceEndpointRuntime(ServiceEndpointTieModel metadata,
			ResourceInjectionAdaptor adapter,
			SessionManager manager,
			List<HandlerAdapter> configured,
			DatabindingStatisticsCollector collector) {
		configuredHandlers = configured;
		runtimeMetadata = metadata;
		this.statsCollector = collector;
		SOAPVersion soapVersion = null;
		// SOAP12 selects a SOAP 1.2 factory; every other enveloping style, including REST, falls
		// to the SOAP 1.1 factory.
		switch (runtimeMetadata.getEnvelopingStyle()) {

		case SOAP12:
			soapVersion = SOAPVersion.SOAP_12;
			messageFactory = new MessageFactoryImpl("soap1.2");
			break;
		default:
			soapVersion = SOAPVersion.SOAP_11;
			messageFactory = new MessageFactoryImpl();
			break;
		}
		envConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(soapVersion);
		injectionAdapter = adapter;
		serializerManager = new SoapEndpointSerializerManager(metadata);
		// Built after envConstants so that client, version-mismatch and instance faults use the
		// endpoint's own SOAP version.
		soapFaultBuilder = new SoapFaultBuilder(messageFactory, envConstants);
		instanceManager = new ServiceEndpointInstanceManager(manager, adapter,
				soapFaultBuilder, runtimeMetadata);
		packetFactory = MessageContextFactory.createFactory(
				new WebServiceFeature[0]);
		// The value from metadata is cast directly, so any null it yields turns on the serializer
		// path.
		databinding = (Databinding)metadata.getDatabinding(); //databinding is not null if RI
		riDatabindingResponse = true;
		riDatabindingFault = true; 
	}

	/**
	 * Returns null until the one-argument processMessage has stored a packet; getMapping covers
	 * that case itself.
	 */
	private Packet getPacket(SOAPMessageContext messageContext) {
		return (Packet)messageContext.get(PACKETKEY);
	}
	
	/**
	 * Entry point for a raw request: the version check runs before any handler, so a mismatched
	 * envelope faults without reaching handler code.
	 */
	public SOAPMessage processMessage(SOAPMessageContext messageContext)
			throws Exception {
		SOAPMessage req = messageContext.getMessage();
		checkSoapVersion(req);
		// Null when no handlers are configured or the resolver yields an empty chain; in that case
		// the inbound handler step is skipped.
		HandlerChainInvoker invoker = initializeHandlerInvoker();
                
		if (invoker != null) {
            // A response is always expected here, so a handler returning false sends back whatever
            // message it left in the context.
            boolean isResponseExpected = true;
            boolean handlerResult = invoker.callHandlers(
                    HandlerChainInvoker.Direction.INBOUND,
                    HandlerChainInvoker.RequestOrResponse.REQUEST,
                    messageContext, isResponseExpected);
            // if handlers return false, just return the last message to the
            // client
            // don't execute anymore
            if (!handlerResult) {    
                if (isResponseExpected) {
                    return messageContext.getMessage();
                }
                return null;
           }
		   
        }
		/*
		 * If handler modifies message context packetFactory creates new context.
		 * So retrieve the latest context.
		 */
		req = messageContext.getMessage();
		messageContext.put(PACKETKEY, packetFactory.createContext(req));

		// The mapping may be null when no operation matches; the next overload then faults with
		// "Unknown method" unless a provider mode or a fault listener applies.
		TieOperation mapping = getMapping(req, messageContext);
		// Passing the invoker tells the next overload that inbound handlers have already run, so
		// they are not called twice.
		return processMessage(messageContext, req, mapping, invoker);
	}

	/**
	 * Passes a null invoker, so the four-argument overload builds its own chain and runs inbound
	 * handlers after the mustUnderstand check.
	 */
	public SOAPMessage processMessage(SOAPMessageContext messageContext,
			SOAPMessage req, TieOperation mapping)
			throws Exception {
		return processMessage(messageContext, req, mapping, null);
	}
		
	/**
	 * Runs the invocation for an already resolved mapping; returns the response, or null for
	 * one-way operations, suppressed replies and provider methods that return null.
	 */
	public SOAPMessage processMessage(SOAPMessageContext messageContext,
			SOAPMessage req, TieOperation mapping, HandlerChainInvoker invoker)
			throws Exception {
		Method method = null;
		
		if(mapping != null) {
		    method = mapping.getImplMethod();
		}

		Service.Mode providerMessagingMode = runtimeMetadata
		.getProviderMessagingMode();
		Class providerMessageType = runtimeMetadata.getProviderMessageType();
                
		// Provider endpoints discard the resolved mapping and use the fixed provider invoke
		// mapping, taking its getMethod rather than getImplMethod.
		if (providerMessagingMode != null) {
			mapping = runtimeMetadata
					.getProviderInvokeMapping();	
        	method = mapping.getMethod();
				
        }
		
		// Records whether inbound handlers already ran in the one-argument overload, which decides
		// below whether to call or only close them.
		boolean handlerInvokerCalled = true;
		if (invoker == null)
		{
			handlerInvokerCalled = false;
			invoker = initializeHandlerInvoker();
		}

		// The understood set joins three sources: headers the handler chain declares, the
		// operation's SOAP-header parameters, and a header list interceptors left in the context;
		// for example, a handler declaring {urn:a}Tx plus a header parameter {urn:b}Id marks both
		// as understood.
		List<QName> understoodHeaders = understoodHeaders(invoker);
		understoodHeaders.addAll(understoodHeaders(mapping));

		//also treat the mustUnderstood header processed by interceptors as understood header.
		@SuppressWarnings(value = "unchecked")
		List<QName> interceptorProcessed = (List<QName>)messageContext.get("oracle.integration.platform.request.processed.headers");
		if (interceptorProcessed != null && !interceptorProcessed.isEmpty()) {
			understoodHeaders.addAll(interceptorProcessed);
		}

		// Headers are checked against the roles from getBindingRoles: next, ultimate receiver and
		// any handler-chain roles.
		List<SOAPHeaderElement> notUnderstoodHeaders = SoapUtils.checkMustUnderstandHeaders(
						understoodHeaders, req, envConstants, getBindingRoles(invoker));
		// throw a must understand fault if that's a mismatch
		// but not for Message Mode
		if ((providerMessagingMode != Service.Mode.MESSAGE)
				&& !notUnderstoodHeaders.isEmpty()) {
			// useDisi suppresses the fault: null throws it, Boolean true skips it, and a String is
			// read with Boolean.parseBoolean, so "TRUE" skips it and "yes" throws.
			Object useDisi = messageContext.get("useDisi");
			boolean throwMustUnderstand;
			if (useDisi == null) {
				throwMustUnderstand = true;
			} else {
				if (useDisi instanceof Boolean) {
					throwMustUnderstand = !(Boolean)useDisi;
				} else {
					throwMustUnderstand = !Boolean.parseBoolean((String)useDisi);
				}
			}
			if (throwMustUnderstand) {
				throw createMustUnderstandFault(notUnderstoodHeaders);
			}
		}

		// Inbound handlers are called here only when this overload created the invoker; the
		// response is expected unless the mapping exists and is one-way.
		if (invoker != null && !handlerInvokerCalled) {
                  boolean isResponseExpected = false;
		  if (mapping == null || !mapping.isOneWay())
			isResponseExpected = true;
		  boolean handlerResult = invoker.callHandlers(
                                HandlerChainInvoker.Direction.INBOUND,
				HandlerChainInvoker.RequestOrResponse.REQUEST,
				messageContext, isResponseExpected);
                  // if handlers return false, just return the last message to the
                  // client.
                  if (!handlerResult) {                      
                     if (isResponseExpected) {
                        return messageContext.getMessage();
                     }
                     return null;
                  }
		} else if (invoker != null && mapping != null && mapping.isOneWay()) {
			invoker.closeHandlersForOneWay(
                                  HandlerChainInvoker.Direction.INBOUND,
				HandlerChainInvoker.RequestOrResponse.REQUEST, messageContext);

		}

		// A request whose body holds a SOAP Fault goes to the endpoint's fault listener instead of
		// the operation method.
		boolean isFault = isContextHasFaultMessage(messageContext);
		
		if (isFault) {
                    method = runtimeMetadata.getFaultListener();
		    if (method == null) {
                      // With no listener the fault message is logged as UTF-8 text and dropped; if
                      // writing it fails, null is logged in its place.
                      String messageString = null;
                      SOAPMessage message = messageContext.getMessage();
                      if (message != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                          message.writeTo(bos);
                          messageString = new String(bos.toByteArray(),"utf-8");
                        } catch (Exception e) {
                          // Ignore...
                        }
                      }
                      JAXWSLoggingUtil.log(Level.WARNING, JAXWSMessages.getString("OWS-50056",
                        new Object[] {messageString}));
                      return null;
                    }
		}
		
		// Reached when no mapping matched and neither a provider mode nor a fault listener
		// supplied a method.
		if (method == null) {
			throw soapFaultBuilder
					.createClientFault("Unknown method");
		}
		
		// The instance manager may return a different Method to invoke in place of the resolved
		// one.
		method = instanceManager.getInvocationTarget(method);

		SOAPMessage response = null;
		// Computed once, this flag governs both deserialization failures and exceptions thrown by
		// the business method.
		boolean generateFaultAsNormalMessage = generateFaultAsNormalMessage(mapping);
		String actionForFaultAsNormalMessage = null;
		JavaCallInfo callInfo = null;

		Object[] params = null;
		// Parameter sources in priority order: the fault listener gets the context, MESSAGE
		// providers get the SOAPMessage or a Source (any other type leaves params null), PAYLOAD
		// providers get the logical payload, and otherwise the serializer or the call bridge
		// decodes the body.
		if (isFault) {
			params = new Object[] { messageContext };
		} else if (providerMessagingMode == Service.Mode.MESSAGE) {
			if (SOAPMessage.class.equals(providerMessageType)) {
				params = new Object[] { req };
			} else if (Source.class.equals(providerMessageType)) {
				params = new Object[] { toSource(Service.Mode.MESSAGE, req) };
			}
		} else if (providerMessagingMode == Service.Mode.PAYLOAD) {
			LogicalMessage logicalMsg = new LogicalMessageImpl(messageContext);
			params = new Object[] { logicalMsg.getPayload() };
		} else if (databinding == null) {
			// The mapping is non-null here because method was taken from it above.
			SoapEndpointSerializer reqSer = serializerManager
					.getSerializer(mapping.getInputSoapBodyStyle(),
							messageContext);
			try {
				if (statsCollector != null) {
					statsCollector.recordDeserializeStart();
				}
				// The deserialize start and stop statistics bracket only a successful call; any
				// exception records an abort instead.
				params = reqSer.deserializeRequest(req, mapping, method);
				if (statsCollector != null) {
					statsCollector.recordDeserializeStop();
				}
			} catch (Exception e) {
				if (statsCollector != null) {
					statsCollector.recordDeserializeAbort();
				}
				// A non-null result means a DatabindingException was turned into a normal-message
				// fault; the method call is then skipped and the orafault action is used.
				response = handleDataBindingException(messageContext, mapping,
						invoker, e, generateFaultAsNormalMessage);
				if (response == null) {
					throw e;
				}
				actionForFaultAsNormalMessage = "http://xmlns.oracle.com/oracleas/schema/oracle-fault-11_0/Fault";
			} finally {
				serializerManager.recycle(reqSer);
			}
		} else {
			// Reads the packet stored under PACKETKEY; callInfo is kept so the return value can be
			// written back into it during serialization.
			callInfo = mapping.getCallBridge().deserializeRequest(getPacket(messageContext)); 
			params = callInfo.getParameters();
		}
		Object returnValue = null;

		// Skipped only when a deserialization failure already produced the response.
		if (response == null) {
			Object servant = instanceManager
					.getInstance(mapping, messageContext);
			doInjection(servant, messageContext);
			try {
				// if the method is not declared by the servant's class,
				// look up the matching method on the servant's class
				Class cls = servant.getClass();
				// True when the method's declaring class is not the servant's class or a subclass,
				// such as a method declared on an interface Foo invoked on a FooImpl servant; the
				// same-signature public method is then taken from the servant's class.
				if (!cls.isAssignableFrom(method.getDeclaringClass())) {
					Method tmpMethod = cls.getMethod(method.getName(), method
							.getParameterTypes());
					if (tmpMethod != null) {
						method = tmpMethod;
					}
				}
				// In synchronized access mode, concurrent calls on one servant instance run one at
				// a time.
				if (runtimeMetadata.isSynchronizedAccessMode()) {
					synchronized (servant) {
						returnValue = method.invoke(servant, params);
					}
				} else {
					returnValue = method.invoke(servant, params);
				}

			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					// EJB, rollback and reflection wrappers are peeled off so that the fault
					// mapping sees the application exception.
					cause = getRootCause(cause, e.getTargetException());
					JAXWSLoggingUtil.log(Level.WARNING, "Exception while executing the business logic: " + 
							cause.getLocalizedMessage());
					response = handleFault(messageContext, mapping, invoker,
							cause, generateFaultAsNormalMessage);
					if (generateFaultAsNormalMessage) {
						actionForFaultAsNormalMessage = "http://xmlns.oracle.com/oracleas/schema/oracle-fault-11_0/Fault";
					}
				}
				// In normal-message mode the exception is swallowed and the fault message becomes
				// the response; otherwise handleFault has already thrown, and this rethrow covers
				// a missing cause.
				if (!generateFaultAsNormalMessage) {
					throw e;
				}
			} finally {
				// Always paired with getInstance, even when the invocation throws.
				instanceManager.endCall(servant, mapping, messageContext);
				WebServiceContextImpl.removeThreadLocalMessageContext();
			}
		}
		// One-way operations and a null mapping fall through to return null without setting the
		// context message or running outbound handlers.
		if ((mapping != null) && (!mapping.isOneWay())) {
			// A disabled auto response returns null before outbound handlers, addressing flags or
			// the output action are applied.
			if (!mapping.sendAutoResponse()) {
				if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
					JAXWSLoggingUtil.log(Level.FINE,
							JAXWSMessages.getString("OWS-50185",
							new Object[] {mapping.getImplMethod()
									.getName() }));
				}
				return null;
			} else if (response == null) {
				// A provider's return value becomes the response; a null return value means no
				// reply is sent.
				if (providerMessagingMode != null) {
					try {
						response = createProviderResponse(
								providerMessagingMode, returnValue,
								messageContext);
						if (response == null) {
							return (null);
						}
					} catch (TransformerConfigurationException e) {
						e.printStackTrace();
						throw e;
					} catch (TransformerFactoryConfigurationError e) {
						e.printStackTrace();
						throw e;
					} catch (TransformerException e) {
						e.printStackTrace();
						throw e;
					}
				}else if (databinding == null || !riDatabindingResponse) {
					// The properties carry the response XML format, the CDATA-to-text setting and
					// any XTI mode and temp directory from the context into the new message.
					if (messageFactory instanceof MessageFactoryImpl) {
						Map<String, Object> props = 
								new HashMap<String, Object>();
						props.put("SOAPMessageXmlFormat", InternalMessageProperties
								.getResponseSoapXml(messageContext));
						if (!InternalMessageProperties
								.getResponseConvertCData(messageContext)) {
							props.put("oracle.webservices."
									+ "soap.convertCDataToText", Boolean.FALSE);
						}
						if (messageContext
								.get("oracle.webservices.soap.xti.config.mode") != null) {
							props.put("oracle.webservices.soap.xti.config.mode",
									messageContext
											.get("oracle.webservices.soap.xti.config.mode"));
							props.put("oracle.webservices.soap.xti.config.tmpdir",
									messageContext
											.get("oracle.webservices.soap.xti.config.tmpdir"));
						}
						response = ((MessageFactoryImpl)messageFactory).createMessage(props);
					} else {
						response = messageFactory.createMessage();
					}
					SoapEndpointSerializer resSer = serializerManager
							.getSerializer(mapping.getOutputSoapBodyStyle(),
									messageContext);
					try {
						if (statsCollector != null) {
							statsCollector.recordSerializeStart();
						}
						// The serialize start and stop statistics bracket only a successful
						// populate; a failure records an abort and propagates.
						resSer.populateResponse(response, mapping, method,
								returnValue, params);
						if (statsCollector != null) {
							statsCollector.recordSerializeStop();
						}
					} catch (Exception e) {
						if (statsCollector != null) {
							statsCollector.recordSerializeAbort();
						}
						throw e;
					} finally {
						serializerManager.recycle(resSer);
					}
				} else {
					// Reuses the JavaCallInfo from request deserialization, so the bridge
					// serializes the return value against the same call.
					callInfo.setReturnValue(returnValue);
					Packet responsePacket = mapping.callBridge.serializeResponse((com.sun.xml.ws.api.databinding.JavaCallInfo)callInfo);
					response = responsePacket.getSOAPMessage();
				} 
			}

			// before returning, put the response back into the message context
			messageContext.setMessage(response);

			// The endpoint's addressing configuration is copied onto the context for the outbound
			// processing that follows.
			if ((runtimeMetadata.getAddressing() != null)
					&& (runtimeMetadata.getAddressing().isEnabled())) {
				InternalMessageProperties.setAddressingEnabled(messageContext);
				if (runtimeMetadata.getAddressing().isRequired()) {
					InternalMessageProperties.setAddressingRequired(messageContext);
				}
			}
			MessageContextHelper.outboundAttachments(messageContext);
			// A fault converted into a normal message is sent with the orafault action instead of
			// the operation's own output action.
			InternalMessageProperties.setOutputAction(messageContext,
					actionForFaultAsNormalMessage == null ? mapping.getOutputAction() : actionForFaultAsNormalMessage);
			
			try {
				
				// invoke outbound handlers before the async response processing
				if (invoker != null) {
					// Outbound handlers see the response before async response processing, and
					// their boolean result is ignored; an IOException from either step is printed
					// rather than propagated.
					invoker.callHandlers(HandlerChainInvoker.Direction.OUTBOUND,
							HandlerChainInvoker.RequestOrResponse.RESPONSE,
							messageContext, true);
				}
				if(!Features.isTubesEnabled()){
				    AsyncMessageHelper.processResponse(messageContext);
				}	
			} 
			catch (IOException e) {
				e.printStackTrace();
			}


			// Closes the handler chain once the response pass is done.
			if (invoker != null) {
				invoker.forceCloseHandlersOnServer(messageContext);
			}

			return response;
		}
		return null;
	}

	/**
	 * Builds the SOAP fault for an exception through createSoapFault, which also places it on the
	 * context, then lets handlers see it with callHandleFault; in normal-message mode it returns
	 * the converted message, otherwise it throws.
	 */
	private SOAPMessage handleFault(SOAPMessageContext messageContext,
			TieOperation mapping, HandlerChainInvoker invoker,
			Throwable cause, boolean generateFaultAsNormalMessage) throws SOAPException, DatabindingException {
		FaultMapping faultMapping = mapping.getFaultMapping(cause.getClass());
		SOAPFaultException soapFaultEx = createSoapFault(messageContext,
				mapping, cause, faultMapping, generateFaultAsNormalMessage);
		if (invoker != null) {
			invoker.callHandleFault(messageContext);
		}

		String captureStackTrace = System
				.getProperty("oracle.webservices.captureStackTrace");
		// Stack-trace capture is on only when the oracle.webservices.captureStackTrace system
		// property parses as true.
		if ((captureStackTrace != null)
				&& (Boolean.parseBoolean(captureStackTrace))) {
			SoapUtils.captureStackTrace(soapFaultEx.getFault(), cause);
		}
		if (generateFaultAsNormalMessage) {
			return soapFaultEx.getSOAPMessage();
		} else {
			throw soapFaultEx;
		}
	}

	/**
	 * Returns null for anything other than a DatabindingException, which makes the caller rethrow
	 * the original exception.
	 */
	private SOAPMessage handleDataBindingException(
			SOAPMessageContext messageContext, TieOperation mapping,
			HandlerChainInvoker invoker, Throwable cause,
			boolean generateFaultAsNormalMessage) throws SOAPException, DatabindingException {
		if (!(cause instanceof DatabindingException)) {
			return null;
		}
		Throwable innerCause = cause.getCause();
		// The inner cause replaces the wrapper only when it carries a non-empty message or
		// localized message; an inner exception with no message keeps the wrapper's text in the
		// fault.
		if (innerCause != null
				&& ((innerCause.getMessage() != null && !innerCause
						.getMessage().isEmpty()) || (innerCause
						.getLocalizedMessage() != null && !innerCause
						.getLocalizedMessage().isEmpty()))) {
			cause = innerCause;
		}
		return handleFault(messageContext, mapping, invoker, cause,
				generateFaultAsNormalMessage);
	}

	/**
	 * Picks the exception that fault mapping should see: an EJBException yields its cause (or
	 * targetException), overridden by getCausedByException when set; an
	 * UndeclaredThrowableException or a RollbackException's cause is unwrapped through reflection
	 * layers; when nothing applies or the result is null, the cause itself is returned.
	 */
	Throwable getRootCause(Throwable cause, Throwable targetException) {
		Throwable result = null;
		if (cause instanceof EJBException) {
			EJBException ejbEx = (EJBException)cause;
			result = ejbEx.getCause();
			if (result == null) {
				result = targetException;
			}
		}
		if (cause instanceof EJBException) {
			EJBException ejbEx = (EJBException)cause;
			if (ejbEx.getCausedByException() != null) {
				result = ejbEx.getCausedByException();
			}
		}
		if (cause instanceof UndeclaredThrowableException) {
			result = unwrapReflectExceptions(cause);
		}
		if (cause instanceof RollbackException) {
			result = cause.getCause();
			result = this.unwrapReflectExceptions(result);
		}
		return result == null ? cause : result;
	}
	
	/**
	 * Action-based dispatch is tried first. The first body element's QName is used next, and an
	 * empty body looks up QName(""). The call bridge is attached once per mapping; a
	 * DispatchException is reported as a client fault.
	 */
	public TieOperation getMapping(SOAPMessage req,
			SOAPMessageContext messageContext) throws SOAPException {
		TieOperation mapping = null;
		
		SOAPElement firstBodyElem = null;
		if (runtimeMetadata.isActionDispatch()) {
			String action = AddressingUtils
					.getIncomingAction(messageContext);
			
			mapping = runtimeMetadata.getOperationMapping(action);
			if (mapping != null) {
				// The implementation method is stored on the mapping object held by the metadata;
				// the four-argument processMessage reads it back with getImplMethod.
				mapping.setImplMethod(runtimeMetadata.getMethod(action));
			}
		}
		if (mapping == null) {
			firstBodyElem = SoapMessageHelper.getFirstBodyElement(req);
			// For a body starting with <ns:add xmlns:ns="urn:calc"> the lookup key is
			// {urn:calc}add.
			QName opName = (firstBodyElem != null) ?
							(new QName(firstBodyElem.getNamespaceURI(), firstBodyElem.getLocalName()))
							 : new QName("");
			mapping = runtimeMetadata.getOperationMapping(opName);
			if (mapping != null) {
				mapping.setImplMethod(runtimeMetadata.getMethod(opName));
			}
		}
		// The call bridge is cached on the mapping, so only the first matched request for an
		// operation builds it.
		if (mapping != null && databinding != null && mapping.getCallBridge() == null) {
			Packet p = getPacket(messageContext);
			if (p == null) {
				// the asynchronous callers resolve the mapping before processMessage stores a packet
				p = (Packet) packetFactory.createContext(req);
			}
			try {
				EndpointCallBridge ecb = databinding.getEndpointBridge(p);
				mapping.setCallBridge(ecb);
			} catch (DispatchException e) {
				e.printStackTrace();
				// A dispatch failure reaches the client as a client fault carrying the exception's
				// message.
				throw soapFaultBuilder.createClientFault(e.getMessage());
			}
		}
		return mapping;
	}
	
	public MessageFactory getMessageFactory() {
	    return messageFactory;
	}
	
	/**
	 * Applies only to SOAP enveloping styles; an envelope namespace that is unknown, unreadable or
	 * of the other SOAP version raises a version-mismatch fault.
	 */
	public void checkSoapVersion(SOAPMessage req) throws SOAPException {
        if (runtimeMetadata.getEnvelopingStyle().isSOAP()) {
            SOAPVersion messageVersion = null;
            try {
                messageVersion = 
                        SOAPVersion.getSOAPVersionForNamespace(
                                req.getSOAPPart().getEnvelope().getNamespaceURI());
            } catch (SOAPException se) {
                // leaves the version unknown, reported as a mismatch below
            }
            if (messageVersion == null || !envConstants.getSOAPVersion().equals(messageVersion)) {
                throw soapFaultBuilder.createVersionMismatchException(
                        messageVersion);
            }
        }
	}
	
	/**
	 * True only when the context, its message and its body all exist and the body holds a Fault; a
	 * SOAPException while reading the body counts as no fault.
	 */
	protected boolean isContextHasFaultMessage(SOAPMessageContext messageContext) {
		if (messageContext == null)
			return false;

		SOAPMessage message = messageContext.getMessage();
		if (message == null)
			return false;

		SOAPBody body=null;
		try {
			body = message.getSOAPBody();

          if (body == null) {
             return false;
          }
		} catch (SOAPException se) {
			return false;
		}
		
		return body.hasFault();
	}
	
	/**
	 * Returns a fresh mutable list because the caller appends operation and interceptor headers to
	 * it.
	 */
	private List<QName> understoodHeaders(HandlerChainInvoker handlerChain) {
		List<QName> understoodHeaders = new ArrayList<QName>();

		if (handlerChain != null) {
			understoodHeaders.addAll(handlerChain.getUnderstoodHeaders());
		}

		return understoodHeaders;
	}

	/**
	 * Each parameter bound to a SOAP header contributes its element QName; a null mapping
	 * contributes nothing.
	 */
	private List<QName> understoodHeaders(OperationMapping opMapping) {
		List<QName> understoodHeaders = new ArrayList<QName>();

		if (opMapping != null) {
			List<ParameterMapping> paramMap = opMapping.getParameters();
			for (ParameterMapping pm : paramMap) {
				if (pm.isSoapHeader()) {
					understoodHeaders.add(pm.getElementName());
				}
			}
		}

		return understoodHeaders;
	}

	/**
	 * SOAP 1.2 faults also get a NotUnderstood header block per header; both versions carry a
	 * MustUnderstand fault whose text lists each header QName, such as {urn:x}Security.
	 */
	private SOAPFaultException createMustUnderstandFault(
			List<SOAPHeaderElement> notUnderstoodHeaders) throws SOAPException {
		QName faultCode = envConstants.getQNameFaultCodeMustUnderstand();
		SOAPMessage faultMessage = messageFactory.createMessage();

		SOAPHeader soapHeader = faultMessage.getSOAPHeader();
		if (SOAPVersion.SOAP_12.equals(envConstants.getSOAPVersion())) {
			for (SOAPHeaderElement notUnderstoodHeader : notUnderstoodHeaders) {
				soapHeader.addNotUnderstoodHeaderElement(notUnderstoodHeader
						.getElementQName());
			}
		}

		String notUnderstoodHeadersQNameList[] = new String[notUnderstoodHeaders
				.size()];
		int i = 0;
		for (SOAPHeaderElement notUnderstoodHeader : notUnderstoodHeaders) {
			notUnderstoodHeadersQNameList[i++] = notUnderstoodHeader
					.getElementQName().toString();
		}
		String message = ServerMessages.getString("OWS-04131",
				(Object[]) notUnderstoodHeadersQNameList);
		// A message mentioning Security gets an extra hint about security policy attachment in the
		// log.
		if (message.contains("Security")) {
			logger.log(Level.SEVERE, message
							+ " Ensure that security policy has been attached and enabled on the webservice endpoint.");
		} else {
			logger.log(Level.SEVERE, message);
		}
		faultMessage.getSOAPBody().addFault(faultCode, message);

		return new SOAPFaultException(faultMessage);
	}

	/**
	 * Gets the roles that this node is configured to act as: the next and
	 * ultimate receiver roles plus the roles of the handler chain.
	 * 
	 * @return the roles
	 */
	private List<String> getBindingRoles(HandlerChainInvoker handlerChain) {
		List<String> roles = new ArrayList<String>();
		roles.add(envConstants.getActorNext());
		roles.add(envConstants.getActorUltimateReceiver());

		if (handlerChain != null) {
			Set<String> hcRoles = handlerChain.getRoles();
			if (hcRoles != null) {
				for (String role : hcRoles) {
					// A role already in the list is skipped, so each role appears once.
					if (!roles.contains(role)) {
						roles.add(role);
					}
				}
			}
		}

		return roles;
	}

	/**
	 * Builds a new class loader, resolver and chain on every call; returns null when no handlers
	 * are configured or none resolve.
	 */
	private HandlerChainInvoker initializeHandlerInvoker() {
		if (configuredHandlers.isEmpty()) {
			return null;
		}
		
		// The custom loader sends class lookups for handlers to the endpoint bean's class loader.
		ClassLoader classLoader =
		     new CustomClassLoader(Thread.currentThread().
		                             getContextClassLoader(),
		                           runtimeMetadata.getEndpointInfo().
		                             getEndpointBeanClass().getClassLoader());
		HandlerResolverImpl resolver = new HandlerResolverImpl(configuredHandlers,
				classLoader, injectionAdapter);
		List<Handler> handlers = resolver.getHandlerChain();
		if (handlers.isEmpty()) {
			return null;
		}
		return new HandlerChainInvoker(handlers);

	}

	/**
	 * Builds the SOAP fault message for the given exception and sets it on
	 * the message context.
	 */
	SOAPFaultException createSoapFault(SOAPMessageContext messageContext,
			TieOperation mapping, Throwable exception, FaultMapping faultMapping,
			boolean generateFaultAsNormalMessage) throws SOAPException, DatabindingException {
		// Without a fault mapping, this empty message receives either the imported JAX-WS fault or
		// a server fault; with one, it is replaced below.
		SOAPMessage faultMsg = messageFactory.createMessage();
		if (faultMapping != null) {
			if (databinding == null || !riDatabindingFault) {
				faultMsg = messageFactory.createMessage();
				SoapEndpointSerializer resSer = 
					serializerManager.getSerializer(mapping.getOutputSoapBodyStyle(), messageContext);
				try {
					resSer.populateFault(faultMsg, exception, faultMapping);
				} finally {
					serializerManager.recycle(resSer);
				}
			} else {
				com.sun.xml.ws.api.databinding.JavaCallInfo callInfo = new com.sun.xml.ws.api.databinding.JavaCallInfo();
				callInfo.setException(exception);
				Packet faultPacket = mapping.callBridge.serializeResponse(callInfo);
				faultMsg = faultPacket.getSOAPMessage();
			}
		} else {
			// An empty or null exception message falls back to toString, so the fault string is
			// never blank.
			String message = exception.getMessage();
			if ((message == null) || (message.length() == 0)) {
				message = exception.toString();
			}

			if (exception instanceof javax.xml.ws.soap.SOAPFaultException) {
				javax.xml.ws.soap.SOAPFaultException sfe = (javax.xml.ws.soap.SOAPFaultException) exception;
				SOAPFault soapFault = sfe.getFault();
				SOAPBody soapBody = faultMsg.getSOAPBody();
				// The fault from a JAX-WS SOAPFaultException is deep-copied into this message's
				// document, keeping its code and detail.
				Node imported = soapBody.getOwnerDocument().importNode(soapFault, true);
				soapBody.appendChild(imported);
			} else {
				faultMsg.getSOAPBody().addFault(envConstants.getQNameFaultCodeServer(), message);
			}
		}
		// Conversion happens before the message is placed on the context, so async processing sees
		// the converted form.
		if (generateFaultAsNormalMessage) {
			faultMsg = convertSoapFaultToNormalMessage(faultMsg);
		}
		messageContext.setMessage(faultMsg);
		try {
			// Runs async response processing for the fault; an IOException is printed, and the
			// fault is still returned.
			AsyncMessageHelper.processResponse(messageContext,
					true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new SOAPFaultException(faultMsg);
	}

	/**
	 * Rewrites a SOAP Fault as an orafault:Fault body element with faultcode and faultstring
	 * children; only the first detail child is copied, into a detail child.
	 */
	SOAPMessage  convertSoapFaultToNormalMessage(SOAPMessage soapFaultMessage) throws SOAPException {
	  SOAPMessage normalMsg = messageFactory.createMessage();
      SOAPBody normalBody = normalMsg.getSOAPBody();
	  SOAPElement oraFault = normalBody.addChildElement("Fault", "orafault", "http://xmlns.oracle.com/oracleas/schema/oracle-fault-11_0");
	  
	  SOAPFault soapFault = soapFaultMessage.getSOAPBody().getFault();
	  SOAPElement elem = oraFault.addChildElement("faultcode");
	  elem.addTextNode(soapFault.getFaultCode());
	  
	  elem = oraFault.addChildElement("faultstring");
	  elem.addTextNode(soapFault.getFaultString());

	  Detail detail = soapFault.getDetail();
	  if (detail != null && detail.getFirstChild() != null) {
		  Node imported = normalBody.getOwnerDocument().importNode(detail.getFirstChild(), true);
		  SOAPElement oraDetail = oraFault.addChildElement("detail");
		  oraDetail.appendChild(imported);
	  }
	  return normalMsg;
	}
	
	/**
	 * Wraps the context in a SOAPMessageContextImpl before exposing it to the service code on the
	 * current thread.
	 */
	private void doInjection(Object servant, SOAPMessageContext msgCxt) {
		SOAPMessageContext appMsgCxt = new SOAPMessageContextImpl(msgCxt, null);

		// make the message context available to the service on this thread
		WebServiceContextImpl.setThreadLocalMessageContext(appMsgCxt);
	}

	/**
	 * PAYLOAD returns the first body child; MESSAGE returns the first body child for REST-style
	 * messages and the whole envelope otherwise.
	 */
	private Source toSource(Service.Mode mode, SOAPMessage soapMessage)
			throws SOAPException {
		switch (mode) {
		case PAYLOAD:
			return new DOMSource(soapMessage.getSOAPBody().getFirstChild());
		case MESSAGE:
			if (SOAPMessageProperties
					.isRESTStyle((soapMessage))) {
				return new DOMSource(soapMessage.getSOAPBody().getFirstChild());
			} else {
				return new DOMSource(soapMessage.getSOAPPart().getEnvelope());
			}
		default:
			return new DOMSource(soapMessage.getSOAPPart().getEnvelope());
		}
	}

	/**
	 * A null result means no reply, and a SOAPMessage is returned unchanged; otherwise a new
	 * message is built, and only a Source is copied into it, so other result types leave it empty.
	 */
	private SOAPMessage createProviderResponse(Service.Mode mode,
			Object response, SOAPMessageContext messageContext)
			throws SOAPException, TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {
		if (response == null) {
			return null;
		}
		if (response instanceof SOAPMessage) {
			return ((SOAPMessage)response);
		}
		SOAPMessage soapMessage = null;
		switch (mode) {
		case PAYLOAD:
			if (messageFactory instanceof MessageFactoryImpl) {
				Map props = new HashMap();
				props.put("SOAPMessageXmlFormat", InternalMessageProperties
						.getResponseSoapXml(messageContext));
				if (messageContext
						.get("oracle.webservices.soap.xti.config.mode") != null) {
					props.put(
							"oracle.webservices.soap.xti.config.mode",
							messageContext
									.get("oracle.webservices.soap.xti.config.mode"));
					props.put(
							"oracle.webservices.soap.xti.config.tmpdir",
							messageContext
									.get("oracle.webservices.soap.xti.config.tmpdir"));
				}
				soapMessage = ((MessageFactoryImpl) messageFactory)
						.createMessage(props);
			} else {
				soapMessage = messageFactory.createMessage();
			}
			if (response instanceof Source) {
				SoapMessageConverter.sourcePayLoad((Source)response, soapMessage);
			}
			break;
		case MESSAGE:
			if (messageFactory instanceof MessageFactoryImpl) {
				Map props = new HashMap();
				props.put("SOAPMessageXmlFormat", InternalMessageProperties
						.getResponseSoapXml(messageContext));
				if (messageContext
						.get("oracle.webservices.soap.xti.config.mode") != null) {
					props.put(
							"oracle.webservices.soap.xti.config.mode",
							messageContext
									.get("oracle.webservices.soap.xti.config.mode"));
					props.put(
							"oracle.webservices.soap.xti.config.tmpdir",
							messageContext
									.get("oracle.webservices.soap.xti.config.tmpdir"));
				}
				soapMessage = ((MessageFactoryImpl) messageFactory)
						.createMessage(props);
			} else {
				soapMessage = messageFactory.createMessage();
			}
			// REST endpoints put the Source into the body and mark the message REST style; SOAP
			// endpoints replace the whole SOAP part with the Source.
			if (runtimeMetadata.getEnvelopingStyle().isREST()) {
				if (response instanceof Source) {
					SoapMessageConverter.sourcePayLoad((Source)response, soapMessage);
				}
				SOAPMessageProperties
						.setRESTStyle(soapMessage, true);
			} else {
				if (response instanceof Source) {
					soapMessage.getSOAPPart().setContent((Source)response);
				}
			}
			break;
		default:
			soapMessage = (SOAPMessage)response;
		}

		return soapMessage;
	}

	/**
	 * Releases servant instances through the instance manager.
	 */
	public void destroy() {
		instanceManager.destroy();
	}

	/**
	 * Strips nested reflection wrappers:
	 * InvocationTargetException(UndeclaredThrowableException(X)) yields X, and a wrapper with no
	 * cause yields null.
	 */
	public Throwable unwrapReflectExceptions(Throwable t) {
		Throwable cause = t;
		while (cause instanceof UndeclaredThrowableException
				|| cause instanceof InvocationTargetException) {
			cause = cause.getCause();
		}
		return cause;
	}

	/**
	 * True only when the metadata carries a non-empty EJB link.
	 */
	public boolean implementedByEjbComponent() {
		return  (runtimeMetadata.ejbLink != null && runtimeMetadata.ejbLink.length() > 0);
	}
	
	/**
	 * True only for an async service whose mapping has an implementation method without a
	 * CallbackMethod annotation or with exclude set to false.
	 */
	public boolean generateFaultAsNormalMessage(TieOperation mapping) {
		if (asyncService && mapping != null) {
			Method implMethod = mapping.getImplMethod();
			if (implMethod != null) {
				CallbackMethod callbackMethod = implMethod.getAnnotation(CallbackMethod.class);
				return (callbackMethod == null || !callbackMethod.exclude());
			}
			return false;
		}
		return false;
	}
	
	void setAsyncService(boolean asyncService) {
		this.asyncService = asyncService;
	}
	
	public boolean isAsyncService() {
		return asyncService;
	}

	/**
	 * Overrides loadClass(String) so that every such lookup goes to the additional loader instead
	 * of the parent.
	 */
	private static class CustomClassLoader extends ClassLoader {
		ClassLoader additionalClassLoader;

		private CustomClassLoader(ClassLoader parent, ClassLoader additional) {
			super(parent);
			this.additionalClassLoader = additional;
		}

		@Override
		public Class loadClass(String name) throws ClassNotFoundException {
			return additionalClassLoader.loadClass(name);
		}
	}
	
	/**
	 * Returns the SDO databinding value held in the runtime metadata.
	 */
	public String getSDODatabindingSchemaLocation() {
   		return runtimeMetadata.getSDODatabinding();
   	}
}
