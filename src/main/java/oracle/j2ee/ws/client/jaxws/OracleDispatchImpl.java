/*
 * Wraps another Dispatch and sends each message of the four invoke variants through prepare, which
 * adds missing WS-Addressing headers when the request context enables addressing. Contexts,
 * binding and endpoint references come straight from the wrapped dispatch, so prepare reads and
 * writes the same request context the delegate sends with. The message is changed in place and
 * then handed on.
 */
package oracle.j2ee.ws.client.jaxws;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.Response;
import javax.xml.ws.WebServiceException;

import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.webservices.addressing.AddressingHelper;

/**
 * Dispatch of SOAP messages that completes WS-Addressing before handing a message to the
 * wrapped dispatch: when addressing is enabled in the request context, a message without
 * wsa:To, wsa:Action or wsa:RelatesTo headers gets them from the endpoint address, the outgoing
 * action and the outgoing relates-to message id, in
 * the addressing namespace the message already uses (WS-Addressing 1.0 otherwise).
 */
public class OracleDispatchImpl implements Dispatch<SOAPMessage> {

  /**
   * Used only when no header element already on the message has a namespace containing addressing.
   */
  private static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

  private final Dispatch<SOAPMessage> delegate;

  /**
   * The SOAP action this wrapper last put into the request context. It lets later calls replace
   * their own derived value while leaving a caller-set one alone; it is volatile because calls may
   * come from different threads.
   */
  private volatile String derivedSoapAction;

  public OracleDispatchImpl(Dispatch<SOAPMessage> delegate) {
    this.delegate = delegate;
  }

  @Override
  public SOAPMessage invoke(SOAPMessage message) {
    return delegate.invoke(prepare(message));
  }

  @Override
  public void invokeOneWay(SOAPMessage message) {
    delegate.invokeOneWay(prepare(message));
  }

  @Override
  public Response<SOAPMessage> invokeAsync(SOAPMessage message) {
    return delegate.invokeAsync(prepare(message));
  }

  @Override
  public Future<?> invokeAsync(SOAPMessage message, AsyncHandler<SOAPMessage> handler) {
    return delegate.invokeAsync(prepare(message), handler);
  }

  @Override
  public Map<String, Object> getRequestContext() {
    return delegate.getRequestContext();
  }

  @Override
  public Map<String, Object> getResponseContext() {
    return delegate.getResponseContext();
  }

  @Override
  public Binding getBinding() {
    return delegate.getBinding();
  }

  @Override
  public EndpointReference getEndpointReference() {
    return delegate.getEndpointReference();
  }

  @Override
  public <T extends EndpointReference> T getEndpointReference(Class<T> type) {
    return delegate.getEndpointReference(type);
  }

  private SOAPMessage prepare(SOAPMessage message) {
    Map<String, Object> context = getRequestContext();
    // For a null message, or when the enabled flag is not Boolean.TRUE, the message passes through
    // untouched.
    if (message == null || !Boolean.TRUE.equals(context.get(InternalMessageProperties.ADDRESSING_ENABLED))) {
      return message;
    }
    try {
      SOAPHeader header = message.getSOAPHeader();
      if (header == null) {
        // A message without a SOAP header gets one, so the addressing headers have somewhere to
        // go.
        header = message.getSOAPPart().getEnvelope().addHeader();
      }
      String ns = addressingNamespace(header);
      Object to = context.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
      // Each header is added only if none with that local name exists in the chosen namespace, so
      // values the caller supplied are kept.
      if (to != null && !hasHeader(header, ns, "To")) {
        header.addHeaderElement(new QName(ns, "To", "wsa")).addTextNode(to.toString());
      }
      Object action = AddressingHelper.getOutgoingAction(context);
      if (action != null && !hasHeader(header, ns, "Action")) {
        header.addHeaderElement(new QName(ns, "Action", "wsa")).addTextNode(action.toString());
        // The SOAP action takes the addressing action when the caller set none, or when the
        // current value is the one derived earlier. E.g. a first call derives urn:a, and a later
        // call with action urn:b replaces it. If the caller sets urn:x, it stays.
        if (!context.containsKey(BindingProvider.SOAPACTION_URI_PROPERTY)
            || (derivedSoapAction != null && derivedSoapAction.equals(context.get(BindingProvider.SOAPACTION_URI_PROPERTY)))) {
          derivedSoapAction = action.toString();
          context.put(BindingProvider.SOAPACTION_URI_PROPERTY, derivedSoapAction);
        }
      }
      Object relatesTo = context.get(AddressingHelper.OUTGOING_RELATES_TO);
      if (relatesTo != null && !hasHeader(header, ns, "RelatesTo")) {
        header.addHeaderElement(new QName(ns, "RelatesTo", "wsa")).addTextNode(relatesTo.toString());
      }
      // Saved so the message's MIME headers and content reflect the added elements before the
      // delegate sends it.
      message.saveChanges();
      return message;
    } catch (SOAPException e) {
      throw new WebServiceException(e);
    }
  }

  private static String addressingNamespace(SOAPHeader header) {
    for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext(); ) {
      SOAPHeaderElement e = (SOAPHeaderElement) it.next();
      String ns = e.getNamespaceURI();
      // The first header element whose namespace contains addressing decides the namespace, so
      // added headers match whatever addressing namespace the message already uses.
      if (ns != null && ns.contains("addressing")) {
        return ns;
      }
    }
    return WSA_NS;
  }

  private static boolean hasHeader(SOAPHeader header, String ns, String localName) {
    for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext(); ) {
      SOAPHeaderElement e = (SOAPHeaderElement) it.next();
      // Matches on local name and namespace only; the prefix is ignored, so a To header with any
      // prefix in that namespace counts.
      if (localName.equals(e.getLocalName()) && ns.equals(e.getNamespaceURI())) {
        return true;
      }
    }
    return false;
  }
}
