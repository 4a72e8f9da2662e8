package com.oracle.webservices.impl.jms.jrf;

import com.oracle.webservices.api.disi.ServiceResponseTransport;
import com.oracle.webservices.api.message.MessageContext;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import javax.jms.Message;
import javax.xml.ws.WebServiceException;

/**
 * Response transport of a SOAP over JMS request: sends the reply, stores the response message in
 * the request's message context and releases the thread waiting in blockUntilDone.
 */
public class JmsResponse implements ServiceResponseTransport {

  private final InterceptorInternalMessageContext messageContext;
  private final JmsContextAdapter adapter;
  private final Message reply;
  private boolean done;

  public JmsResponse(InterceptorInternalMessageContext messageContext, JmsContextAdapter adapter,
      Message reply) {
    this.messageContext = messageContext;
    this.adapter = adapter;
    this.reply = reply;
  }

  @Override
  public void response(MessageContext responseContext) {
    respond(responseContext);
  }

  @Override
  public void fail(Throwable error, MessageContext responseContext) {
    respond(responseContext);
  }

  private void respond(MessageContext responseContext) {
    try {
      adapter.adaptResponse(reply, responseContext);
      messageContext.setMessage(responseContext.getSOAPMessage());
    } catch (Exception e) {
      throw new WebServiceException(e);
    } finally {
      synchronized (this) {
        done = true;
        notifyAll();
      }
    }
  }

  /** Waits until the response has been handled. */
  public synchronized void blockUntilDone() throws InterruptedException {
    while (!done) {
      wait();
    }
  }
}
