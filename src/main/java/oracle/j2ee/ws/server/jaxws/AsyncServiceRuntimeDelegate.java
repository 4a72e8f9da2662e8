/*
 * Routes incoming SOAP requests for an endpoint configured for asynchronous service. The
 * constructor builds request and response JMS channels from the endpoint's async settings, wraps
 * the response channel in an AsyncServiceContext and saves it. If channel setup throws, it falls
 * back to a context with no response channel and to an in-process queue. processMessage queues
 * requests whose WS-Addressing ReplyTo is non-anonymous and whose FaultTo is not anonymous,
 * returning null; it hands every other request to the synchronous endpoint runtime. destroy()
 * closes the queue and then resets the saved context.
 */
package oracle.j2ee.ws.server.jaxws;

import java.util.Map;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.sdo.SDOHelper;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.addressing.AddressingHelper;

public class AsyncServiceRuntimeDelegate {
  private ServiceEndpointRuntime endpointRuntime;
  private ProviderPort providerPort;
  /**
   * Package-private; holds the JMS-backed queue or, after a setup failure, the DefaultMessageQueue
   * fallback.
   */
  AsyncMessageQueue messageQueue;
  private AsyncServiceContext asyncServiceContext;
    // Policy context ID used for authorization decisions.
    public static final String JACC_POLICY_CONTEXT_ID = "oracle.ws.async.security.jacc.policy.context.id";

    public AsyncServiceRuntimeDelegate(
        ProviderPort providerPort, ServiceEndpointRuntime endpointRuntime)
    {
        this.endpointRuntime = endpointRuntime;
        this.providerPort    = providerPort;
        WebServiceEndpoint webServiceEndpoint = null;
        assert providerPort != null;
        webServiceEndpoint = providerPort.getWebServiceEndpoint();
        assert webServiceEndpoint != null;
        // Set before channel setup, so the runtime stays marked asynchronous even when the
        // fallback path is taken.
        endpointRuntime.setAsyncService(true);
        
        AsyncService asyncService = webServiceEndpoint.getAsyncService();
        String connectionFactory = asyncService.getJmsConnectionFactory();
        String queue = asyncService.getJmsQueue();
        
          // The request channel uses the selector from getMessageSelector(true) and the response
          // channel the one from getMessageSelector(false); both use the same access user and
          // provider port.
          try {
              JMSChannel jmsChannelForRequest =
                  new JMSChannel(connectionFactory, queue, asyncService.getMessageSelector(true),
                                 asyncService.getJmsAccessUser(), providerPort);
              messageQueue = new JMSMessageQueue(jmsChannelForRequest);

              JMSChannel jmsChannelForRespesponse =
                  new JMSChannel(asyncService.getJmsResponseConnectionFactory(), asyncService.getJmsResponseQueue(),
                                 asyncService.getMessageSelector(false),
                                 asyncService.getJmsAccessUser(), providerPort);
              
              asyncServiceContext =
                  new AsyncServiceContext(providerPort, endpointRuntime,
                                          jmsChannelForRespesponse);
          } catch (Throwable e) {
              // Throwable, Errors included, is caught, so construction ends with both a queue and
              // a context in either path.
              JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50205"), e);

              asyncServiceContext =
                  new AsyncServiceContext(providerPort, endpointRuntime,null);
              messageQueue =
                  new DefaultMessageQueue(AsyncRequestProcessor.getDefaultProcessor(asyncServiceContext));
          }
          // Saved in both paths, so initAsyncServiceContext can find this context by the
          // endpoint's JNDI prefix; save() can still throw a RuntimeException if the application
          // ID cannot be built.
          asyncServiceContext.save();
    }
    
    
    public SOAPMessage processMessage(SOAPMessageContext messageContext) throws Exception {
      // Passes an empty request URI and principal name, which are stored on any queued request.
      return processMessage(messageContext, "", "");
    }

    public SOAPMessage processMessage(SOAPMessageContext messageContext, String requestURI, 
                                      String userPrincipalName) throws Exception {
      SOAPMessage req = messageContext.getMessage();
      // Runs before routing, so queued and synchronous requests both go through the version check.
      endpointRuntime.checkSoapVersion(req);
      boolean isNonAnonInboundReplyTo = AddressingUtils.isNonAnonInboundReplyTo(messageContext, req);
      // A request with an anonymous ReplyTo, or with an anonymous FaultTo, goes to the synchronous
      // runtime in the else branch.
      if(isNonAnonInboundReplyTo && !AddressingUtils.isAnonymousFaultTo(AddressingUtils.getInboundAddressingProperties(messageContext))) {
            // Build the request data with message id and reply-to, then hand it to the message queue.
            WebServiceEndpoint webServiceEndpoint   = providerPort.getWebServiceEndpoint();
            assert webServiceEndpoint != null;
            IncomingRequestData incomingRequestData = 
              new IncomingRequestData(webServiceEndpoint.getServiceName().toString(), 
                                      webServiceEndpoint.getJndiNamePrefixToSaveContext());
            incomingRequestData.setRequestMessageContext(messageContext);
            incomingRequestData.setServiceQName(SDOHelper.getThreadLocalServiceName());
            incomingRequestData.setRequestURI(requestURI);
            incomingRequestData.setUserPrincipalName(userPrincipalName);
            Map<AsyncMessageProperty, String> msgProps = 
              incomingRequestData.getMessageProperties();
              
            AsyncService asyncService        = webServiceEndpoint.getAsyncService();
            String messageId                 = AddressingHelper.getIncomingMessageId(messageContext);
            boolean isResponsesEnabledToNonAnonymousRequest =
              asyncService.isResponsesEnabledToNonAnonymousRequest();
            // isNonAnonInboundReplyTo is always true here, so whenever the endpoint disallows
            // responses to non-anonymous requests, the request is logged and dropped with a null
            // return.
            if(isNonAnonInboundReplyTo && !isResponsesEnabledToNonAnonymousRequest) {
                JAXWSLoggingUtil.log(Level.WARNING,
                                     "Request [" +
                                     messageId + "] is deserted" +
                        ", beacause asynchronous response is not enabled to Non-anonymous request!");
                return null;
            }
                        
            String replyToAddress             = AddressingHelper.getIncomingReplyToAddress(messageContext);
            
            msgProps.put(AsyncMessageProperty.TRANSACTION_ENABLED, 
                         Boolean.toString(asyncService.isEnableTransaction()));
            msgProps.put(AsyncMessageProperty.MESSAGE_ID , messageId );
            msgProps.put(AsyncMessageProperty.REPLY_TO, replyToAddress);
            TieOperation mapping =
              endpointRuntime.getMapping(req, messageContext);
            // With no operation mapping, IDEMPOTENT is stored as "false" and the operation name as
            // the string "null".
            msgProps.put(AsyncMessageProperty.IDEMPOTENT, Boolean.toString(mapping == null ? false :
                                                                     mapping.isIdempotent()));
            msgProps.put(AsyncMessageProperty.REQUEST_OPERATION_NAME, mapping==null?"null":mapping.getOperationName());
            
            QName serviceQName                   = webServiceEndpoint.getServiceName();
            String serviceName                   = serviceQName==null?"null":
                                                   serviceQName.toString();
            msgProps.put(AsyncMessageProperty.SERVICE_NAME, serviceName);
             
            // Send failures are logged and rethrown to the caller; in every case the finally block
            // closes the request when it is a MessageImpl.
            try {
              messageQueue.send(incomingRequestData, messageId);
            } catch (Exception e) {
                JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50044", new Object[]{messageId}),e);
                throw e;
            } finally {
                if (req instanceof MessageImpl) {
                    ((MessageImpl)req).close();
                }
            }
            JAXWSLoggingUtil.log(Level.INFO,
                                 JAXWSMessages.getString("OWS-50188", new Object[]{messageId, serviceQName, replyToAddress}));
            // Null tells the caller there is no synchronous response for a queued request.
            return null;
      } else {
          return endpointRuntime.processMessage(messageContext);
      }
    }
    
    /**
     * The queue is closed before the context reset; a close failure is logged and does not prevent
     * reset(), which closes the response channel and removes the cached context.
     */
    public void destroy()
    {
      if ( messageQueue != null )
      {
        try
        {
          messageQueue.close();
        } catch (Exception e)
        {
            JAXWSLoggingUtil.log(Level.WARNING,
                JAXWSMessages.getString("OWS-50045"), e);
        }
        
      }
      if ( asyncServiceContext != null ) {
        asyncServiceContext.reset();
      }
    }

    private class JMSMessageQueue implements AsyncMessageQueue {
      private JMSChannel jmsChannel;

      public JMSMessageQueue(JMSChannel jmsChannel) {
        this.jmsChannel = jmsChannel;
      }

      public void close() throws Exception {
        jmsChannel.close();
      }

      /**
       * Logs destination, service name and selector, then passes the request and its message id to
       * the request channel.
       */
      public void send(IncomingRequestData incomingRequestData, String messageId) throws Exception {
       JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50046", new Object[]{messageId,  jmsChannel.getDestinationQName(),
                          incomingRequestData.getServiceName(), jmsChannel.getMessageSelector()}));
        jmsChannel.sendRequest(incomingRequestData, messageId);
      }
    }

   /**
    * Fallback queue used when JMS setup fails; close() does nothing because it holds no channel.
    */
   class DefaultMessageQueue implements AsyncMessageQueue {

        private AsyncRequestProcessor asyncResponder;

        public DefaultMessageQueue(AsyncRequestProcessor asyncResponder) {
            this.asyncResponder = asyncResponder;
        }

        public void close() throws Exception {
        }

        public void send(IncomingRequestData incomingRequestData, String messageId) throws Exception {
            String errorMsg=JAXWSMessages.getString("OWS-50047", new Object[]{messageId, incomingRequestData.getServiceName()});
            JAXWSLoggingUtil.log(Level.INFO,errorMsg);
            // Only when the system property is.it.a.devtest.run is "yes" is the request processed
            // inline on the caller's thread by the default processor. Otherwise every send throws
            // a RuntimeException carrying the logged message, which processMessage then logs and
            // rethrows.
            if(System.getProperty("is.it.a.devtest.run", "no").equals("yes")){
                JAXWSLoggingUtil.log(Level.INFO,"devtest: Client will wait for the complete processing for service: "+incomingRequestData.getServiceName());
                try {
                    this.asyncResponder.onMessage(incomingRequestData);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }else{
                throw new RuntimeException(errorMsg);
            }
        }
    }

}
