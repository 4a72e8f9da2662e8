/*
 * Exposes a JMS port whose send and receive calls all funnel into transport, which hands the work
 * to a J2EEJmsImplementor chosen at runtime. initialize must be called before any other method,
 * since transport reads the implementor and mode it stores.
 */
package oracle.j2ee.ws.server.jms;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.xml.soap.SOAPElement;

import oracle.j2ee.ws.server.J2EEJmsImplementor;
import oracle.j2ee.ws.server.jms.holders.OracleJmsPropertiesHolder;

/**
 * Implementation of JmsDestinationPort. It is initialized at runtime with an
 * implementor and an operational mode.
 */
public class JmsDestinationPortImpl implements JmsDestination, JmsSender,
		JmsReceiver, JmsDestinationPort, OracleJmsDestination, OracleJmsSender,
		OracleJmsReceiver {
	private J2EEJmsImplementor m_implementor = null;
	private TopicConnectionFactory m_topicConnFactory = null;
	private Topic m_topic = null;
	private Queue m_queue = null;
	private QueueConnectionFactory m_queueConnFactory = null;
	private Destination m_replyDest = null;
	private ConnectionFactory m_replyConnFactory = null;
	/**
	 * Operation mode set by initialize: 1 means send only, 2 means receive only, and any other
	 * value, including the initial -1, picks by payload.
	 */
	private int m_operationMode = -1;
	private int m_receiveTimeOut = 0;
	private String m_topicSubscriptionName = null;

	public JmsDestinationPortImpl() {
	}

	public void initialize(J2EEJmsImplementor impl, int operationMode) {
		m_implementor = impl;
		m_operationMode = operationMode;
	}

	/**
	 * In mode 1 the element is sent even if null and null is returned; in mode 2 the element and
	 * request header are ignored and the received message is returned.
	 */
	public SOAPElement transport(SOAPElement soapWrapper, OracleJmsProperties jmsHeader, OracleJmsPropertiesHolder responseJmsHeader) throws RemoteException {
		switch (m_operationMode) {
		case 1: // send only
			m_implementor.send((Serializable) soapWrapper, jmsHeader);
			return null;
		case 2: // receive only
			return (SOAPElement) m_implementor.receive(responseJmsHeader);
		default:
			// send if there is something to send, otherwise receive
			if (soapWrapper != null) {
				m_implementor.send((Serializable) soapWrapper, jmsHeader);
				return null;
			} else {
				return (SOAPElement) m_implementor.receive(responseJmsHeader);
			}
		}
	}

	public void send(SOAPElement anyElement) throws RemoteException {
		// Passing null for both headers makes this the same as the header-taking overload with no
		// properties.
		transport(anyElement, null, null);
	}

	public SOAPElement receive() throws RemoteException {
		return transport(null, null, null);
	}

	public void send(SOAPElement anyElement,
			OracleJmsProperties oracleJmsProperties) throws RemoteException {
		transport(anyElement, oracleJmsProperties, null);
	}

	public SOAPElement receive(
			OracleJmsPropertiesHolder oracleJmsPropertiesHolder) throws RemoteException {
		return transport(null, null, oracleJmsPropertiesHolder);
	}
}
