/*
 * Puts asynchronous web service request and response payloads onto a JMS queue looked up through
 * JNDI, and gives non-idempotent operation handlers access to that same queue. The constructor
 * only resolves names: it prefers a producer-specific factory and queue (the "-4p" names) when
 * such a factory is bound. The connection and queue are created lazily by getConnection through
 * init, at most once per instance. sendRequest and sendResponse feed sendMessage, which opens a
 * session per call and delivers through send. Every JMS access runs directly when the run-as user
 * is "Unsecured" and otherwise under that identity through the platform adapter's runAs.
 */
package oracle.j2ee.ws.server.jaxws;

import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.dms.instrument.PhaseEventIntf;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.server.WebServicesDescriptorRuntime;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.portability.ProviderPlatformAdapter;

public class JMSChannel
{
    private static final String CLASSNAME = JMSChannel.class.getName();

    private static final Logger TRACELOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Appended to both the factory name and the queue name, but only when a factory bound under
     * the suffixed name exists.
     */
    private static final String SUFFIX_FOR_PRODUCER = "-4p";

    /**
     * Shared JNDI context used for the factory lookup in the constructor and init, and for queue
     * lookups in getQueue.
     */
    private final Context context;

    /**
     * Null until the first getConnection call succeeds; it is written only inside the synchronized
     * getConnection.
     */
    private Connection connection;

    /**
     * Filled in together with connection by getConnection, so any code reading it must call
     * getConnection first.
     */
    private Queue destination;

    /**
     * Sampled once at construction, so a later change to the logger level does not switch the FINE
     * messages of this instance on or off.
     */
    private final boolean logLevelFine = JAXWSLoggingUtil.getLogger().isLoggable(
            Level.FINE);

    private final String connectionFactoryJNDIName;

    private final String destinationQName;

    /**
     * Either "Unsecured", which makes every JMS call run directly, or an identity passed to the
     * platform adapter's runAs for each call.
     */
    private final String jmsAccessRunAsUser;

    private final String messageSelector;

    private final ProviderPort providerPort;

    /**
     * Factory name that init uses when the configured factory name is null or empty.
     */
    private static final String defaultConnectionFactory = "weblogic.jms.XAConnectionFactory";

    public JMSChannel(String connectionFactoryName, String destinationName,
            String messageSelector, String _jmsAccessRunAsUser,
            ProviderPort providerPort)
            throws Exception
    {
        this.context = new InitialContext();

        // The suffixed factory is probed only when a name was given; with a null or empty name
        // both names stay unchanged and init later falls back to the default factory.
        boolean is4PExisted = false;
        if (connectionFactoryName != null
                && !"".equals(connectionFactoryName))
        {
            try
            {
                // Only the factory is probed here; the suffixed queue name is assumed to exist and
                // is first looked up in init. For example, "jms/cf" with queue "q" becomes
                // "jms/cf-4p" and "q-4p" when "jms/cf-4p" is bound.
                context.lookup(connectionFactoryName + SUFFIX_FOR_PRODUCER);
                is4PExisted = true;
            }
            catch (NamingException e)
            {
                TRACELOGGER
                        .log(Level.WARNING,
                                "Did not find dedicated connection factory configured for JMS producers.");
            }
        }

        if (is4PExisted)
        {
            TRACELOGGER
                    .log(Level.FINE,
                            "Dedicated data source for producer (i.e. JMSChannel) exists. It will be used to enqueue messages.");
            this.connectionFactoryJNDIName = connectionFactoryName
                    + SUFFIX_FOR_PRODUCER;
            this.destinationQName = destinationName
                    + SUFFIX_FOR_PRODUCER;
        }
        else
        {
            this.connectionFactoryJNDIName = connectionFactoryName;
            this.destinationQName = destinationName;
        }

        this.messageSelector = messageSelector;
        
        this.providerPort = providerPort;
       
        // A null run-as user falls back to "OracleSystemUser", so every JMS call goes through
        // runAs unless "Unsecured" is passed explicitly.
        if (_jmsAccessRunAsUser != null)
        {
            this.jmsAccessRunAsUser = _jmsAccessRunAsUser;
            TRACELOGGER.log(Level.FINE, CLASSNAME + ": In constructor JMS access runAs user is set as: "+this.jmsAccessRunAsUser);
        }
        else
        {
            this.jmsAccessRunAsUser ="OracleSystemUser";            
            TRACELOGGER.log(Level.FINE, CLASSNAME + ": In constructor JMS access runAs user is not supplied. Set default as: "+this.jmsAccessRunAsUser);

        }

    }
    
 
    /**
     * Holds the connection and queue built by init so both can come back as one value from a
     * PrivilegedExceptionAction; getConnection copies them into the fields only after both were
     * obtained.
     */
    private static class ConnectionVars {
      private Connection connection;
      private Queue destination;

  }

    /**
     * Looks up the factory, opens and starts a connection, and resolves the queue. On any failure
     * it closes a half-built connection before rethrowing, so no open connection is left behind.
     */
    private ConnectionVars init(final String connectionFactoryName,
            final String destinationName)
            throws Exception
    {      
        final ConnectionVars connectionVars = new ConnectionVars();

        try
        {
            String connectionFactoryName2 = connectionFactoryName;

            if (connectionFactoryName2 == null
                    || connectionFactoryName2.length() == 0)
            {
                // The substitution is logged as a warning with the queue name and the factory
                // chosen.
                connectionFactoryName2 = JMSChannel.defaultConnectionFactory;

                JAXWSLoggingUtil.log(
                        Level.WARNING,
                        JAXWSMessages.getString("OWS-50048",
                                new Object[] { destinationName,
                                        connectionFactoryName2 }));
            }

            final ConnectionFactory cf = (ConnectionFactory) context
                    .lookup(connectionFactoryName2);

            if (logLevelFine)
            {
                JAXWSLoggingUtil.log(
                        Level.FINE,
                        JAXWSMessages
                                .getString("OWS-50049", new Object[] {
                                        destinationName, connectionFactoryName2 }));
            }
            
            connectionVars.connection = cf.createConnection();

            // The connection is started before the queue lookup; if that lookup fails, the catch
            // below closes it again.
            connectionVars.connection.start();

            // getQueue throws a RuntimeException for a null or empty name, which lands in the
            // catch below like any other failure.
            connectionVars.destination = getQueue(destinationName);
            

        }
        catch (Throwable e)
        {
            JAXWSLoggingUtil.log(Level.SEVERE,
                    JAXWSMessages.getString("OWS-50043"), e);
            if (connectionVars.connection != null)
            {
                try
                {
                    connectionVars.connection.close();
                }
                catch (JMSException ce)
                {
                    // A failure while closing is attached to the original error instead of
                    // replacing it, so the caller still sees the real cause.
                    e.addSuppressed(ce);
                }
            }
            throw e;
        }
        return connectionVars;
    }


    /**
     * Request path: sendMessage runs with no handler and a non-transacted session, so only the
     * payload message is sent.
     */
    public void sendRequest(IncomingRequestData dataToSend, String messageId)
            throws Exception
    {
        JMSChannel.TRACELOGGER.entering(CLASSNAME,
                "sendRequest");

        JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50202",
                new Object[] { messageId, dataToSend.getServiceName() }));
        
        // The final true selects the phase 1 DMS event and token in sendMessage.
        sendMessage(dataToSend, null, false, messageId, true);

        JMSChannel.TRACELOGGER.exiting(CLASSNAME,
                "sendRequest");
    }

    /**
     * @param dataToSend
     * @param nonIdempHandler
     * @param webMethodTransActive true if WebMethod has transactions, false otherwise
     * @param mainTransactionActive true if an enclosing transaction is active
     * @param messageId
     * @throws Exception
     */
    public void sendResponse(IncomingRequestData dataToSend,
            NonIdempotentOpHandler nonIdempHandler, boolean webMethodTransActive,
            boolean mainTransactionActive, String messageId)
            throws Exception
    {
        JMSChannel.TRACELOGGER.entering(CLASSNAME,
                "sendResponse");
        
        // A transacted session is used only for a non-idempotent handler when no transaction is active
        boolean needTransactedSession = nonIdempHandler != null && !webMethodTransActive && !mainTransactionActive;
        
        // Under an enclosing transaction without a web method transaction, no response-generated message is sent
        if(!webMethodTransActive && mainTransactionActive)
        {
        	nonIdempHandler = null;        
        }

        if (logLevelFine)
        {
            JAXWSLoggingUtil
                    .log(Level.FINE,
                            JAXWSMessages
                                    .getString(
                                            "OWS-50175",
                                            new Object[] {
                                                    messageId,
                                                    Boolean
                                                            .toString(needTransactedSession),
                                                    Boolean
                                                            .toString(nonIdempHandler == null),
                                                    Boolean
                                                            .toString(mainTransactionActive),
                                                    Boolean
                                                            .toString(webMethodTransActive)}));
        }

        // The final false selects the phase 3 DMS event and token in sendMessage.
        sendMessage(dataToSend, nonIdempHandler, needTransactedSession, messageId, false);

        JMSChannel.TRACELOGGER.exiting(CLASSNAME,
                "sendResponse");
    }

    /**
     * Builds an ObjectMessage from the payload, copies its properties and sends it, followed by
     * the handler's response-generated message when a handler is given. Everything uses one
     * session that is committed only when transacted and always closed.
     */
    private void sendMessage(IncomingRequestData dataToSend,
            NonIdempotentOpHandler nonIdempHandler, boolean needTransactedSession, String messageId,
            boolean isRequest)
            throws Exception
    {
    	// A token of -1 means no DMS event was started. Failures while looking up or starting the
    	// event are printed and do not stop the send.
    	long asyncPhase1EventToken = -1;
        if(AsyncService.dmsForAsync && isRequest){
        	try{            
        		String operationName = dataToSend.getMessageProperties().get(AsyncMessageProperty.REQUEST_OPERATION_NAME);
        
        		PhaseEventIntf asyncPhase1Event = getAsyncPhase1Event(operationName);
        		
        		if (asyncPhase1Event != null) {
        			asyncPhase1EventToken = asyncPhase1Event.start();
        			
        		}
        	} catch(Exception ex){
        	    ex.printStackTrace();
        	}
        }
        
        long asyncPhase3EventToken = -1;
        if(AsyncService.dmsForAsync && !isRequest)
        {
            try
            {
                String operationName = dataToSend.getMessageProperties().get(AsyncMessageProperty.REQUEST_OPERATION_NAME);            
                PhaseEventIntf asyncPhase3Event = getAsyncPhase3Event(operationName);
                if (asyncPhase3Event != null) 
                {
                    asyncPhase3EventToken = asyncPhase3Event.start();
                }
            }
            catch(Exception ex){
                ex.printStackTrace(); 
            }            
        }

        // getConnection must run before this.destination is read below, because it is the call
        // that fills that field on first use.
        final Session session = getConnection().createSession(
                needTransactedSession, Session.AUTO_ACKNOWLEDGE);

        try
        {
            final ObjectMessage msg = session.createObjectMessage(dataToSend);

            // The selector property is set on every message, including request messages, from the
            // value passed to the constructor.
            msg.setStringProperty(
                    AsyncMessageProperty.MESSAGE_SELECTOR.toString(),
                    messageSelector);
            if (asyncPhase1EventToken != -1 && isRequest) {           	
            	msg.setStringProperty(AsyncMessageProperty.ASYNC_PHASE_1_TOKEN.toString(), Long.toString(asyncPhase1EventToken ));            	
            }
            if (asyncPhase3EventToken != -1 && !isRequest)
            {           	
                msg.setStringProperty(AsyncMessageProperty.ASYNC_PHASE_3_TOKEN.toString(),
                                      Long.toString(asyncPhase3EventToken ));            	
            }


            // The payload's own properties are written after the selector and token, so an entry
            // with the same property name replaces those values.
            for (Map.Entry<AsyncMessageProperty, String> entry : dataToSend
                    .getMessageProperties().entrySet())
            {
                msg.setStringProperty(entry.getKey().toString(), entry.getValue());
            }
            
            // Both messages below go through this one producer, so with a transacted session they
            // are committed as a unit.
            MessageProducer producer = session.createProducer(this.destination);

            try
            {
                send(producer, msg);

                if (logLevelFine)
                {
                    JAXWSLoggingUtil.log(
                            Level.FINE,
                            JAXWSMessages.getString("OWS-50055",
                                    new Object[] { messageId, this.destinationQName}));
                }

                if (nonIdempHandler != null)
                {
                    Message respGenMessage = nonIdempHandler
                            .createResponseGeneratedMessage(session);

                    send(producer, respGenMessage);

                    if (logLevelFine)
                    {
                        JAXWSLoggingUtil
                                .log(Level.FINE,
                                        JAXWSMessages
                                                .getString(
                                                        "OWS-50161",
                                                        new Object[] {
                                                                messageId,
                                                                this.destinationQName,
                                                                Boolean.valueOf(needTransactedSession)}));
                    }
                }
            }
            finally
            {
                // The producer is closed even when a send fails. In that case the commit below is
                // skipped and closing a transacted session discards its uncommitted sends.
                if (producer != null)
                {
                    producer.close();
                }
            }

            if (needTransactedSession)
            {
                session.commit();
            }
        }
        finally
        {
            session.close();
        }
    }
    
    
    /**
     * Returns null when the operation name or provider port is missing, when no operation MBean is
     * found, or when the lookup throws; the caller then sends without a phase 1 token.
     */
    private PhaseEventIntf getAsyncPhase1Event(String operationName) {   
        PhaseEventIntf asyncPhase1Event = null;
        try
        {
        	
        	WebServiceOperation operationMBean = null;
    	    if(operationName != null && providerPort != null)
    	        operationMBean = WebServicesDescriptorRuntime.getMbean(providerPort, operationName);
    	    if (operationMBean != null)
    	        asyncPhase1Event = operationMBean.getAsyncPhase1Event();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return asyncPhase1Event;
    }
    
    /**
     * Same lookup as getAsyncPhase1Event but returns the phase 3 event, used on the response path;
     * any failure yields null.
     */
    private PhaseEventIntf getAsyncPhase3Event(String operationName) 
    {
        PhaseEventIntf asyncPhase3Event = null;
        try
        {
        	
        	WebServiceOperation operationMBean = null;
    	    if(operationName != null && providerPort != null)
    	        operationMBean = WebServicesDescriptorRuntime.getMbean(providerPort, operationName);
    	    if (operationMBean != null)
    	        asyncPhase3Event = operationMBean.getAsyncPhase3Event();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return asyncPhase3Event;
    }    

    /**
     * Always uses a transacted session, so the business-logic-initiated message becomes visible
     * only at the commit after the producer is closed. A failed send skips the commit and the
     * session is closed with the message uncommitted.
     */
    public void sendBusinessLogicInitiated(NonIdempotentOpHandler nonIdempHandler)
            throws Exception
    {
        Session session = getConnection().createSession(true,
                Session.AUTO_ACKNOWLEDGE);

        try
        {
            Message message = nonIdempHandler
                    .createBusinessLogicInitiatedMessage(session);

            MessageProducer producer = session.createProducer(this.destination);

            try
            {
                send(producer, message);

                if (logLevelFine)
                {
                    JAXWSLoggingUtil
                            .log(Level.FINE,
                                    JAXWSMessages
                                            .getString(
                                                    "OWS-50160",
                                                    new Object[] {
                                                            nonIdempHandler
                                                                    .getRequestMessageId(),
                                                            this.destinationQName,
                                                            Boolean.valueOf(true)}));
                }
            }
            finally
            {
                if (producer != null)
                {
                    producer.close();
                }
            }
            session.commit();
        }
        finally
        {
            session.close();
        }
    }

    /**
     * All producer sends go through here so the run-as rule applies to each message. The
     * comparison with "Unsecured" is case-sensitive.
     */
    private void send(final MessageProducer producer, final Message message)
            throws Exception
    {
        try
        {
            if(this.jmsAccessRunAsUser.equals("Unsecured"))
            {
                  producer.send(message);
            }
            else
            { 
              final ProviderPlatformAdapter providerAdapter = PlatformAdapterManager
                     .getInstance().getProviderAdapter();         

              // The action captures the producer and message, so the send itself executes under
              // the run-as identity.
              PrivilegedExceptionAction<Void> action = 
                 new PrivilegedExceptionAction<Void>()
                  {
                     public Void run() throws Exception
                     {
                         producer.send(message);
                         return null;             
                     }
                  };
                 
              TRACELOGGER.log(Level.FINE, "In JMSChannel.send JMS resource access with runAs user: "+jmsAccessRunAsUser);
              providerAdapter.runAs(this.jmsAccessRunAsUser, action, null, null, null);      
            }
        }
        catch (RuntimeException re)
        {
            // A RuntimeException carrying an Exception cause is replaced by that cause, so callers
            // see the underlying checked exception rather than the wrapper. This also unwraps any
            // runtime exception that merely has a cause.
            if (re.getCause() != null && re.getCause() instanceof Exception)
            {
                throw (Exception) re.getCause();
            }
            else 
            {
                throw re;
            }            
        }
    }  

    /**
     * Delegates the status query to the handler with this channel's connection and queue. Java
     * evaluates arguments left to right, so getConnection fills this.destination before the field
     * is read.
     */
    public LastExecutionStatus.Messages getStatusMessages(final NonIdempotentOpHandler nonIdempHandler)
            throws Exception
    {
        try
        {
          if(this.jmsAccessRunAsUser.equals("Unsecured"))
          {
             return nonIdempHandler.getStatusMessagesAnonymously(getConnection(),
                     this.destination);         
          }
          else
          {
             final ProviderPlatformAdapter providerAdapter = PlatformAdapterManager
                     .getInstance().getProviderAdapter();          
             PrivilegedExceptionAction<LastExecutionStatus.Messages> action =  
                  new PrivilegedExceptionAction<LastExecutionStatus.Messages>()
                  {
                     public LastExecutionStatus.Messages run() throws Exception
                     {
                         // Inside runAs the connection may be created lazily as well, so init also
                         // runs under the run-as identity in that case.
                         return nonIdempHandler.getStatusMessagesAnonymously(getConnection(),
                              JMSChannel.this.destination);                                   
                     }
                  };                    
             TRACELOGGER.log(Level.FINE, "In JMSChannel.getStatusMessages JMS resource access with runAs user: "+jmsAccessRunAsUser);
             return providerAdapter
                     .runAs(this.jmsAccessRunAsUser, action, null, null, null);      
          }
        }
        catch (RuntimeException re)
        {
            if (re.getCause() != null && re.getCause() instanceof Exception)
            {
                throw (Exception) re.getCause();
            }
            else 
            {
                throw re;
            }            
        }        
    }

    /**
     * Same pattern as getStatusMessages: the handler does the cleanup on the shared connection and
     * queue, either directly or under runAs, with the same unwrapping of RuntimeException causes.
     */
    public boolean cleanupAllMessages(final NonIdempotentOpHandler nonIdempHandler)
            throws Exception
    {
        try
        {
           if(this.jmsAccessRunAsUser.equals("Unsecured"))
           {
              return nonIdempHandler.cleanupAllMessagesAnonymously(getConnection(),
                      this.destination);
           }
          else
           {
             final ProviderPlatformAdapter providerAdapter = PlatformAdapterManager
                     .getInstance().getProviderAdapter();        
             PrivilegedExceptionAction<Boolean> action = 
                 new PrivilegedExceptionAction<Boolean>()
                 {
                    public Boolean run() throws Exception
                    {
                        return nonIdempHandler.cleanupAllMessagesAnonymously(getConnection(),
                             JMSChannel.this.destination);
                    }
                 };               
             TRACELOGGER.log(Level.FINE, "In JMSChannel.cleanupAllMessages JMS resource access with runAs user: "+jmsAccessRunAsUser);
             return providerAdapter
                     .runAs(this.jmsAccessRunAsUser, action, null, null, null);   
           }
        }
        catch (RuntimeException re)
        {
            if (re.getCause() != null && re.getCause() instanceof Exception)
            {
                throw (Exception) re.getCause();
            }
            else 
            {
                throw re;
            }            
        }        
    }

    /**
     * Resolves a queue through JNDI. An empty or null name is logged at SEVERE and raised as a
     * RuntimeException with no cause, which getConnection rethrows unchanged.
     */
    public Queue getQueue(String queueName)
            throws NamingException
    {
        if (queueName != null && queueName.length() > 0)
        {
            final Queue destination = (Queue) context.lookup(queueName);

            if (logLevelFine)
            {
                JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString(
                        "OWS-50050", new Object[] { queueName }));
            }

            return destination;
        }
        else
        {
            String errorMsg = JAXWSMessages.getString("OWS-50051");

            JAXWSLoggingUtil.log(Level.SEVERE, errorMsg);

            throw new RuntimeException(errorMsg);
        }
    }

    /**
     * Closes the lazily created connection if one was made; nothing happens when no message was
     * ever sent or queried.
     */
    protected void close()
            throws JMSException
    {
        if (this.connection != null)
        {
            this.connection.close();
        }
    }

    protected String getDestinationQName()
    {
        return this.destinationQName;
    }

    public String getMessageSelector()
    {
        return messageSelector;
    }

    public String getJmsAccessRunAsUser()
    {
        return jmsAccessRunAsUser;
    }

    /**
     * Synchronized so concurrent first calls build only one connection. If init fails, both fields
     * stay null and the next call tries again.
     */
    private synchronized Connection getConnection()
            throws Exception
    {
        if (this.connection == null)
        {
          ConnectionVars connVars = null;
          try
          {
            if(this.jmsAccessRunAsUser.equals("Unsecured"))
            {
               connVars = init(this.connectionFactoryJNDIName,
                      this.destinationQName);
                    
            }
            else
            {    
                final ProviderPlatformAdapter providerAdapter = PlatformAdapterManager
                    .getInstance().getProviderAdapter();
            
                PrivilegedExceptionAction<ConnectionVars> action =  new PrivilegedExceptionAction<ConnectionVars>()
                 {
                   public ConnectionVars run() throws Exception
                   {
                     // Uses the resolved names from the constructor, so a "-4p" factory and queue
                     // are used whenever the constructor found the suffixed factory.
                     return JMSChannel.this.init(JMSChannel.this.connectionFactoryJNDIName,
                             JMSChannel.this.destinationQName);             
                   }
                 };
                TRACELOGGER.log(Level.FINE, "In JMSChannel.send JMS resource access with runAs user: "+jmsAccessRunAsUser);
                connVars = providerAdapter.runAs(this.jmsAccessRunAsUser, action, null, null, null);
            }
            // Both fields are assigned only after init returned, so readers never see a connection
            // without its queue.
            this.connection = connVars.connection;
            this.destination = connVars.destination;
          } 
          catch (RuntimeException re)
          {
         
            // Unwraps exceptions exactly as send does, so a naming or JMS failure inside runAs
            // surfaces as itself.
            if (re.getCause() != null && re.getCause() instanceof Exception)
            {
                throw (Exception) re.getCause();
             }
            else 
            {
                throw re;
            }            
          }

            // Logged only on the call that actually created the connection, not on later calls
            // that reuse it.
            if (logLevelFine)
            {
                JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString(
                        "OWS-50054", new Object[] { 
                              this.destinationQName,
                              this.connectionFactoryJNDIName }));
            }
        }

        return this.connection;
    }
}
