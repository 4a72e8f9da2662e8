/*
 * Runs a ProviderRequest as a JAX-WS endpoint. A caller gets a RequestTransport from
 * createServiceRequestTransport, and its request method runs process either inline or on an
 * executor. process pushes the packet through the tubeline of the WSEndpoint, which getWSEndpoint
 * builds lazily. The tubeline ends in ProviderRequestInvoker, which calls the ProviderRequest and
 * expects the answer through its callback before request returns. Properties, metadata and the
 * cached WSEndpoint share the instance lock, and setProperties drops the cached endpoint so that
 * the next request rebuilds it. ServletAdapter copies servlet objects into a request packet and
 * copies HTTP status and headers from a response packet.
 */
package com.oracle.webservices.impl.disi.service;

import com.oracle.webservices.api.disi.DISIEndpoint;
import com.oracle.webservices.api.disi.ProviderRequest;
import com.oracle.webservices.api.disi.ServiceRequestTransport;
import com.oracle.webservices.api.disi.ServiceResponseTransport;
import com.oracle.webservices.api.disi.ServletContextAdapter;
import com.oracle.webservices.api.message.MessageContext;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.TubelineAssembler;
import com.sun.xml.ws.api.pipe.TubelineAssemblerFactory;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;
import com.sun.xml.ws.binding.BindingImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

import oracle.j2ee.ws.common.wsm.WSMChangeEventHandler;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.j2ee.ws.server.tube.JRFEndpointFactory;
import oracle.j2ee.ws.server.tube.StandaloneTubelineAssembler;

import oracle.wsm.policy.model.IPolicySet;

import org.xml.sax.EntityResolver;

/**
 * DISI endpoint that runs each request through a JAX-WS tubeline ending in its ProviderRequest
 * and passes the answer on to the response transport, exactly once.
 */
public class DISIEndpointImpl implements DISIEndpoint {

  private final String bindingId;
  private final ProviderRequest invoker;
  private final EntityResolver resolver;
  private final List<WebServiceFeature> features;
  /**
   * setProperties replaces this map as a whole and getProperties only hands out copies, so no
   * caller ever holds the live map.
   */
  private Map<String, Object> properties = new HashMap<String, Object>();
  private List<Source> metadata;
  /**
   * Stays null until the first getWSEndpoint call, and becomes null again after setProperties
   * disposes it.
   */
  private WSEndpoint<?> wsEndpoint;

  public DISIEndpointImpl(String bindingId, ProviderRequest invoker, EntityResolver resolver,
      WebServiceFeature... features) {
    this.bindingId = bindingId;
    this.invoker = invoker;
    this.resolver = resolver;
    // A null varargs array gives an empty list. Otherwise the array is copied into a read-only
    // list, so later writes to the caller's array do not reach the endpoint.
    this.features = features == null ? Collections.<WebServiceFeature>emptyList()
        : Collections.unmodifiableList(new ArrayList<WebServiceFeature>(Arrays.asList(features)));
  }

  /** Returns the binding id, null for SOAP 1.1 over HTTP. */
  public String getBindingId() {
    return bindingId;
  }

  /** Returns the resolver of the metadata documents, or null. */
  public EntityResolver getEntityResolver() {
    return resolver;
  }

  /** Returns the features of the endpoint. */
  public List<WebServiceFeature> getFeatures() {
    return features;
  }

  /** Returns the metadata documents, or null. */
  public synchronized List<Source> getMetadata() {
    return metadata;
  }

  @Override
  public synchronized Map<String, Object> getProperties() {
    // Changes the caller makes to the returned map take effect only when it is passed back through
    // setProperties.
    return new HashMap<String, Object>(properties);
  }

  @Override
  public synchronized void setProperties(Map<String, Object> properties) {
    this.properties = new HashMap<String, Object>(properties);
    // Disposing and clearing the endpoint makes the next getWSEndpoint call rebuild it from the
    // new WSDL service, port and policy set.
    if (this.wsEndpoint != null) {
      this.wsEndpoint.dispose();
    }
    this.wsEndpoint = null;
  }

  @Override
  public synchronized void setMetadata(List<Source> metadata) {
    this.metadata = metadata;
  }

  @Override
  public ServiceRequestTransport createServiceRequestTransport() {
    return new RequestTransport();
  }

  /**
   * The JAX-WS endpoint behind this DISI endpoint, built on first use (so that the WSDL service and
   * port set after creation are used): the binding holds this endpoint's features, the tubeline
   * is the one {@link StandaloneTubelineAssembler} builds, and its terminal tube (from
   * {@link JRFEndpointFactory}) hands each request to the ProviderRequest.
   */
  synchronized WSEndpoint<?> getWSEndpoint() {
    if (wsEndpoint == null) {
      // A policy set changed at run time (WSMChangeEventHandler) replaces the features it gives.
      Map<Class<?>, WebServiceFeature> bindingFeatures = new LinkedHashMap<>();
      // Features are keyed by class, so at most one of each class reaches the binding. Replacing a
      // key keeps its first position: features [A1, B1] plus policy features [A2] give [A2, B1].
      for (WebServiceFeature f : features) {
        bindingFeatures.put(f.getClass(), f);
      }
      // Only an IPolicySet value counts. An absent property, or a value of any other type, leaves
      // the constructor's features as they are.
      Object policySet = properties.get(WSMChangeEventHandler.POLICY_SET_PROPERTY);
      if (policySet instanceof IPolicySet) {
        for (WebServiceFeature f : WSMPolicyHelper.TypeConverter.toWebServiceFeatures((IPolicySet) policySet)) {
          bindingFeatures.put(f.getClass(), f);
        }
      }
      // A null binding id falls back to SOAP 1.1 over HTTP.
      WSBinding binding = BindingImpl.create(
          bindingId == null ? BindingID.SOAP11_HTTP : BindingID.parse(bindingId),
          bindingFeatures.values().toArray(new WebServiceFeature[0]));
      QName service = (QName) properties.get(javax.xml.ws.Endpoint.WSDL_SERVICE);
      QName port = (QName) properties.get(javax.xml.ws.Endpoint.WSDL_PORT);
      // When both names are set and their namespaces differ, the port is moved into the service's
      // namespace and keeps its local part. For example, service {urn:a}S with port {urn:b}P gives
      // port {urn:a}P.
      if (service != null && port != null
          && !service.getNamespaceURI().equals(port.getNamespaceURI())) {
        port = new QName(service.getNamespaceURI(), port.getLocalPart());
      }
      // The ProviderRequest's class serves as the implementation class, and TubelineContainer
      // makes the assembler StandaloneTubelineAssembler.
      wsEndpoint = JRFEndpointFactory.getInstance().create(invoker.getClass(), false,
          new ProviderRequestInvoker(invoker), service, port, new TubelineContainer(), binding,
          null, null, resolver, true, false);
    }
    return wsEndpoint;
  }

  /**
   * Runs a request through the tubeline and guarantees one call on the response transport: the
   * response packet, or fail() when processing throws.
   */
  void process(final Packet request, final ServiceResponseTransport response) {
    Packet reply;
    try {
      // The packet runs synchronously on the current thread, using the request's own context
      // delegate and back channel.
      reply = getWSEndpoint().createPipeHead().process(request, request.webServiceContextDelegate,
          request.transportBackChannel);
    } catch (RuntimeException e) {
      // Only a RuntimeException becomes fail(), with a copy of the request without its message as
      // context. An Error escapes, and request() then completes its future exceptionally without
      // calling the transport.
      response.fail(e, request.copy(false));
      return;
    }
    // A null reply is also reported through fail(), so the transport still gets exactly one call.
    if (reply == null) {
      response.fail(new WebServiceException("The endpoint returned no response"),
          request.copy(false));
      return;
    }
    response.response(reply);
  }

  /** Terminal invoker: hands the request packet to the ProviderRequest and returns its answer. */
  private static final class ProviderRequestInvoker extends Invoker {
    private final ProviderRequest target;

    ProviderRequestInvoker(ProviderRequest target) {
      this.target = target;
    }

    @Override
    public void start(WSWebServiceContext wsc, WSEndpoint endpoint) {
      // the ProviderRequest needs no start
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T invokeProvider(Packet p, T arg) {
      // The one-element array lets the callback lambda store its argument. Only an answer given
      // before target.request returns is read; a later callback call is never seen.
      final Object[] answer = new Object[1];
      target.request(p, responseContext -> answer[0] = responseContext);
      // A ProviderRequest that never calls back, or calls back with null, makes this invocation
      // throw.
      if (answer[0] == null) {
        throw new WebServiceException("The endpoint returned no response");
      }
      // The unchecked cast hands the MessageContext back as the type the caller expects; arg is
      // ignored.
      return (T) answer[0];
    }

    @Override
    public Object invoke(Packet p, Method m, Object... args) {
      // The method and its arguments are ignored, and every invocation goes through
      // invokeProvider.
      return invokeProvider(p, null);
    }
  }

  /** Container whose tubeline assembler is {@link StandaloneTubelineAssembler}. */
  private static final class TubelineContainer extends Container {
    @Override
    public <S> S getSPI(Class<S> spiType) {
      // Only the tubeline assembler factory is replaced; every other SPI lookup goes to the base
      // Container.
      if (spiType == TubelineAssemblerFactory.class) {
        return spiType.cast(new TubelineAssemblerFactory() {
          @Override
          public TubelineAssembler doCreate(BindingID bindingID) {
            return new StandaloneTubelineAssembler();
          }
        });
      }
      return super.getSPI(spiType);
    }
  }

  /** Request transport of this endpoint. */
  private class RequestTransport implements ServiceRequestTransport {

    @Override
    public <T> T getAdapter(Class<T> adapterType) {
      if (adapterType == ServletContextAdapter.class) {
        // Each call returns a new ServletAdapter. Any other adapter type gets null.
        return adapterType.cast(new ServletAdapter());
      }
      return null;
    }

    @Override
    public Future<?> request(final Packet request, final ServiceResponseTransport response,
        Executor executor) {
      // Completes normally once process has handed the answer on. Completes exceptionally when
      // process throws something it does not route to fail().
      final CompletableFuture<Void> done = new CompletableFuture<Void>();
      Runnable work = () -> {
        try {
          process(request, response);
          done.complete(null);
        } catch (Throwable t) {
          done.completeExceptionally(t);
        }
      };
      if (executor == null) {
        // With no executor the work runs on the calling thread, so the returned future is already
        // complete.
        work.run();
      } else {
        executor.execute(work);
      }
      return done;
    }
  }

  /** Moves the servlet objects into the packet and the HTTP status and headers back. */
  private static class ServletAdapter implements ServletContextAdapter {

    @Override
    public HttpServletResponse adaptRequest(ServletContext context, HttpServletRequest request,
        HttpServletResponse response, Packet packet) {
      packet.wasTransportSecure = request.isSecure();
      // These are the standard JAX-WS MessageContext keys, under which handlers and the provider
      // can find the servlet objects and the HTTP method.
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.SERVLET_CONTEXT, context);
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.SERVLET_REQUEST, request);
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.SERVLET_RESPONSE,
          response);
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.HTTP_REQUEST_METHOD,
          request.getMethod());
      // The servlet response it was given is returned unchanged.
      return response;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void adaptResponse(ServletContext context, HttpServletResponse response,
        MessageContext responseContext) {
      // A response context that is not a Packet gets neither status nor headers.
      if (!(responseContext instanceof Packet)) {
        return;
      }
      Map<String, Object> props = ((Packet) responseContext).invocationProperties;
      Object code = props.get(javax.xml.ws.handler.MessageContext.HTTP_RESPONSE_CODE);
      // The status is set only when the code is an Integer; any other value leaves the servlet's
      // status as it is.
      if (code instanceof Integer) {
        response.setStatus((Integer) code);
      }
      Object headers = props.get(javax.xml.ws.handler.MessageContext.HTTP_RESPONSE_HEADERS);
      if (headers instanceof Map) {
        for (Map.Entry<String, List<String>> e
            : ((Map<String, List<String>>) headers).entrySet()) {
          // Entries with a null name or a null value list are skipped. The others use addHeader,
          // so every value of a multi-valued header is sent, for example two values under
          // Set-Cookie.
          if (e.getKey() == null || e.getValue() == null) {
            continue;
          }
          for (String value : e.getValue()) {
            response.addHeader(e.getKey(), value);
          }
        }
      }
    }
  }
}
