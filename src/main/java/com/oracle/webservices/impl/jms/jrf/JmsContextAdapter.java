package com.oracle.webservices.impl.jms.jrf;

import com.oracle.webservices.api.message.MessageContext;
import com.oracle.webservices.impl.disi.service.DISIEndpointImpl;
import com.sun.xml.ws.api.message.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Moves a SOAP over JMS request into a packet, and writes and sends the reply to the reply
 * destination: the one given, else the request's JMSReplyTo.
 */
public class JmsContextAdapter {

  /** Packet property holding the received JMS message. */
  public static final String JMS_REQUEST_MESSAGE = "com.oracle.webservices.jms.request.message";

  private final JmsRequestWrapper request;
  private final Destination replyTo;

  public JmsContextAdapter(DISIEndpointImpl endpoint, JmsRequestWrapper request,
      Destination replyTo) {
    this.request = request;
    this.replyTo = replyTo;
  }

  /**
   * Puts the received message into the packet and creates the reply message, correlated with
   * the request.
   */
  public Message adaptRequest(JmsRequestWrapper jmsRequest, Packet packet) throws IOException {
    try {
      packet.invocationProperties.put(JMS_REQUEST_MESSAGE, jmsRequest.getMessage());
      BytesMessage reply = jmsRequest.getSession().createBytesMessage();
      String id = jmsRequest.getMessage().getJMSCorrelationID();
      reply.setJMSCorrelationID(id != null ? id : jmsRequest.getMessage().getJMSMessageID());
      return reply;
    } catch (JMSException e) {
      throw new IOException(e);
    }
  }

  /**
   * Writes the SOAP message of the response context into the reply and sends it. A response
   * without a message, or a request with nowhere to reply to, sends nothing.
   */
  public void adaptResponse(Message reply, MessageContext responseContext)
      throws JMSException, SOAPException, IOException {
    SOAPMessage message = responseContext.getSOAPMessage();
    Destination destination = replyTo != null ? replyTo : request.getMessage().getJMSReplyTo();
    if (message == null || destination == null) {
      return;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.writeTo(out);
    String[] contentType = message.getMimeHeaders().getHeader("Content-Type");
    if (contentType != null && contentType.length > 0) {
      reply.setStringProperty("SOAPJMS_contentType", contentType[0]);
    }
    ((BytesMessage) reply).writeBytes(out.toByteArray());
    MessageProducer producer = request.getSession().createProducer(destination);
    try {
      producer.send(reply);
    } finally {
      producer.close();
    }
  }
}
