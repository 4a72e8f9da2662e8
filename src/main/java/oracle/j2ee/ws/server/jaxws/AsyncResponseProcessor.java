/*
 * Handles JMS messages that carry an asynchronous response and passes the response on to the
 * callback service, using the flow defined in AsyncMessageProcessor. getResponse returns the
 * response message already stored in incomingRequestData, and processResponse forwards it through
 * sendResponseToCallbackService. Failures are logged with the message id.
 */
package oracle.j2ee.ws.server.jaxws;

import java.util.logging.Level;

import javax.jms.MessageListener;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;

/**
 * This class handles an asynchronous response by invoking the callback
 * service with the web service response.
 * <p>
 * This class receives JMS messages.
 * </p>
 */
public class AsyncResponseProcessor extends AsyncMessageProcessor implements
    MessageListener {

  /*
   * @see oracle.j2ee.ws.server.jaxws.AsyncMessageProcessor#getResponse()
   */
  @Override
  protected SOAPMessage getResponse() throws AsyncMessageProcessingException {
    if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
      JAXWSLoggingUtil.log(Level.FINE,
          "In AsyncResponseProcessor.getResponse().. "
              + incomingRequestData.toString());
    }
    // The response is taken from the incoming data rather than produced by invoking a web method
    // here.
    return incomingRequestData.getResponseMessage();
  }

  /*
   * @see oracle.j2ee.ws.server.jaxws.AsyncMessageProcessor#processResponse()
   */
  @Override
  protected void processResponse() throws AsyncMessageProcessingException {
    if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
      JAXWSLoggingUtil.log(Level.FINE,
          "In AsyncResponseProcessor.processResponse()");
    }
    sendResponseToCallbackService();
  }

  @Override
  void logException(Throwable e) {
    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50080",
        new Object[] { messageId }), e);
  }

}
