package com.oracle.webservices.impl.disi.service;

import com.oracle.webservices.api.disi.DISIEndpoint;
import com.oracle.webservices.api.disi.ProviderRequest;
import com.oracle.webservices.api.disi.ServiceRequestTransport;
import com.oracle.webservices.api.disi.ServiceResponseTransport;
import com.oracle.webservices.api.disi.ServletContextAdapter;
import com.oracle.webservices.api.message.MessageContext;
import com.sun.xml.ws.api.message.Packet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

import org.xml.sax.EntityResolver;

/**
 * DISI endpoint that hands each request straight to its ProviderRequest and passes the answer on
 * to the response transport, exactly once.
 */
public class DISIEndpointImpl implements DISIEndpoint {

  private final String bindingId;
  private final ProviderRequest invoker;
  private final EntityResolver resolver;
  private final List<WebServiceFeature> features;
  private Map<String, Object> properties = new HashMap<String, Object>();
  private List<Source> metadata;

  public DISIEndpointImpl(String bindingId, ProviderRequest invoker, EntityResolver resolver,
      WebServiceFeature... features) {
    this.bindingId = bindingId;
    this.invoker = invoker;
    this.resolver = resolver;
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
    return new HashMap<String, Object>(properties);
  }

  @Override
  public synchronized void setProperties(Map<String, Object> properties) {
    this.properties = new HashMap<String, Object>(properties);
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
   * Runs the invoker on a request and guarantees one call on the response transport: the
   * invoker's answer, or fail() when it throws or returns without answering.
   */
  void process(final Packet request, final ServiceResponseTransport response) {
    final AtomicBoolean answered = new AtomicBoolean();
    try {
      invoker.request(request, responseContext -> {
        if (answered.compareAndSet(false, true)) {
          response.response(responseContext);
        }
      });
    } catch (RuntimeException e) {
      if (answered.compareAndSet(false, true)) {
        response.fail(e, request.copy(false));
      }
      return;
    }
    if (answered.compareAndSet(false, true)) {
      response.fail(new WebServiceException("The endpoint returned no response"),
          request.copy(false));
    }
  }

  /** Request transport of this endpoint. */
  private class RequestTransport implements ServiceRequestTransport {

    @Override
    public <T> T getAdapter(Class<T> adapterType) {
      if (adapterType == ServletContextAdapter.class) {
        return adapterType.cast(new ServletAdapter());
      }
      return null;
    }

    @Override
    public Future<?> request(final Packet request, final ServiceResponseTransport response,
        Executor executor) {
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
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.SERVLET_CONTEXT, context);
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.SERVLET_REQUEST, request);
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.SERVLET_RESPONSE,
          response);
      packet.invocationProperties.put(javax.xml.ws.handler.MessageContext.HTTP_REQUEST_METHOD,
          request.getMethod());
      return response;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void adaptResponse(ServletContext context, HttpServletResponse response,
        MessageContext responseContext) {
      if (!(responseContext instanceof Packet)) {
        return;
      }
      Map<String, Object> props = ((Packet) responseContext).invocationProperties;
      Object code = props.get(javax.xml.ws.handler.MessageContext.HTTP_RESPONSE_CODE);
      if (code instanceof Integer) {
        response.setStatus((Integer) code);
      }
      Object headers = props.get(javax.xml.ws.handler.MessageContext.HTTP_RESPONSE_HEADERS);
      if (headers instanceof Map) {
        for (Map.Entry<String, List<String>> e
            : ((Map<String, List<String>>) headers).entrySet()) {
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
