package oracle.j2ee.ws.server.jaxws;

import java.net.HttpURLConnection;
import java.util.logging.Level;

import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;

/**
 * A Message Driven Bean to get Asynchronous responses and
 * invoke the Callback operation.
 * <p>
 * If the callback service returns 404, 408, 502, 503 or 504, it throws an
 * exception so the transaction context can be rolled back when running in
 * a container-managed transaction.
 * </p>
 */

public class AsyncResponseProcessorMDB extends AsyncResponseProcessor implements
    MessageDrivenBean, MessageListener {
	
  /* (no Javadoc)
   * @see javax.ejb.MessageDrivenBean#setMessageDrivenContext(javax.ejb.MessageDrivenContext)
   */
  @Resource
  public void setMessageDrivenContext(MessageDrivenContext ctx)
      throws EJBException {
    this.ctx = ctx;
  }

  /* (no Javadoc)
   * @see javax.ejb.EnterpriseBean#ejbCreate()
   */
  public void ejbCreate() {
  }

  /* (no Javadoc)
   * @see javax.ejb.MessageDrivenBean#ejbRemove()
   */
  public void ejbRemove() {
    this.ctx = null;
  }

  /*
   * Get the Async response and process it. (non-Javadoc)
   * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
   */
  public void onMessage(Message message) {
    try {
		/*
		 * Message id to log for all logging. Used to correlate logs with the log for the original request.
		 */
		try {
			// A JMSException here is only printed, and processing continues with whatever
			// messageId already holds.
			this.messageId = message.getStringProperty(AsyncMessageProperty.RELATES_TO.toString());
		    JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50076",
		        new Object[] {messageId,
		  		  message.getStringProperty(AsyncMessageProperty.SERVICE_NAME.toString()),
		  		  message.getStringProperty(AsyncMessageProperty.MESSAGE_SELECTOR.toString()) }));
	} catch (JMSException e) {
		e.printStackTrace();
	}

	/*
     * Check if the MDB is running in a CMT. If so, the existing transaction
     * could be marked with rollback_only when an exception occurs.
     */
    isMDBRunningInCMT = false;
    try {
      // getRollbackOnly throws IllegalStateException when there is no container transaction. Only
      // whether the call succeeds matters; its value is just logged.
      boolean rollbackOnly = this.ctx.getRollbackOnly();
      JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50077",
          new Object[] { messageId, Boolean.toString(rollbackOnly) }));
      isMDBRunningInCMT = true;
    } catch (IllegalStateException e) {
      JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50078",
          new Object[] { messageId }));
    }

    try {
        /*
         * Process the Async response contained in the 'message'.
         */
        super.onMessage(message);
        JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50079",
            new Object[] { messageId }));
      } catch (Exception e) {
        // if the callback fails with a Not Found, timeout, bad gateway or
        // unavailable response, let EJB transactions handle the rollback
        // (set the context to rollback-only) and rethrow; otherwise log the failure.
        Exception failure = e;
        // A wrapper identified by this fixed message text is replaced with one carrying the
        // message id. Its original cause is kept.
        if (e instanceof RuntimeException && 
            "RuntimeException_Wrapper_AsyncMessageProcessor_onMessage".equals(e.getMessage())) {
            failure = new RuntimeException(JAXWSMessages.getString("OWS-50081",
                    new Object[] { messageId }), failure.getCause());
        }
        // Checked exceptions are wrapped because onMessage can throw only unchecked ones.
        if (!(failure instanceof RuntimeException))
            failure = new RuntimeException(JAXWSMessages.getString("OWS-50081",
                    new Object[] { messageId }), failure);
        // A SOAP fault from the callback is only logged, never rethrown.
        if (gotSoapFaultFromCallback) {
          JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages
              .getString("OWS-50082", new Object[] { messageId,
                  Integer.toString(this.httpResponseCode) }));    	  
        } else if (this.httpResponseCode == HttpURLConnection.HTTP_NOT_FOUND ||
                   this.httpResponseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                   this.httpResponseCode == HttpURLConnection.HTTP_BAD_GATEWAY ||
                   this.httpResponseCode == HttpURLConnection.HTTP_UNAVAILABLE ||
                   this.httpResponseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
            // setRollbackOnly is called only under CMT, because it is illegal without a container
            // transaction. The failure is rethrown in either case.
            if (this.ctx != null && this.isMDBRunningInCMT)
                ctx.setRollbackOnly();
            throw (RuntimeException) failure;
        } else {
          // Any other response code is logged and the failure swallowed.
          JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages
              .getString("OWS-50082", new Object[] { messageId,
                  Integer.toString(this.httpResponseCode) }));
        }
      }    
    } finally {
    	/*
    	 * Clear all fields to prepare for the next request.
    	 */
    	cleanup();
    }
  }

  private MessageDrivenContext ctx = null;

}
