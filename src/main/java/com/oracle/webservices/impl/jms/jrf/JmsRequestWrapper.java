package com.oracle.webservices.impl.jms.jrf;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * A SOAP over JMS request: the received JMS message and the session it arrived on, through
 * which the reply is created and sent.
 */
public class JmsRequestWrapper {

  private final Message message;
  private final Session session;

  public JmsRequestWrapper(Message message, Session session) {
    this.message = message;
    this.session = session;
  }

  /** Returns the received JMS message. */
  public Message getMessage() {
    return message;
  }

  /** Returns the session the message arrived on. */
  public Session getSession() {
    return session;
  }

  /** Returns the name of the destination the request was sent to, or null. */
  public String getDestinationName() throws JMSException {
    return message.getJMSDestination() == null ? null : message.getJMSDestination().toString();
  }
}
