/*
 * Serves SOAP requests that arrive on a JMS queue. The constructor looks up the factory and queue
 * in JNDI, and init keeps them with a SOAP MessageFactory and the creating thread's context
 * container. start opens a non-transacted AUTO_ACKNOWLEDGE session and a receiver, then runs a
 * daemon thread that polls the queue until stop clears the active flag. Each BytesMessage is sent
 * by its urlPattern property to a registered processor, and the SOAP response or fault goes to the
 * JMSReplyTo queue with the request's correlation ID. Errors are logged and the message is
 * dropped; no exception reaches the caller.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.impl.oc4j.common.BaseCommonThreadState;
import com.oracle.webservices.impl.oc4j.server.BaseContextContainer;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.ProcessorContext;

/**
 * JMS Server listener.
 * <br><br>
 * Receives SOAP messages from a JMS queue and dispatches them to web service endpoints.
 *
 */
public class JmsMessageListener implements MessageListener, Runnable {

    public static final String LOGGER_NAME = JmsMessageListener.class.getPackage().getName();
    public static final String RESOURCE_BUNDLE_NAME = LOGGER_NAME + ".Resources";

    private QueueConnectionFactory connectionFactory;
    private QueueConnection connection;
    private Queue queue;
    private QueueSession session;
    private QueueReceiver receiver;
    /**
     * volatile, so stop, called on another thread, is seen by the polling loop.
     */
    private volatile boolean active;
    private MessageFactory factory;
    private Thread thread;
    /**
     * Taken from the thread that called init and set on the worker thread before each dispatch.
     */
    private BaseContextContainer contextContainer;

    public JmsMessageListener(String jndiConnectionFactoryName, String jndiDestinationName)
        throws NamingException, SOAPException {      
        Context context = new InitialContext();
        QueueConnectionFactory connectionFactory = (QueueConnectionFactory)context.lookup(jndiConnectionFactoryName);
        Queue queue = (Queue)context.lookup(jndiDestinationName);
        init(connectionFactory, queue);
    }
    
    protected void init(QueueConnectionFactory connectionFactory, Queue queue)
    throws SOAPException {
        this.connectionFactory = connectionFactory;
        this.queue = queue;
        this.factory = MessageFactory.newInstance();
        // init must run on a thread whose common state holds the context container the endpoints
        // need.
        setContextContainer(BaseCommonThreadState.getCurrentState().getContextContainer());
    }
    
    public void setContextContainer(BaseContextContainer contextContainer)
    {
        this.contextContainer = contextContainer;
    }
    
    public QueueConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public void setConnectionFactory(QueueConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }
    
    public void start() throws JMSException {
        connection = connectionFactory.createQueueConnection();
        // onMessage later uses this session to create reply senders and messages.
        session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
        receiver = session.createReceiver(queue);
        thread = new Thread(this);
        // A daemon thread does not keep the JVM running on its own.
        thread.setDaemon(true);
        // Set before the thread starts, so the loop in run does not exit at once.
        active = true;
        thread.start();        
    }

	public void onMessage(Message message) {
        // Messages of other types are dropped with no reply or log entry.
        if (message instanceof BytesMessage)
            onMessage((BytesMessage)message);
	}

    /**
     * Main Operation.
     * Major steps:
     * 1. read request
     * 2. process request
     * 3. send response
     */
    public void onMessage(BytesMessage message) {
        ProcessorContext processorContext = new ProcessorContext();
        InterceptorInternalMessageContext messageContext = processorContext.getMessageContext();
        processorContext.setContextualizer(new JmsContextualizer());
        try {
            // read request
    		String urlPattern = message.getStringProperty("urlPattern");
            ServerMessages.fineMsgJmsListenerResolvingEndpoint(urlPattern);
            // Without a urlPattern there is no endpoint to pick, so the message is dropped
            // silently.
            if (urlPattern == null || urlPattern.trim().length() == 0)
                return;
            processorContext.setURLPattern(urlPattern);
            MimeHeaders headers = new MimeHeaders();
            String contentType = message.getStringProperty("contentType");
            // A missing or blank contentType property defaults to text/xml.
            if (contentType == null || contentType.trim().length() == 0)
                contentType = "text/xml";
    		headers.addHeader("Content-Type", contentType);                
    		// create message context with ready to process message
            SOAPMessage soapMessage = factory.createMessage(headers, new ByteArrayInputStream(getBytes(message)));
            messageContext.setMessage(soapMessage);
            
            initProviderContext(processorContext);            
            // lookup and process/invoke endpoint
            WebServiceProcessor processor = getProcessor(urlPattern);
            if (processor != null) {
 	               try {
 	                    // setup processing context
 	                    processor.setupExecutionContext();      
 	                    // The container and context class loader are set on the current thread
 	                    // before doService, so the endpoint runs with the processor's loader.
 	                    BaseCommonThreadState.getCurrentState().setContextContainer(contextContainer);
 	    		        ClassLoader classLoader = getClassLoader(processor);
 	    	            Thread.currentThread().setContextClassLoader(classLoader);
 	                    // process message
 	                    try{
 	                        // An exception from doService is logged and answered with a SOAP fault
 	                        // made from it, not with the request still in the context.
 	                        processor.doService(processorContext); 
 	                    }catch (Exception e) {                        
 	                        ServerMessages.warningMsgJmsListenerErrorProcessing(e.getMessage());
 	                        ServerMessages.fineLogException(e);
 	                        processor.insertSOAPFault(messageContext, e);
 	                    }
 	                    // extract response                        
 	     		        soapMessage = processorContext.getMessageContext().getMessage();
  		                // No reply is sent when JMSReplyTo is not a Queue, null included, or when
  		                // no response message exists.
  		                Destination destination = message.getJMSReplyTo();
  		                if (!(destination instanceof Queue)) {
  		                    return;
  		                }
  		                if (soapMessage == null) {
  		                    return;
  		                }  
  	                    QueueSender sender = session.createSender((Queue)destination);
  	                    try {
  	                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
  	                    soapMessage.writeTo(outputStream);
  	                    BytesMessage bytesMessage = session.createBytesMessage();
  	                    // The request's correlation ID is copied to the reply, so the requester
  	                    // can match the reply to its request.
  	                    bytesMessage.setJMSCorrelationID(message.getJMSCorrelationID());
  	                    bytesMessage.writeBytes(outputStream.toByteArray());  
  	                    sender.send(bytesMessage);;
  	                    } finally {
  	                        sender.close();
  	                    }
                } finally {
                    // reset processing context
                    processor.resetExecutionContext();
                }
                return;
            }
            // unknown URL pattern
            ServerMessages.warningMsgJmsListenerErrorProcessing("Unknown URL pattern " + urlPattern);
        } catch (Exception e) {
            ServerMessages.warningMsgJmsListenerErrorProcessing(e.getMessage());
            ServerMessages.fineLogException(e);
        }
    }
    
    /**
     * Can be overridden; by default the class loader comes from the ProcessorRegistry singleton.
     */
    protected ClassLoader getClassLoader(WebServiceProcessor processor) {
        return ProcessorRegistry.getInstance().getClassLoader(processor);        
    }
    
    /**
     * Empty hook that runs after the SOAP message is set and before the processor lookup.
     */
    protected void initProviderContext(ProcessorContext processorContext)
    throws SOAPException {
    }
    
    protected WebServiceProcessor getProcessor(String urlPattern) {
        return ProcessorRegistry.getInstance().getWebServiceProcessor(urlPattern);        
    }

	@Override
	public void run() {
        try {
            // If the connection cannot start, active is cleared and the thread ends without
            // polling.
            connection.start();
        } catch (JMSException e) {
            e.printStackTrace();
            active = false;
            return;
        }
        while (active) {
            try {
                // The 6000 ms timeout makes the loop recheck active at least every six seconds, so
                // stop may wait up to that long.
                Message message = receiver.receive(6000);
                if (message != null)
                    onMessage(message);
            } catch (JMSException e) {
                // Receive errors are printed and polling goes on while active stays true.
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs start to have run, since thread and connection are set there; it waits for the loop to
     * finish before closing the connection.
     */
    public void stop() {
        active = false;
        try {
            // An interrupt while waiting is ignored, and the connection is closed anyway.
            thread.join();
        } catch (InterruptedException e) {
        }
        try {
            connection.close();
        } catch (JMSException e) {
            ServerMessages.fineLogException(e);
        }
    }

    /**
     * Reads the body from its current position in 1024-byte chunks until readBytes returns -1; for
     * example, a 2500-byte body takes reads of 1024, 1024 and 452 bytes.
     */
    protected byte[] getBytes(BytesMessage message) throws JMSException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int numRead = 0;
        while ((numRead = message.readBytes(bytes)) != -1)
            bos.write(bytes, 0, numRead);
        return bos.toByteArray();
    }

}
