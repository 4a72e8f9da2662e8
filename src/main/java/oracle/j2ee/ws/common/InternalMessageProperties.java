package oracle.j2ee.ws.common;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.Map;

import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.transport.ResponseStatus;
import oracle.j2ee.ws.common.tube.JRFContext;
import oracle.wsm.common.sdk.IMessageContext;

/**
 * Names and typed accessors of the runtime's internal message properties, for each kind of
 * context that carries them: JAX-WS contexts and request/response maps ({@link Map}), JAX-RPC
 * message contexts, the interceptor message context and the tube context.
 */
public final class InternalMessageProperties {

  public static final String ADDRESSING_ENABLED = "oracle.j2ee.ws.internal.addressing.enabled";
  public static final String ADDRESSING_REQUIRED = "oracle.j2ee.ws.internal.addressing.required";
  public static final String OUTPUT_ACTION = "oracle.j2ee.ws.internal.output.action";
  public static final String PROTOCOL_MESSAGE = "oracle.j2ee.ws.internal.protocol.message";
  public static final String MESSAGE = "oracle.j2ee.ws.internal.message";
  public static final String RESPONSE_SOAP_XML = "oracle.j2ee.ws.internal.response.soapxml";
  public static final String RESPONSE_CONVERT_CDATA = "oracle.j2ee.ws.internal.response.convertCData";
  public static final String RESPONSE_STATUS = "oracle.j2ee.ws.internal.response.status";
  public static final String JAXRPC = "oracle.j2ee.ws.internal.jaxrpc";
  public static final String MESSAGE_CONTEXT_TYPE = "oracle.j2ee.ws.internal.message.context.type";

  private InternalMessageProperties() {
  }

  // ---- addressing

  public static void setAddressingEnabled(Map<String, Object> context) {
    context.put(ADDRESSING_ENABLED, Boolean.TRUE);
  }

  public static void setAddressingRequired(Map<String, Object> context) {
    context.put(ADDRESSING_REQUIRED, Boolean.TRUE);
  }

  public static boolean isAddressingEnabled(JRFContext context) {
    return Boolean.TRUE.equals(context.getProperty(ADDRESSING_ENABLED));
  }

  public static boolean isAddressingRequired(JRFContext context) {
    return Boolean.TRUE.equals(context.getProperty(ADDRESSING_REQUIRED));
  }

  // ---- WS-Addressing output action of the response

  public static void setOutputAction(Map<String, Object> context, String action) {
    context.put(OUTPUT_ACTION, action);
  }

  public static String getOutputAction(Map<String, Object> context) {
    return (String) context.get(OUTPUT_ACTION);
  }

  // ---- protocol (infrastructure) messages

  public static void setProtocolMessage(Map<String, Object> context) {
    context.put(PROTOCOL_MESSAGE, Boolean.TRUE);
  }

  public static boolean isProtocolMessage(Map<String, Object> context) {
    return Boolean.TRUE.equals(context.get(PROTOCOL_MESSAGE));
  }

  // ---- the SOAP message kept in a property map

  public static void setMessage(Map<String, Object> context, SOAPMessage message) {
    context.put(MESSAGE, message);
  }

  public static SOAPMessage getMessage(Map<String, Object> context) {
    return (SOAPMessage) context.get(MESSAGE);
  }

  // ---- response formatting (soap-xml format of the response, CDATA conversion)

  public static void setResponseSoapXml(Map<String, Object> context, String soapXml) {
    context.put(RESPONSE_SOAP_XML, soapXml);
  }

  public static void setResponseSoapXml(MessageContext context, String soapXml) {
    context.setProperty(RESPONSE_SOAP_XML, soapXml);
  }

  public static String getResponseSoapXml(Map<String, Object> context) {
    return (String) context.get(RESPONSE_SOAP_XML);
  }

  public static void setResponseConvertCData(Map<String, Object> context, boolean convert) {
    context.put(RESPONSE_CONVERT_CDATA, Boolean.valueOf(convert));
  }

  public static void setResponseConvertCData(MessageContext context, boolean convert) {
    context.setProperty(RESPONSE_CONVERT_CDATA, Boolean.valueOf(convert));
  }

  /** CDATA sections are converted to text unless the property says otherwise. */
  public static boolean getResponseConvertCData(Map<String, Object> context) {
    return !Boolean.FALSE.equals(context.get(RESPONSE_CONVERT_CDATA));
  }

  // ---- response status decided by interceptors

  public static void setResponseStatus(InterceptorInternalMessageContext context, ResponseStatus status) {
    context.setProperty(RESPONSE_STATUS, status);
  }

  public static void setResponseStatus(JRFContext context, ResponseStatus status) {
    context.setProperty(RESPONSE_STATUS, status);
  }

  public static ResponseStatus getResponseStatus(InterceptorInternalMessageContext context) {
    return (ResponseStatus) context.getProperty(RESPONSE_STATUS);
  }

  // ---- kind of request

  /** Marks the request as served by the JAX-RPC runtime. */
  public static void setJAXRPC(InterceptorInternalMessageContext context) {
    context.setProperty(JAXRPC, Boolean.TRUE);
  }

  /**
   * Returns the message context type recorded on the context; requests of this runtime are SOAP
   * over HTTP unless a transport recorded another type.
   */
  public static IMessageContext.TYPE getMessageContextType(InterceptorInternalMessageContext context) {
    Object type = context.getProperty(MESSAGE_CONTEXT_TYPE);
    return type instanceof IMessageContext.TYPE ? (IMessageContext.TYPE) type : IMessageContext.TYPE.http_soap;
  }
}
