package oracle.j2ee.ws.common;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;


/**
 * Moves properties and attachments between the runtime's own message contexts and the JAX-WS
 * message context seen by handlers and endpoint implementations.
 */
public final class MessageContextHelper {

  /** WS-Addressing properties that the addressing processing reads from a request. */
  private static final String[] REQUEST_WSA_PROPERTIES = {
    "incoming.addressing.properties", "incoming.addressing.namespace"
  };

  /** WS-Addressing properties that the endpoint side sets for the response. */
  private static final String[] RESPONSE_WSA_PROPERTIES = {
    "outgoing.addressing.properties", "outgoing.addressing.namespace",
    InternalMessageProperties.OUTPUT_ACTION, InternalMessageProperties.ADDRESSING_ENABLED,
    InternalMessageProperties.ADDRESSING_REQUIRED
  };

  private MessageContextHelper() {
  }

  /**
   * Copies the properties and the message of an interceptor message context into a new map, in
   * the form a {@code SOAPMessageContextImpl} is built from.
   */
  public static Map<String, Object> convert(InterceptorInternalMessageContext context) {
    Map<String, Object> map = new HashMap<>(context.getProperties());
    InternalMessageProperties.setMessage(map, context.getMessage());
    return map;
  }

  /** Returns the attachments of a message keyed by Content-ID (without angle brackets). */
  public static Map<String, DataHandler> inboundAttachments(SOAPMessage message) {
    Map<String, DataHandler> attachments = new HashMap<>();
    if (message == null) {
      return attachments;
    }
    for (Iterator<?> it = message.getAttachments(); it.hasNext(); ) {
      AttachmentPart part = (AttachmentPart) it.next();
      String id = part.getContentId();
      if (id == null) {
        id = part.getContentLocation();
      }
      if (id != null && id.startsWith("<") && id.endsWith(">")) {
        id = id.substring(1, id.length() - 1);
      }
      try {
        attachments.put(id, part.getDataHandler());
      } catch (javax.xml.soap.SOAPException e) {
        // an attachment without content is not offered to the endpoint
      }
    }
    return attachments;
  }

  /**
   * Adds the attachments an endpoint or handler placed in the outbound attachment map of the
   * context to the context's (response) message, each under its Content-ID.
   */
  @SuppressWarnings("unchecked")
  public static void outboundAttachments(SOAPMessageContext context) {
    Map<String, DataHandler> outbound =
      (Map<String, DataHandler>) context.get(MessageContext.OUTBOUND_MESSAGE_ATTACHMENTS);
    SOAPMessage message = context.getMessage();
    if (outbound == null || outbound.isEmpty() || message == null) {
      return;
    }
    for (Map.Entry<String, DataHandler> entry : outbound.entrySet()) {
      AttachmentPart part = message.createAttachmentPart(entry.getValue());
      String id = entry.getKey();
      if (id != null) {
        part.setContentId(id.startsWith("<") ? id : "<" + id + ">");
      }
      message.addAttachmentPart(part);
    }
    outbound.clear();
  }

  /** Copies the WS-Addressing request properties of the runtime context into the JAX-WS context. */
  public static void copyRequestWSAPropertiesToJaxws(oracle.webservices.provider.MessageContext from,
                                                     SOAPMessageContext to) {
    for (String name : REQUEST_WSA_PROPERTIES) {
      Object value = from.getProperty(name);
      if (value != null) {
        to.put(name, value);
        to.setScope(name, MessageContext.Scope.APPLICATION);
      }
    }
  }

  /** Copies the WS-Addressing response properties set in the JAX-WS context back to the runtime context. */
  public static void copyResponseWSAPropertiesFromJaxws(oracle.webservices.provider.MessageContext to,
                                                        SOAPMessageContext from) {
    for (String name : RESPONSE_WSA_PROPERTIES) {
      Object value = from.get(name);
      if (value != null) {
        to.setProperty(name, value);
      }
    }
  }
}
