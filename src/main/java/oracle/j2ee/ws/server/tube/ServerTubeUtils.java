/*
 * Builds a DISI endpoint for either a provider processor or a JAX-RPC processor, and runs one
 * request through such an endpoint over servlets or JMS. Building an endpoint collects the WSDL
 * metadata, a binding ID (set only for SOAP 1.2), an optional SDO schema resolver, and a feature
 * list from getFeatures. The feature list combines the WS-AT config, the policy set, a
 * reliable-messaging destination feature loaded by reflection, addressing, persistence and MTOM.
 * Processing a request builds a packet, adapts the transport request and hands it to the service
 * request transport together with a response object. The caller then blocks on that object's
 * NoValueFuture until the response arrives, and finally derives the ProcessorContext status from
 * the response message.
 */
package oracle.j2ee.ws.server.tube;

import com.oracle.webservices.api.PersistenceFeature;
import com.oracle.webservices.api.disi.DISIEndpoint;
import com.oracle.webservices.api.disi.JRFDISIEndpointFactory;
import com.oracle.webservices.api.disi.NonSOAPResponseException;
import com.oracle.webservices.api.disi.PolicySubjectFeature;
import com.oracle.webservices.api.disi.ProviderRequest;
import com.oracle.webservices.api.disi.ServiceRequestTransport;
import com.oracle.webservices.api.disi.ServiceResponseTransport;
import com.oracle.webservices.api.disi.ServletContextAdapter;
import com.oracle.webservices.api.disi.context.jrf.JRFPropertySet;
import com.oracle.webservices.api.message.MessageContext;
import com.oracle.webservices.impl.disi.service.DISIEndpointImpl;
import com.oracle.webservices.impl.jms.jrf.JmsContextAdapter;
import com.oracle.webservices.impl.jms.jrf.JmsRequestWrapper;
import com.oracle.webservices.impl.jms.jrf.JmsResponse;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.MTOMFeature;

import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.addressing.JRFAddressingFeature;
import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.j2ee.ws.common.sdo.SDOSchemaResolver;
import oracle.j2ee.ws.common.transaction.WSATConfig;
import oracle.j2ee.ws.common.transport.ResponseStatus;
import oracle.j2ee.ws.common.tube.TubeUtils;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.j2ee.ws.server.JAXRPCProcessor;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.provider.ProviderConfigImpl;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.provider.ProviderProcessor;
import oracle.j2ee.ws.server.transaction.ServerWSATInterceptor;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.provider.ProviderConfig;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policyaccess.IEventListener;

/**
 * Holds only static helpers plus a logger, so no state is shared between calls apart from what the
 * called endpoint and policy helpers keep.
 */
public class ServerTubeUtils {
  private static final String CLASSNAME = ServerTubeUtils.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
  /**
   * Passed to the endpoint factory only when SOAP 1.2 is selected; in every other case the factory
   * receives null as the binding ID.
   */
  private static final String SOAP12_HTTP_BINDING_ID = "http://www.w3.org/2003/05/soap/bindings/HTTP/";

  public ServerTubeUtils() {
  }

  /**
   *  Creates DISI endpoint, sets up the endpoint by assigning it
   *  a service and port name, and registers features.
   * @param providerConfig
   * @param pathInfo
   * @param servletContext
   * @param processor
   * @return
   * @throws WSDLException
   * @throws IOException
   */
  
  public static DISIEndpoint createDisiEndpoint(ProviderConfig providerConfig, String pathInfo,
                                                ServletContext servletContext,
                                                ProviderProcessor processor) throws WSDLException, IOException {
    // The WSDL URL, service, port and definition are all looked up with the same pathInfo, so they
    // come from one configuration entry.
    URL wsdlLoc = providerConfig.getWSDLURL(pathInfo);

    QName serviceName = providerConfig.getWSDLService(pathInfo);
    // A missing service or port name does not stop creation: it is replaced by
    // ProviderPort.UNKNOWN_QNAME and a warning is logged.
    if (serviceName == null) {
      LOGGER.warning("No serviceName defined, some features may be disabled");
      serviceName = ProviderPort.UNKNOWN_QNAME;
    }

    QName portName = providerConfig.getWSDLPort(pathInfo);
    if (portName == null) {
      LOGGER.warning("No portName defined, some features may be disabled");
      portName = ProviderPort.UNKNOWN_QNAME;
    }

    // initialize wsdlDefinition
    Definition definition = providerConfig.getWSDL(pathInfo);

    // Null, not an empty list, when no WSDL source can be made from the URL and definition.
    List<Source> metadata = getMetadata(wsdlLoc, definition);

    // The invoker wraps the processor, so requests dispatched by the endpoint are handed to this
    // processor.
    ProviderRequest invoker = new WebServiceProcessorInvoker(processor);
    String bindingId = null;
    MessageEnvelopingStyle envelopingStyle = processor.getPort().getEnvelopingStyle();
    // A null enveloping style or any style other than SOAP12 leaves bindingId null.
    if (envelopingStyle != null && envelopingStyle.equals(MessageEnvelopingStyle.SOAP12)) {
      bindingId = SOAP12_HTTP_BINDING_ID;
    }
    SDOSchemaResolver resolver = null;
    // The resolver is built only when schema file mappings exist. Its base path is the WSDL URL's
    // external form, or "" when there is no URL, and it captures the calling thread's context
    // class loader.
    if (processor.getSchemaFileMappings() != null) {
      String path;
      if (wsdlLoc != null) {
        path = wsdlLoc.toExternalForm();
      } else {
        path = "";
      }
      resolver =
          new SDOSchemaResolver(path, null, processor.getSchemaFileMappings(),
                                Thread.currentThread().getContextClassLoader());
    }
    // getFeatures runs before the endpoint exists and may register the policy subject and a
    // policy-set listener as a side effect.
    DISIEndpoint disiEndpoint =
      new JRFDISIEndpointFactory().create(bindingId, invoker, resolver, 
                                          getFeatures(processor, servletContext, 
                                                      pathInfo).toArray(new WebServiceFeature[0]));
    // The metadata may be null here, for example when no WSDL source was found.
    disiEndpoint.setMetadata(metadata);
    // The port and service names are written into the endpoint properties only after the factory
    // has created the endpoint.
    setupDisiEndpoint(disiEndpoint, portName, serviceName);
    return disiEndpoint;

  }

  /**
   * Wraps the WSDL source in a one-element list, or returns null when TubeUtils.makeSource yields
   * nothing.
   */
  private static  List<Source> getMetadata(URL wsdlLoc, Definition definition) throws IOException, WSDLException {
    Source wsdlSource = TubeUtils.makeSource(wsdlLoc, definition);
    List<Source> metadata;
    if (wsdlSource != null) {
      metadata = new Vector<Source>();
      metadata.add(wsdlSource);
    } else
      metadata = null;
    return metadata;
  }

  /**
   *   Creates DISI endpoint, sets up the endpoint by assigning it a service and
   * port names from the wsdl metadata attached to the jaxrpc endpoint
   * @param servletContext
   * @param jaxrpc
   * @return
   * @throws IOException
   * @throws WSDLException
   */
  public static DISIEndpoint createDisiEndpoint(ServletContext servletContext,
                                                JAXRPCProcessor jaxrpc) throws IOException, WSDLException {
    // JAX-RPC variant: the SOAP version string must equal "soap1.2" exactly; any other value,
    // including null, gives a null binding ID.
    ProviderRequest invoker = new WebServiceProcessorInvoker(jaxrpc);
    // Throws IllegalArgumentException when the processor's endpoint info is not a
    // WebServiceEndpoint.
    WebServiceEndpoint endpoint = getJAXRPCEndpoint(jaxrpc);
    String soapVersion = endpoint.getSoapVersion();
    String bindingId = null;

    if (soapVersion != null && soapVersion.equals("soap1.2")) {
      bindingId = SOAP12_HTTP_BINDING_ID;
    }      

    // Unlike the provider variant, no schema resolver is passed, and getFeatures receives a null
    // pathInfo.
    DISIEndpoint  disiEndpoint =
        new JRFDISIEndpointFactory().create(bindingId, invoker,
                                            getFeatures(jaxrpc, servletContext, 
                                                        null).toArray(new WebServiceFeature[0]));
    URL wsdlLoc = endpoint.getWSDL();
    QName serviceName = endpoint.getServiceName();
    QName portName = endpoint.getPortName();

    Definition definition = endpoint.getWSDLDefinition();
    // Callers get null instead of an endpoint when the JAX-RPC endpoint has no WSDL definition, so
    // they must check the result.
    if (definition == null) {
      LOGGER.warning("Can not create disi endpoint because no wsdl found for wsdlLoc " +
                            wsdlLoc);
      return null;
    }
    List<Source> metadata = getMetadata(wsdlLoc, definition);
    setupDisiEndpoint(disiEndpoint, portName, serviceName);
    disiEndpoint.setMetadata(metadata);
    return disiEndpoint;
  }

  /**
   * Sets port qname and service qname on a disi endpoint
   * @param disiEndpoint
   * @param portName
   * @param serviceName
   */
  private static void setupDisiEndpoint(DISIEndpoint disiEndpoint, QName portName,
                                 QName serviceName) {
    // The port and service QNames are added under the standard JAX-WS Endpoint keys. Writing the
    // map back through setProperties applies the change whether or not getProperties returned a
    // copy, and other properties are kept.
    Map<String, Object> properties = disiEndpoint.getProperties();
    properties.put(javax.xml.ws.Endpoint.WSDL_PORT, portName);
    properties.put(javax.xml.ws.Endpoint.WSDL_SERVICE, serviceName);
    disiEndpoint.setProperties(properties);
  }



  /** perform DISI requestResponse based on the DISI endpoint created
  *
  * @param endpoint
  * @param servletContext
  * @param pc
  * @param servletRequest
  * @param servletResponse
  * @param wscd
  * @param processor
  * @throws ServletException
  * @throws SOAPException
  * @throws IOException
  */

  public static void processRequest(DISIEndpoint endpoint, ServletContext servletContext,
                                    ProcessorContext pc, HttpServletRequest servletRequest,
                                    HttpServletResponse servletResponse,
                                    WebServiceContextDelegate wscd,
                                    WebServiceProcessor processor) throws ServletException,
                                                                          SOAPException,
                                                                          IOException,
                                                                          ExecutionException,
                                                                          InterruptedException {
    // Servlet variant: the servlet adapter comes from the transport that the endpoint creates for
    // this one request.
    ServiceRequestTransport srt = endpoint.createServiceRequestTransport();
    ServletContextAdapter sca =
      srt.getAdapter(ServletContextAdapter.class);
    Packet packet = TubeUtils.createPacket(pc, wscd, srt);
    // The request message is captured now because the response path replaces the message in this
    // same message context; handleNonAnonymousEPR later needs the original.
    SOAPMessage requestMessage = pc.getMessageContext().getMessage();
    // request
    servletResponse =
        sca.adaptRequest(servletContext, servletRequest, servletResponse, packet);
    JRFPropertySet jrfps = new  JRFPropertySet(true);
    packet.addSatellite(jrfps);
    InterceptorInternalMessageContext msgCtx = pc.getMessageContext();
    // JRFResponse stores the response SOAP message back into msgCtx, which is the context
    // processTubeResponse reads.
    ServiceResponseTransport sr =
      new JRFResponse(msgCtx, sca, servletResponse, servletContext);
    try {
      // A NonSOAPResponseException is rethrown wrapped in an unchecked WebServiceException. The
      // returned Future is not used, because completion is tracked through JRFResponse instead.
      srt.request(packet, sr, null);
    } catch (NonSOAPResponseException e) {
      throw new WebServiceException(e);
    }
    // request may return before the response is delivered, so the thread blocks on JRFResponse
    // until response or fail has run; only then does msgCtx hold the response message.
    debug("returned from srt.request");
    ((JRFResponse)sr).blockUntilDone();
    processTubeResponse(msgCtx, pc, processor, requestMessage);
  }

  /**
   * perform DISI requestResponse based on the DISI endpoint created
   * @param endpoint
   * @param pc
   * @param jmsRequest
   * @param wsc
   * @param processor
   * @throws ServletException
   * @throws SOAPException
   * @throws IOException
   */
  public static void processRequest(DISIEndpoint endpoint,   
                                    ProcessorContext pc,
                                    JmsRequestWrapper jmsRequest,
                                    WebServiceContextDelegate wsc,
                                    WebServiceProcessor processor) throws ServletException,
                                                                          SOAPException,
                                                                          IOException,
                                                                          ExecutionException,
                                                                          InterruptedException,
                                                                          NonSOAPResponseException {
    // JMS variant: the same flow as the servlet one, except that a NonSOAPResponseException
    // propagates to the caller unwrapped.
    ServiceRequestTransport srt = endpoint.createServiceRequestTransport();
    Packet packet = TubeUtils.createPacket(pc, wsc, srt);
    SOAPMessage requestMessage = pc.getMessageContext().getMessage();
    // request
    JmsContextAdapter sca  =
      new JmsContextAdapter((DISIEndpointImpl)endpoint, jmsRequest, null);
    // The JMS message returned by adaptRequest is handed to JmsResponse, which carries the reply
    // for this request.
    Message resp = sca.adaptRequest(jmsRequest, packet);
    JRFPropertySet jrfps = new  JRFPropertySet(true);
    packet.addSatellite(jrfps);
    InterceptorInternalMessageContext msgCtx = pc.getMessageContext();
    JmsResponse sr =
      new JmsResponse(msgCtx, sca, resp);
    Future future = null;
    // The Future is kept only for the debug messages; waiting is done through sr.blockUntilDone.
    future = srt.request(packet, sr, null);
    debug("returned from srt.request");
    sr.blockUntilDone();
    if (future == null)
      debug("future is null");
    else
      debug("future returned " + future);
    processTubeResponse(msgCtx, pc, processor, requestMessage);
  }

  private static void debug(String msg) {
  }

  /**
   * Returns false for a null message, and also when the body cannot be read because the
   * SOAPException is swallowed; such responses therefore end up with status OK.
   */
  private static boolean hasFault(SOAPMessage message) {
    boolean hasFault = false;
    if (message != null) {
      try {
        hasFault = message.getSOAPBody().hasFault();
      } catch (SOAPException ex) {
        //ignore
      }
    }
    return hasFault;
  }
  
  /**
   * Sets the status on the ProcessorContext: PARTIALRESPONSE when there is no response message,
   * otherwise SYSTEMERROR for a fault body and OK for a normal one, unless a ResponseStatus or an
   * explicit status property decides it.
   */
  private static void processTubeResponse(InterceptorInternalMessageContext msgContext, ProcessorContext pc,
                                           WebServiceProcessor processor, SOAPMessage requestMessage) throws SOAPException, IOException {

    SOAPMessage message = msgContext.getMessage();
    // When the processor handles a non-anonymous reply address, the response message is dropped
    // and the status becomes PARTIALRESPONSE.
    if (processor.handleNonAnonymousEPR(msgContext, message, requestMessage)) {
      pc.setStatus(ProcessorContext.PARTIALRESPONSE);
      // Nulling the message routes control into the no-message branch below, which also clears the
      // message from the context.
      message = null;
    }
    int status;    
    if (message == null) {
      status = ProcessorContext.PARTIALRESPONSE;
      // Clearing the context message means nothing from the response remains in the context once
      // the status is PARTIALRESPONSE.
      msgContext.setMessage(null);
    } else {
      // An explicit status stored by the tube wins, except that PARTIALRESPONSE is re-derived from the fault
      // check because a message is present; the value must be an Integer or the cast fails.
      final Object o = msgContext.getProperty("oracle.j2ee.ws.server.tube.processor.status");
      // Order of precedence: an explicit status property first, then a ResponseStatus (resolved
      // through processResponseStatus with BADREQUEST as its second argument), and last the fault
      // check on the body.
      if (o == null) {
        final ResponseStatus responseStatus =
          InternalMessageProperties.getResponseStatus(pc.getMessageContext());
        if (responseStatus != null) {
          status = WebServiceProcessor.processResponseStatus(pc.getMessageContext(), ProcessorContext.BADREQUEST);
        } else {
          if (hasFault(message))
            status = ProcessorContext.SYSTEMERROR;
          else
            status = ProcessorContext.OK;
        }
      } else {
       status = (Integer)o;
       // Example: the tube stored PARTIALRESPONSE and the body holds a fault, so the status
       // becomes SYSTEMERROR. Any other stored value, such as OK, is kept even when the body is a
       // fault.
       if (status == ProcessorContext.PARTIALRESPONSE) {
         if (hasFault(message))
           status = ProcessorContext.SYSTEMERROR;
         else
           status = ProcessorContext.OK;
       }
       
      }
      // The message handed on is the one returned by TubeUtils.getOraSaajMessage, which replaces
      // the message in the context.
      SOAPMessage saajMessage = TubeUtils.getOraSaajMessage(message);            
      msgContext.setMessage(saajMessage);
    }    
    // This final setStatus overrides the PARTIALRESPONSE set earlier, but when the EPR branch ran,
    // both calls set the same value.
    pc.setStatus(status);
  }

  /**
   * Servlet-side response transport. Both the success and failure callbacks write the response
   * through the adapter, record its SOAP message in the shared context, and then mark the future
   * done to release the waiting request thread.
   */
  private static class JRFResponse implements ServiceResponseTransport {
    private static final long serialVersionUID = 1L;
    private ServletContextAdapter sca;
    private HttpServletResponse servletResponse;
    private ServletContext servletContext;
    InterceptorInternalMessageContext messageContext;
    /**
     * The future is also the monitor for wait and notifyAll; it is final so that both the
     * responding thread and the waiting thread lock the same object.
     */
    private final NoValueFuture future;

    public JRFResponse(InterceptorInternalMessageContext messageContext,
                       ServletContextAdapter sca,
                       HttpServletResponse servletResponse,
                       ServletContext servletContext) {
      this.sca = sca;
      this.servletResponse = servletResponse;
      this.servletContext = servletContext;
      this.messageContext = messageContext;
      this.future = new NoValueFuture();
    }

    public void response(MessageContext responseContext) {
      doRespond(responseContext);
    }

    public void fail(Throwable t, MessageContext responseContext) {
      // The failure is printed to standard error and then handled like a normal response, so the
      // failure's response context is still adapted and written out.
      t.printStackTrace();
      doRespond(responseContext);
    }

    private void doRespond(MessageContext responseContext) {
      try {
        debug("response called, future is " + future);
        // The message is recorded only after adaptResponse succeeds; if adaptResponse throws, the
        // context keeps the message it already held.
        sca.adaptResponse(servletContext, servletResponse, responseContext);              
        messageContext.setMessage(responseContext.getSOAPMessage());
      } catch (ServletException e) {
        // A ServletException, or any other Throwable after being printed, is rethrown as a
        // WebServiceException to whoever called response or fail.
        throw new WebServiceException(e);
      } catch (Throwable t) {
        t.printStackTrace();
        throw new WebServiceException(t);
      } finally {
        // Running in finally ensures that the done flag is set and waiters are woken even when
        // adapting the response throws; otherwise blockUntilDone would never return.
        synchronized (future) {
          future.setDone();
          future.notifyAll();
        }
      }
    }

    /**
     * Waits while holding the future's monitor and re-checks the flags after every wake-up, so a
     * spurious wake-up cannot end the wait early. The wait also ends once the future is cancelled.
     */
    public void blockUntilDone() throws InterruptedException {
      synchronized (future) {
        while (!future.isDone() && !future.isCancelled()) {
          if (!future.isDone() && !future.isCancelled())
            future.wait();
        }
      }
    }
    }
    
    /**
     * A Future used only as a completion flag: get returns null without waiting. All state methods
     * synchronize on the instance, which is the same monitor JRFResponse uses for wait and
     * notifyAll.
     */
    static class NoValueFuture<T> implements Future<T> {

      private boolean isDone = false;
      private boolean isCancelled = false;

      public NoValueFuture() {
      }

      /**
       * Cancellation succeeds only once and only before setDone, and mayInterruptIfRunning is
       * ignored. For example, after setDone, cancel returns false and isCancelled stays false.
       */
      public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (!isDone && !isCancelled) {
          isCancelled = true;
          return true;
        } else
          return false;
      }

      public synchronized boolean isCancelled() {
        return isCancelled;
      };

      public synchronized boolean isDone() {
        return isDone;
      }

      /**
       * setDone does not notify anyone itself; the caller must call notifyAll while holding the
       * monitor, as doRespond does.
       */
      public synchronized void setDone() {
        isDone = true;
      }

      synchronized boolean isReadyToFinish() {
        if (isCancelled)
          return false;
        return true;
      }


      public T get() throws InterruptedException, ExecutionException {
        return null;
      }

      public T get(long timeout,
                   TimeUnit unit) throws InterruptedException, ExecutionException,
                                         TimeoutException {
        return null;

      }
    
    }

    
  /**
   * Accepts only endpoint info that is a WebServiceEndpoint; anything else, including null, throws
   * IllegalArgumentException.
   */
  private static WebServiceEndpoint getJAXRPCEndpoint(JAXRPCProcessor jaxrpc) {
    WebServiceEndpointInfo endpointInfo = jaxrpc.getEndpoint();
    WebServiceEndpoint endpoint = null;
    if (endpointInfo instanceof WebServiceEndpoint) {
      endpoint = (WebServiceEndpoint)endpointInfo;
    } else
      throw new IllegalArgumentException("Not an endpoint " + endpointInfo);    
    return endpoint;
  }
  
  /**
   * A provider processor supplies its endpoint through its port, while any other processor's
   * getEndpoint is cast to WebServiceEndpoint. A feature is returned only when that endpoint
   * exists and supports MTOM, using its threshold.
   */
  private static MTOMFeature getMTOMFeature(WebServiceProcessor processor) {
    
    MTOMFeature feature = null;
    WebServiceEndpoint ep = null;
    if (processor instanceof ProviderProcessor) {
      ep = ((ProviderProcessor)processor).getPort().getWebServiceEndpoint();       
    } else {
      ep = (WebServiceEndpoint)processor.getEndpoint();
    }
    if (ep != null && ep.isMtomSupported())
      feature = new MTOMFeature(true, ep.getMtomThreshold().intValue());
    return feature;
  }  
  
  /**
   * The WS-AT config source depends on the processor kind. A null result means no WS-AT feature is
   * added.
   */
  private static WSATConfig getWSATConfig(WebServiceProcessor processor) {
    WSATConfig wsatConfig;
    if (processor instanceof ProviderProcessor) {
      wsatConfig = ServerWSATInterceptor.
        getWSATConfigFromProviderPort(((ProviderProcessor)processor).getPort());
    } else {
      wsatConfig =
       ServerWSATInterceptor.
          getWSATConfig((WebServiceEndpoint)processor.getEndpoint());
    }
    return wsatConfig;
  }
  
  /**
   * Features are appended in this order: WS-AT, policy subject, features converted from the policy
   * set, the RM destination feature, persistence, JRF addressing, addressing, and MTOM as a
   * fallback. With no policy subject, only the WS-AT feature (if any) is returned, and no MTOM
   * feature is added.
   */
  private static ArrayList<WebServiceFeature> getFeatures(final WebServiceProcessor processor,
                                          final ServletContext servletContext, 
                                          final String pathInfo) {
    final ArrayList<WebServiceFeature> features = new ArrayList<WebServiceFeature>();
      
    final WSATConfig wsatConfig = getWSATConfig(processor);
    
    if (wsatConfig != null) {
      features.add(wsatConfig.toFeature());
    }
    
    final PolicySubject policySubject = getPolicySubject(processor, pathInfo);
    
    // Without policy subject we cannot do anything
    if (policySubject == null)
      return features;

    WebServiceEndpointModel endpoint = null;
    // A ProviderConfigImpl's provider port is preferred as the endpoint model; otherwise the
    // processor's endpoint is cast to WebServiceEndpointModel.
    if (processor instanceof ProviderProcessor) {
      final ProviderConfig pc = 
        ((ProviderProcessor)processor).getProviderConfig();
      if (pc instanceof ProviderConfigImpl)
        endpoint = ((ProviderConfigImpl)pc).getProviderPort();
    }
    if (endpoint == null)
      endpoint = (WebServiceEndpointModel)processor.getEndpoint();

    // The policy subject feature carries the resource pattern built from the subject, the
    // endpoint's topology node path, and the service name together with the port's local part.
    features.add(
        PolicySubjectFeature.builder().resourcePattern(WSMPolicyHelper.createResourcePattern(policySubject)).
          topologyNodePath(endpoint.getTopologyNodePath()).
          advertisementExpression(endpoint.getServiceName(), endpoint.getPortName().getLocalPart()).
        build());        
    final WebServiceFeature[] endpointConfig = endpoint.toFeatures();
    IPolicySet policySet = null;
    try {
      // The subject's policy-set listener is unregistered before the privileged block registers
      // the subject and retrieves the policy set with a listener from getPolicySetListener.
      WSMPolicyHelper.unregisterPolicySetListener(policySubject);
      // Registration and retrieval run under doPrivileged, so they use this code's permissions
      // rather than the caller's. A thrown IllegalAccessException arrives wrapped in
      // PrivilegedActionException and is rethrown as a WebServiceException.
      policySet = AccessController.doPrivileged(new PrivilegedExceptionAction<IPolicySet>() {
        @Override
        public IPolicySet run() throws IllegalAccessException {
          final ResourcePattern rp = WSMPolicyHelper.registerPolicySubject(policySubject, endpointConfig);
          return WSMPolicyHelper.retrievePolicySet(rp, 
            getPolicySetListener(processor, pathInfo));
        }
      });
    } catch (PrivilegedActionException e) {
      throw new WebServiceException(e);
    }
    // Every feature converted from the policy set is appended in the order the converter returns
    // them.
    final WebServiceFeature[] policyFeatures = WSMPolicyHelper.TypeConverter.toWebServiceFeatures(policySet);
    for (WebServiceFeature f: policyFeatures) {
      features.add(f);
    }
    JRFAddressingFeature jrfAddressingFeature = 
      new JRFAddressingFeature(policySet);
    // The first AddressingFeature among the policy features, or null; the RM logic below may still
    // create one.
    AddressingFeature addressingFeature = getAddressingFeatureFromResults(policyFeatures);   
    WebServiceFeature wlsRmDestFeature= null;

    // The RM destination, persistence and addressing features are considered only when a policy
    // set was retrieved.
    if (policySet != null) {
      // The WS-RM destination feature is created here, loaded reflectively,
      // to let the runtime know that this endpoint is reliably enabled
      try {
        // Both classes are looked up by name through the thread's context class loader without
        // being initialized. Any failure, such as a missing class or a reflection error, is
        // printed and leaves wlsRmDestFeature null, so creation continues without it.
        ClassLoader classLoader = getClassLoader();
        Class icc = Class.forName("oracle.j2ee.ws.rm.interceptor.InterceptorConfig", false, classLoader);
        Class ai = Class.forName("oracle.j2ee.ws.rm.interceptor.AbstractInterceptor", false, classLoader);
        Object ic = icc.getConstructor(IPolicySet.class).newInstance(policySet);
        Method method = ai.getMethod("getWLSRMDestinationFeature",  icc);
        // getWLSRMDestinationFeature is invoked as a static method (null target) with an
        // InterceptorConfig built from the policy set.
        wlsRmDestFeature = (WebServiceFeature)method.invoke(null, ic);    
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (wlsRmDestFeature != null) { 
        features.add(wlsRmDestFeature);
        // Example: the RM destination feature is enabled and the policy gave no addressing, so an
        // enabled AddressingFeature is created and appended after the JRF addressing feature. An
        // enabled RM feature also adds a persistence feature.
        if (wlsRmDestFeature.isEnabled() && addressingFeature == null)
          addressingFeature = new AddressingFeature(true); 
        if (wlsRmDestFeature.isEnabled()) {
          PersistenceFeature.Builder b = PersistenceFeature.builder();
          b.logicalStoreName("WseeStore"); 
          features.add(b.build());
        }    

      }
      // Whenever a policy set was retrieved, the JRF addressing feature is appended, ahead of any
      // AddressingFeature.
      if (jrfAddressingFeature != null) {
        features.add(jrfAddressingFeature);
      }
      if (addressingFeature != null)
        features.add(addressingFeature);

    }
    // An MTOMFeature from the policy takes precedence; the endpoint's own MTOM setting is used
    // only when no gathered feature is an MTOMFeature.
    boolean mtomFeatureFound = false;
    for (WebServiceFeature f: features) {
      if (f instanceof MTOMFeature) {
        mtomFeatureFound = true;  
        break;
      }
    }
    if (!mtomFeatureFound) {
      MTOMFeature mtomFeature = getMTOMFeature(processor);
      if (mtomFeature != null)
        features.add(mtomFeature);

    }
 
    return features;
  }
  
  /**
   * Returns the first AddressingFeature in array order, or null when there is none, including for
   * an empty array.
   */
  private static AddressingFeature getAddressingFeatureFromResults(WebServiceFeature[] policyFeatures) {
    for (WebServiceFeature f: policyFeatures) {
      if (f instanceof AddressingFeature) {
        return (AddressingFeature)f;
      }
    }

    return null;
  }
  
  /**
   * Returns the policy subject of the processor's endpoint.
   *
   */
  private static PolicySubject getPolicySubject(WebServiceProcessor processor, 
                                                String pathInfo) {
    PolicySubject ps = null;
    // The cast requires the processor's endpoint to be a WebServiceEndpointModel. A ProviderPort
    // picks the binding model for pathInfo, while any other endpoint ignores pathInfo, which is
    // null on the JAX-RPC path.
    WebServiceEndpointModel endpoint = (WebServiceEndpointModel)processor.getEndpoint();
    if (endpoint instanceof ProviderPort) {
      ps = ((ProviderPort)endpoint).getWsBindingModel(pathInfo);        
    } else
      ps = endpoint.getWsBindingModel();
    return ps;
  }
  
  /**
   * Prefers the ProviderConfigImpl's dynamic service endpoint for pathInfo; when none is found,
   * the processor itself is used as the listener.
   */
  private static IEventListener getPolicySetListener(WebServiceProcessor processor, 
                                                     String pathInfo) {
    IEventListener listener = null;
    if (processor instanceof ProviderProcessor) {
      final ProviderConfig pc = 
        ((ProviderProcessor)processor).getProviderConfig();
      if (pc instanceof ProviderConfigImpl)
        listener = ((ProviderConfigImpl)pc).getDynamicServiceEndpoint(pathInfo);
    }
    if (listener == null)
      listener = processor;
    return listener;
  }
  
  /**
   * The reflective RM lookup depends on this loader, so the calling thread's context class loader
   * must be able to see those classes.
   */
  private static ClassLoader getClassLoader() {
    return Thread.currentThread().getContextClassLoader();
  }


}
