package oracle.j2ee.ws.common.addressing;

import java.lang.reflect.Method;
import java.util.Map;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.api.AddressingConstants;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.addressing.api.EndpointReference;

/**
 * Helpers for the WS-Addressing properties of messages and message contexts. Inbound properties
 * are kept in a context under "incoming.addressing.properties".
 */
public final class AddressingUtils {
  public static final String INBOUND_PROPERTIES = "incoming.addressing.properties";

  private AddressingUtils() {
  }

  /**
   * Reads the addressing properties of the message, in the namespace its headers use (the
   * default namespace when it has none). Never null; a null message gives empty properties.
   */
  public static AddressingProperties getAddressingProperties(SOAPMessage message) {
    return getAddressingProperties(message, false);
  }

  /**
   * As {@link #getAddressingProperties(SOAPMessage)}; with required, a message without Action
   * is not accepted (null is returned).
   */
  public static AddressingProperties getAddressingProperties(SOAPMessage message, boolean required) {
    String ns = AddressingNamespace.getAddressingNamespace(message);
    return getAddressingProperties(ns != null ? ns : AddressingNamespace.getDefaultNamespace(), message, required);
  }

  /**
   * Reads the message's addressing headers of the given namespace. Returns null when a header is
   * invalid, or when required and the message has no Action.
   */
  public static AddressingProperties getAddressingProperties(String namespace, SOAPMessage message,
      boolean required) {
    AddressingPropertiesImpl props = new AddressingPropertiesImpl(namespace, required);
    if (message != null && props.readHeaders(message, new java.util.ArrayList<>()) != null) {
      return null;
    }
    return props;
  }

  /**
   * The inbound addressing properties kept in the context (a Map such as a SOAPMessageContext,
   * or any context with a getProperty(String) method), or null.
   */
  public static AddressingProperties getInboundAddressingProperties(Object context) {
    return (AddressingProperties) getProperty(context, INBOUND_PROPERTIES);
  }

  /** The Action of the inbound message of the context, or null. */
  public static String getIncomingAction(Object context) {
    AddressingProperties props = getInboundAddressingProperties(context);
    AttributedURI action = props != null ? props.getAction() : null;
    return action != null && action.getURI() != null ? action.getURI().toString() : null;
  }

  private static Object getProperty(Object context, String name) {
    if (context == null) {
      return null;
    }
    if (context instanceof Map) {
      return ((Map<?, ?>) context).get(name);
    }
    try {
      Method m = context.getClass().getMethod("getProperty", String.class);
      return m.invoke(context, name);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  /** Whether the reference's address is the "none" address of the namespace. */
  public static boolean isAddressingNone(EndpointReference epr, String namespace) {
    AddressingConstants c = AddressingNamespace.getAddressingConstants(namespace);
    return epr != null && c != null && epr.getAddress() != null
        && c.getNoneURI().equals(epr.getAddress().toString());
  }

  /** Whether the reference's address is neither anonymous nor "none". */
  public static boolean isAddressingNonAnonymous(EndpointReference epr, String namespace) {
    if (epr == null || epr.getAddress() == null || epr.getAddress().toString() == null) {
      return false;
    }
    String address = epr.getAddress().toString();
    AddressingConstants c = AddressingNamespace.getAddressingConstants(namespace);
    if (c == null) {
      return true;
    }
    return !address.equals(c.getAnonymousURI()) && !address.equals(c.getNoneURI());
  }

  /**
   * Whether the request asks for its reply at a non-anonymous ReplyTo. The properties kept in
   * the context are used, or else read from the request.
   */
  public static boolean isNonAnonInboundReplyTo(Object context, SOAPMessage request) {
    AddressingProperties props = getInboundAddressingProperties(context);
    if (props == null) {
      props = getAddressingProperties(request);
    }
    return props != null && isAddressingNonAnonymous(props.getReplyTo(), props.getNamespaceURI());
  }

  /** Whether the properties name a FaultTo whose address is anonymous. */
  public static boolean isAnonymousFaultTo(AddressingProperties props) {
    if (props == null || props.getFaultTo() == null || props.getFaultTo().getAddress() == null) {
      return false;
    }
    AddressingConstants c = AddressingNamespace.getAddressingConstants(props.getNamespaceURI());
    return c != null && c.getAnonymousURI().equals(props.getFaultTo().getAddress().toString());
  }

  /** Returns the message's SOAP header, adding one if it has none. */
  public static SOAPHeader ensureSOAPHeader(SOAPMessage message) throws SOAPException {
    SOAPEnvelope env = message.getSOAPPart().getEnvelope();
    SOAPHeader header = env.getHeader();
    return header != null ? header : env.addHeader();
  }
}
