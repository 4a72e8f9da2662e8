package oracle.webservices.addressing;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.addressing.api.AddressingProperties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the WS-Addressing headers of an incoming message (message id, reply-to and fault-to
 * addresses, namespace) and puts the addressing settings of an outgoing message into a request
 * context.
 */
public final class AddressingHelper {

  /** WS-Addressing 1.0 namespace. */
  public static final String WSA_10_NS = "http://www.w3.org/2005/08/addressing";

  /** Request-context and message-context property: namespace of the outgoing headers. */
  public static final String OUTGOING_NAMESPACE =
      "oracle.webservices.addressing.outgoing.namespace";

  /** Request-context property: wsa:Action of the outgoing message. */
  public static final String OUTGOING_ACTION = "oracle.webservices.addressing.outgoing.action";

  /** Request-context property: wsa:To of the outgoing message. */
  public static final String OUTGOING_TO = "oracle.webservices.addressing.outgoing.to";

  /** Request-context property: wsa:RelatesTo of the outgoing message. */
  public static final String OUTGOING_RELATES_TO =
      "oracle.webservices.addressing.outgoing.relatesTo";

  /** The WS-Addressing namespaces understood, newest first. */
  private static final List<String> NAMESPACES = Arrays.asList(WSA_10_NS,
      "http://schemas.xmlsoap.org/ws/2004/08/addressing",
      "http://schemas.xmlsoap.org/ws/2003/03/addressing");

  private AddressingHelper() {
  }

  /** Returns a new, unique message id. */
  public static String generateNewMessageId() {
    return "uuid:" + UUID.randomUUID();
  }

  /**
   * Returns the wsa:MessageID of the incoming message, or null: the one of the incoming
   * addressing properties kept on the context when there are any (the context may hold the
   * response message by now), else the header of the context's message.
   */
  public static String getIncomingMessageId(SOAPMessageContext context) {
    Object in = context.get("incoming.addressing.properties");
    if (in instanceof AddressingProperties && ((AddressingProperties) in).getMessageID() != null) {
      return ((AddressingProperties) in).getMessageID().toString();
    }
    Element e = findHeader(context, "MessageID");
    return e == null ? null : e.getTextContent().trim();
  }

  /** Returns the wsa:ReplyTo address of the incoming message, or null. */
  public static String getIncomingReplyToAddress(SOAPMessageContext context) {
    return address(findHeader(context, "ReplyTo"));
  }

  /** Returns the wsa:FaultTo address of the incoming message, or null. */
  public static String getIncomingFaultToAddress(SOAPMessageContext context) {
    return address(findHeader(context, "FaultTo"));
  }

  /** Returns the WS-Addressing namespace of the incoming message's headers, or null. */
  public static String getIncomingAddressingNamespace(SOAPMessageContext context) {
    SOAPHeader header = header(context);
    if (header == null) {
      return null;
    }
    for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext();) {
      String ns = ((SOAPHeaderElement) it.next()).getNamespaceURI();
      if (NAMESPACES.contains(ns)) {
        return ns;
      }
    }
    return null;
  }

  /**
   * Returns the WS-Addressing namespace to answer in: the one set on the context, else the
   * incoming one.
   */
  public static String getOutgoingAddressingNamespace(SOAPMessageContext context) {
    Object ns = context.get(OUTGOING_NAMESPACE);
    return ns != null ? ns.toString() : getIncomingAddressingNamespace(context);
  }

  /** Returns the wsa:Action set for the outgoing message, or null. */
  public static String getOutgoingAction(Map<String, Object> requestContext) {
    return (String) requestContext.get(OUTGOING_ACTION);
  }

  /** Sets the wsa:Action of the outgoing message; it is also sent as the SOAP action. */
  public static void setOutgoingAction(Map<String, Object> requestContext, String action) {
    requestContext.put(OUTGOING_ACTION, action);
    if (action != null) {
      requestContext.put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
      requestContext.put(BindingProvider.SOAPACTION_URI_PROPERTY, action);
    }
  }

  /** Sets the WS-Addressing namespace of the outgoing headers. */
  public static void setOutgoingAddressingNamespace(Map<String, Object> requestContext,
      String namespace) {
    requestContext.put(OUTGOING_NAMESPACE, namespace);
  }

  /** Sets the wsa:To of the outgoing message. */
  public static void setOutgoingToAddress(Map<String, Object> requestContext, String address) {
    requestContext.put(OUTGOING_TO, address);
  }

  /** Sets the wsa:RelatesTo of the outgoing message. */
  public static void setOutgoingRelatesToMessageId(Map<String, Object> requestContext,
      String messageId) {
    requestContext.put(OUTGOING_RELATES_TO, messageId);
  }

  private static SOAPHeader header(SOAPMessageContext context) {
    SOAPMessage message = context.getMessage();
    if (message == null) {
      return null;
    }
    try {
      return message.getSOAPHeader();
    } catch (SOAPException e) {
      return null;
    }
  }

  /** Returns the first header with the local name in a WS-Addressing namespace, or null. */
  private static Element findHeader(SOAPMessageContext context, String localName) {
    SOAPHeader header = header(context);
    if (header == null) {
      return null;
    }
    for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext();) {
      SOAPHeaderElement e = (SOAPHeaderElement) it.next();
      if (localName.equals(e.getLocalName()) && NAMESPACES.contains(e.getNamespaceURI())) {
        return e;
      }
    }
    return null;
  }

  /** Returns the text of the Address child of an endpoint reference, or null. */
  private static String address(Element epr) {
    if (epr == null) {
      return null;
    }
    for (Node n = epr.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && "Address".equals(n.getLocalName())) {
        return n.getTextContent().trim();
      }
    }
    return null;
  }
}
