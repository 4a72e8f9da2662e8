package oracle.j2ee.ws.common.async;

import java.io.IOException;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.addressing.AddressingNamespace;
import oracle.j2ee.ws.common.addressing.AddressingPropertiesImpl;
import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.addressing.RelationshipImpl;
import oracle.j2ee.ws.common.addressing.api.AddressingConstants;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.EndpointReference;
import oracle.j2ee.ws.common.addressing.api.Relationship;

/**
 * Prepares the response of a request that asked for its reply at a non-anonymous address
 * (ReplyTo, or FaultTo for faults): the response gets the To, RelatesTo and Action headers
 * that address it to that endpoint.
 */
public final class AsyncMessageHelper {
  private AsyncMessageHelper() {
  }

  /** As {@link #processResponse(Map, boolean)}, telling faults by the response's body. */
  public static void processResponse(Map<String, Object> context) throws IOException, SOAPException {
    SOAPMessage message = message(context);
    processResponse(context, message != null && message.getSOAPBody().hasFault());
  }

  /**
   * Addresses the context's response (the message of a SOAPMessageContext, or the message stored
   * with {@link InternalMessageProperties#setMessage}) to the inbound request's reply endpoint,
   * when that endpoint is non-anonymous. Nothing is done otherwise.
   */
  public static void processResponse(Map<String, Object> context, boolean isFault)
      throws IOException, SOAPException {
    SOAPMessage message = message(context);
    AddressingProperties inbound = AddressingUtils.getInboundAddressingProperties(context);
    if (message == null || inbound == null) {
      return;
    }
    String ns = inbound.getNamespaceURI();
    EndpointReference target = isFault && inbound.getFaultTo() != null ? inbound.getFaultTo()
        : inbound.getReplyTo();
    if (!AddressingUtils.isAddressingNonAnonymous(target, ns)) {
      return;
    }
    AddressingPropertiesImpl out = new AddressingPropertiesImpl(ns, false);
    out.initializeAsDestination(target);
    if (inbound.getMessageID() != null) {
      out.setRelatesTo(new Relationship[] {new RelationshipImpl(ns, inbound.getMessageID().getURI())});
    }
    String action = InternalMessageProperties.getOutputAction(context);
    if ((action == null || action.isEmpty()) && isFault) {
      AddressingConstants c = AddressingNamespace.getAddressingConstants(ns);
      action = c != null ? c.getDefaultFaultAction() : null;
    }
    if (action != null && !action.isEmpty()) {
      out.setAction(action);
    }
    out.writeHeaders(message);
    if (message.saveRequired()) {
      message.saveChanges();
    }
  }

  private static SOAPMessage message(Map<String, Object> context) {
    if (context instanceof SOAPMessageContext) {
      return ((SOAPMessageContext) context).getMessage();
    }
    return InternalMessageProperties.getMessage(context);
  }
}
