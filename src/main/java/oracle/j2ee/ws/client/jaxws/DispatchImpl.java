/*
 * Sends a whole SOAP message as an HTTP POST to the address from the request context or the
 * constructor, and parses the reply into a SOAPMessage. The synchronous, one-way and asynchronous
 * calls all end in the three-argument send. That method fills a per-call map and, in its finally
 * block, copies the map into the shared response context in one locked step, so a reader sees one
 * call's outcome at a time. Asynchronous calls run as FutureTasks on a shared daemon thread pool,
 * and each Response exposes its own per-call map.
 */
package oracle.j2ee.ws.client.jaxws;

import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.binding.BindingImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.Response;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.SOAPFaultException;
import javax.xml.ws.wsaddressing.W3CEndpointReference;
import javax.xml.ws.wsaddressing.W3CEndpointReferenceBuilder;

import oracle.j2ee.ws.common.InternalMessageProperties;

/**
 * Dispatch of whole SOAP messages to an endpoint address over HTTP(S), without a WSDL. The
 * request context may override the address, give the SOAP action, extra HTTP headers and (key
 * {@code oracle.soap.transport.sslSocketFactory}) the SSL socket factory; after each call the
 * response context holds the HTTP status, the response headers and the response message (under
 * {@link InternalMessageProperties#MESSAGE}).
 */
public class DispatchImpl implements Dispatch<SOAPMessage> {

  private static final String SSL_SOCKET_FACTORY = "oracle.soap.transport.sslSocketFactory";
  /**
   * The cached pool starts threads on demand, reuses idle ones, and is shared by all instances;
   * daemon threads do not keep the JVM alive while calls are pending.
   */
  private static final ExecutorService ASYNC = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "DispatchImpl-async");
    t.setDaemon(true);
    return t;
  });

  private final Map<String, Object> requestContext;
  /**
   * Synchronized because pool threads publish into it while callers may read it.
   */
  private final Map<String, Object> responseContext = Collections.synchronizedMap(new HashMap<String, Object>());
  private final String endpointAddress;

  public DispatchImpl(Map<String, Object> requestContext, String endpointAddress) {
    // A null request context becomes an empty private map, but a given map is kept as is, so the
    // caller's later changes to it affect following calls.
    this.requestContext = requestContext == null ? new HashMap<String, Object>() : requestContext;
    this.endpointAddress = endpointAddress;
  }

  @Override
  public SOAPMessage invoke(SOAPMessage message) {
    return send(message, false);
  }

  @Override
  public void invokeOneWay(SOAPMessage message) {
    send(message, true);
  }

  @Override
  public Response<SOAPMessage> invokeAsync(SOAPMessage message) {
    // With a null handler, done() notifies nobody, and the caller polls or blocks on the returned
    // Response.
    ResponseImpl response = new ResponseImpl(message, null);
    ASYNC.execute(response);
    return response;
  }

  @Override
  public Future<?> invokeAsync(SOAPMessage message, AsyncHandler<SOAPMessage> handler) {
    ResponseImpl response = new ResponseImpl(message, handler);
    ASYNC.execute(response);
    return response;
  }

  @Override
  public Map<String, Object> getRequestContext() {
    return requestContext;
  }

  @Override
  public Map<String, Object> getResponseContext() {
    return responseContext;
  }

  @Override
  public Binding getBinding() {
    // Always reports SOAP 1.1 over HTTP, whatever version the messages sent use.
    return BindingImpl.create(BindingID.SOAP11_HTTP);
  }

  @Override
  public EndpointReference getEndpointReference() {
    return new W3CEndpointReferenceBuilder().address(address()).build();
  }

  @Override
  public <T extends EndpointReference> T getEndpointReference(Class<T> type) {
    // Accepts W3CEndpointReference or a supertype such as EndpointReference; any other requested
    // type is rejected.
    if (type.isAssignableFrom(W3CEndpointReference.class)) {
      return type.cast(getEndpointReference());
    }
    throw new WebServiceException("Unsupported endpoint reference type " + type.getName());
  }

  private String address() {
    // A String under the standard address property wins; a missing or non-String value falls back
    // to the constructor address, which may itself be null.
    Object a = requestContext.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
    return a instanceof String ? (String) a : endpointAddress;
  }

  /** Posts the message and records the outcome in the response context. */
  private SOAPMessage send(SOAPMessage message, boolean oneWay) {
    // Each synchronous or one-way call gets a fresh map, so a concurrent call cannot mix its
    // status into this one before publishing.
    return send(message, oneWay, new HashMap<String, Object>());
  }

  /** Copies the outcome of one call into the response context as a whole. */
  private void publish(Map<String, Object> context) {
    // Holding the synchronized map's own monitor, the one its methods lock on, makes clear and
    // putAll a single step for readers and other publishers.
    synchronized (this.responseContext) {
      this.responseContext.clear();
      this.responseContext.putAll(context);
    }
  }

  /** Posts the message and records the outcome in the given context, then in the response context. */
  @SuppressWarnings("unchecked")
  private SOAPMessage send(SOAPMessage message, boolean oneWay, Map<String, Object> responseContext) {
    // Starts the per-call map empty, so nothing from earlier use of the map survives into this
    // call's outcome.
    responseContext.clear();
    try {
      HttpURLConnection con = (HttpURLConnection) new URL(address()).openConnection();
      Object ssl = requestContext.get(SSL_SOCKET_FACTORY);
      if (con instanceof HttpsURLConnection && ssl instanceof SSLSocketFactory) {
        ((HttpsURLConnection) con).setSSLSocketFactory((SSLSocketFactory) ssl);
      }
      con.setDoOutput(true);
      con.setRequestMethod("POST");
      // Pending changes are saved first so the MIME headers copied below, such as Content-Type,
      // match the current content.
      if (message.saveRequired()) {
        message.saveChanges();
      }
      for (Iterator<?> it = message.getMimeHeaders().getAllHeaders(); it.hasNext(); ) {
        MimeHeader h = (MimeHeader) it.next();
        // Content-Length is left for HttpURLConnection to set from the bytes actually written.
        if (!"Content-Length".equalsIgnoreCase(h.getName())) {
          con.addRequestProperty(h.getName(), h.getValue());
        }
      }
      Object action = requestContext.get(BindingProvider.SOAPACTION_URI_PROPERTY);
      // An explicit action is sent quoted unless the use property is Boolean.FALSE; a missing use
      // property counts as enabled, e.g. urn:a gives SOAPAction "urn:a". Otherwise a SOAP 1.1
      // message with no SOAPAction header gets an empty quoted one.
      if (action instanceof String && !Boolean.FALSE.equals(requestContext.get(BindingProvider.SOAPACTION_USE_PROPERTY))) {
        con.setRequestProperty("SOAPAction", "\"" + action + "\"");
      } else if (con.getRequestProperty("SOAPAction") == null && isSoap11(message)) {
        con.setRequestProperty("SOAPAction", "\"\"");
      }
      // Extra headers are added after the message headers, so a repeated name gains another value
      // rather than replacing the first; null keys or value lists are skipped.
      Object extra = requestContext.get(MessageContext.HTTP_REQUEST_HEADERS);
      if (extra instanceof Map) {
        for (Map.Entry<String, List<String>> e : ((Map<String, List<String>>) extra).entrySet()) {
          if (e.getKey() != null && e.getValue() != null) {
            for (String v : e.getValue()) {
              con.addRequestProperty(e.getKey(), v);
            }
          }
        }
      }
      // Closing the stream completes the request body before the status is read.
      try (OutputStream out = con.getOutputStream()) {
        message.writeTo(out);
      }
      int code = con.getResponseCode();
      responseContext.put(MessageContext.HTTP_RESPONSE_CODE, Integer.valueOf(code));
      Map<String, List<String>> headers = new HashMap<>();
      // HttpURLConnection reports the status line under a null key, and that entry is left out of
      // the copied headers.
      for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) {
        if (e.getKey() != null) {
          headers.put(e.getKey(), e.getValue());
        }
      }
      responseContext.put(MessageContext.HTTP_RESPONSE_HEADERS, headers);
      SOAPMessage response = readResponse(con, code);
      InternalMessageProperties.setMessage(responseContext, response);
      // One-way calls never raise on the status, but the status and any parsed message are still
      // recorded. For request-response, 400 or above throws a SOAPFaultException when the body
      // holds a fault; otherwise, e.g. a 503 with an HTML body, it throws a WebServiceException
      // naming the status and address.
      if (!oneWay && code >= 400) {
        if (response != null && response.getSOAPBody().hasFault()) {
          throw new SOAPFaultException(response.getSOAPBody().getFault());
        }
        throw new WebServiceException("HTTP status " + code + " from " + address());
      }
      return response;
    } catch (IOException | SOAPException e) {
      throw new WebServiceException(e);
    } finally {
      publish(responseContext);
    }
  }

  private static SOAPMessage readResponse(HttpURLConnection con, int code) throws IOException, SOAPException {
    // Error statuses are read from the error stream, which is null when the server sent no body.
    InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream stream = in) {
      stream.transferTo(body);
    }
    String contentType = con.getContentType();
    // No message is built for an empty body or for a content type that neither contains xml nor
    // starts with multipart/related. So text/html yields null, while text/xml and
    // application/soap+xml are parsed.
    if (body.size() == 0 || contentType == null || !contentType.toLowerCase(java.util.Locale.ROOT).contains("xml")
        && !contentType.toLowerCase(java.util.Locale.ROOT).startsWith("multipart/related")) {
      return null;
    }
    MimeHeaders mime = new MimeHeaders();
    mime.addHeader("Content-Type", contentType);
    // The dynamic-protocol factory takes SOAP 1.1 or 1.2 and picks the version from the content
    // type.
    return MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL)
      .createMessage(mime, new ByteArrayInputStream(body.toByteArray()));
  }

  private static boolean isSoap11(SOAPMessage message) {
    try {
      return SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(message.getSOAPPart().getEnvelope().getNamespaceURI());
    } catch (SOAPException e) {
      // An unreadable envelope counts as SOAP 1.1, so the empty SOAPAction header is still added.
      return true;
    }
  }

  /** An asynchronous call: runs the exchange and then notifies the handler, if any. */
  private final class ResponseImpl extends FutureTask<SOAPMessage> implements Response<SOAPMessage> {
    private final AsyncHandler<SOAPMessage> handler;
    /**
     * Per-call outcome filled by send and returned by getContext; it is synchronized because the
     * pool thread writes it while the caller may read it.
     */
    private final Map<String, Object> context;

    ResponseImpl(SOAPMessage message, AsyncHandler<SOAPMessage> handler) {
      this(message, handler, Collections.synchronizedMap(new HashMap<String, Object>()));
    }

    private ResponseImpl(SOAPMessage message, AsyncHandler<SOAPMessage> handler, Map<String, Object> context) {
      // The task runs the outer send with this map, so the outcome is also published to the
      // dispatch's shared response context.
      super(() -> send(message, false, context));
      this.handler = handler;
      this.context = context;
    }

    @Override
    public Map<String, Object> getContext() {
      return context;
    }

    @Override
    protected void done() {
      if (handler != null) {
        handler.handleResponse(this);
      }
    }
  }
}
