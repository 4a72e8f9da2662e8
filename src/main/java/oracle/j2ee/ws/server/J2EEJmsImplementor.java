/*
 * Exposes a JMS destination as an endpoint target. createTarget builds a JmsDestinationPortImpl
 * and hands it this implementor and the operation mode. send and receive each look up the
 * connection factory and the destination through JNDI and open their own connection, which is
 * closed before they return. The implementor parameters are read again on every call, so each send
 * or receive sees the current map.
 */
package oracle.j2ee.ws.server;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.jms.JmsDestinationPortImpl;
import oracle.j2ee.ws.server.jms.OracleJmsProperties;
import oracle.j2ee.ws.server.jms.holders.OracleJmsPropertiesHolder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implementor of an endpoint that exposes a JMS destination: the target is a
 * JmsDestinationPortImpl, whose sends and receives go to the destination through javax.jms.
 * The implementor parameters configure it: "connection-factory-location" and
 * "destination-location" (JNDI names; the endpoint's jms-address is the fallback),
 * "operation" ("send", "receive" or both), "receive-timeout" (ms, 0 waits forever),
 * "delivery-mode" ("persistent"/"non-persistent"), "priority" and "time-to-live" (ms).
 */
public class J2EEJmsImplementor extends J2EEImplementor {

  /** Operation modes understood by JmsDestinationPortImpl. */
  static final int MODE_BOTH = 0;
  static final int MODE_SEND = 1;
  static final int MODE_RECEIVE = 2;

  public J2EEJmsImplementor(Object context, WebServiceEndpoint wep) {
    super(context, wep);
  }

  /**
   * Missing map, missing key and blank values all give null, so a value of "  " counts as unset
   * and callers fall back to their defaults.
   */
  private String param(String name) {
    Map<String, String> params = m_wep.getImplementorParamMap();
    String v = params != null ? params.get(name) : null;
    return v != null && v.trim().length() > 0 ? v.trim() : null;
  }

  /**
   * Case-insensitive, so "Send" gives MODE_SEND; unset or any other value, e.g. "publish", gives
   * MODE_BOTH.
   */
  private int getOperationMode() {
    String op = param("operation");
    if ("send".equalsIgnoreCase(op)) {
      return MODE_SEND;
    }
    if ("receive".equalsIgnoreCase(op)) {
      return MODE_RECEIVE;
    }
    return MODE_BOTH;
  }

  @Override
  public Remote createTarget() throws JAXRPCException {
    // A new port is built on each call, initialized with this implementor and the mode chosen from
    // the "operation" parameter.
    JmsDestinationPortImpl port = new JmsDestinationPortImpl();
    port.initialize(this, getOperationMode());
    return port;
  }

  /** Looks a name up as given, then under java:comp/env. */
  private static Object lookup(String name) throws NamingException {
    InitialContext ctx = new InitialContext();
    try {
      return ctx.lookup(name);
    } catch (NamingException e) {
      // A "java:" name is not retried. For "jms/Queue" a failed lookup is retried as
      // "java:comp/env/jms/Queue", and only the second failure reaches the caller.
      if (name.startsWith("java:")) {
        throw e;
      }
      return ctx.lookup("java:comp/env/" + name);
    }
  }

  private ConnectionFactory getConnectionFactory() throws NamingException {
    // The implementor parameter wins over the endpoint's own setting; an empty endpoint value is
    // rejected like a missing one.
    String name = param("connection-factory-location");
    if (name == null) {
      name = m_wep.getJndiConnectionFactoryName();
    }
    if (name == null || name.length() == 0) {
      throw new NamingException("No JMS connection factory configured for endpoint " + m_wep.getEndpointName());
    }
    return (ConnectionFactory) lookup(name);
  }

  private Destination getDestination() throws NamingException {
    String name = param("destination-location");
    if (name == null) {
      name = m_wep.getJndiDestinationName();
    }
    if (name == null || name.length() == 0) {
      throw new NamingException("No JMS destination configured for endpoint " + m_wep.getEndpointName());
    }
    return (Destination) lookup(name);
  }

  /**
   * Sends the payload to the destination: a DOM node (such as a SOAPElement) as a TextMessage
   * holding its XML, anything else as an ObjectMessage. The header values set in properties
   * (may be null) are applied.
   */
  public void send(Serializable payload, OracleJmsProperties properties) throws RemoteException {
    Connection connection = null;
    try {
      // Closing the connection in the finally block also closes the session and producer made from
      // it.
      connection = getConnectionFactory().createConnection();
      // Non-transacted with auto-acknowledge, so the send takes effect without a commit.
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageProducer producer = session.createProducer(getDestination());
      Message message;
      if (payload instanceof Node) {
        message = session.createTextMessage(toXml((Node) payload));
      } else {
        message = session.createObjectMessage(payload);
      }
      // Any value other than "non-persistent", including unset, gives persistent delivery.
      int deliveryMode = "non-persistent".equalsIgnoreCase(param("delivery-mode"))
          ? DeliveryMode.NON_PERSISTENT : DeliveryMode.PERSISTENT;
      // A non-numeric value throws NumberFormatException, which the catch below does not handle;
      // the finally block still closes the connection.
      int priority = param("priority") != null ? Integer.parseInt(param("priority")) : Message.DEFAULT_PRIORITY;
      long ttl = param("time-to-live") != null ? Long.parseLong(param("time-to-live")) : Message.DEFAULT_TIME_TO_LIVE;
      // Per-call properties override the parameters. They are passed to producer.send rather than
      // left on the message, because send sets the delivery mode, priority and expiration headers
      // itself.
      if (properties != null) {
        properties.applyTo(message);
        if (properties.getDeliveryMode() != null) {
          deliveryMode = properties.getDeliveryMode();
        }
        if (properties.getPriority() != null) {
          priority = properties.getPriority();
        }
        if (properties.getTimeToLive() != null) {
          ttl = properties.getTimeToLive();
        }
      }
      producer.send(message, deliveryMode, priority, ttl);
    } catch (JMSException | NamingException e) {
      // Both lookup and JMS failures reach the caller as RemoteException naming the endpoint.
      throw new RemoteException("JMS send failed for endpoint " + m_wep.getEndpointName() + ": " + e.getMessage(), e);
    } finally {
      close(connection);
    }
  }

  /**
   * Receives one message from the destination, waiting up to the receive timeout. A TextMessage
   * is returned as a SOAPElement built from its XML, an ObjectMessage as its object; null when no
   * message arrived. The message's header values go into the holder when it is not null.
   */
  public Object receive(OracleJmsPropertiesHolder responseProperties) throws RemoteException {
    Connection connection = null;
    try {
      connection = getConnectionFactory().createConnection();
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageConsumer consumer = session.createConsumer(getDestination());
      // Without start the connection delivers no messages to the consumer.
      connection.start();
      // 0 or a negative value blocks until a message arrives; "5000" waits up to five seconds and
      // then yields null.
      long timeout = param("receive-timeout") != null ? Long.parseLong(param("receive-timeout")) : 0L;
      Message message = timeout > 0 ? consumer.receive(timeout) : consumer.receive();
      if (message == null) {
        return null;
      }
      // The holder is filled before the type check, so it holds the header values even when the
      // unsupported-type exception follows.
      if (responseProperties != null) {
        responseProperties.value = OracleJmsProperties.fromMessage(message);
      }
      if (message instanceof TextMessage) {
        return toSOAPElement(((TextMessage) message).getText());
      }
      if (message instanceof ObjectMessage) {
        return ((ObjectMessage) message).getObject();
      }
      // This RemoteException is not caught below and leaves unchanged.
      throw new RemoteException("Unsupported JMS message type: " + message.getClass().getName());
    } catch (JMSException | NamingException e) {
      throw new RemoteException("JMS receive failed for endpoint " + m_wep.getEndpointName() + ": " + e.getMessage(), e);
    } finally {
      close(connection);
    }
  }

  /**
   * Close failures are ignored so they cannot replace the result or the exception already being
   * thrown.
   */
  private static void close(Connection connection) {
    if (connection != null) {
      try {
        connection.close();
      } catch (JMSException e) {
        // nothing more to release
      }
    }
  }

  /**
   * The XML declaration is left out so the text holds only the element. Failures become a
   * JMSException, which send turns into a RemoteException.
   */
  private static String toXml(Node node) throws JMSException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter sw = new StringWriter();
      t.transform(new DOMSource(node), new StreamResult(sw));
      return sw.toString();
    } catch (Exception e) {
      JMSException je = new JMSException("Cannot serialize the payload: " + e.getMessage());
      je.setLinkedException(e);
      throw je;
    }
  }

  /**
   * Null text gives null, the same result the caller sees when no message arrived.
   */
  private static Object toSOAPElement(String xml) throws RemoteException {
    if (xml == null) {
      return null;
    }
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Namespace awareness keeps the element's namespaces in the built SOAPElement. A document
      // with a DOCTYPE is rejected and reported as a RemoteException.
      dbf.setNamespaceAware(true);
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      return SOAPFactory.newInstance().createElement(doc.getDocumentElement());
    } catch (Exception e) {
      throw new RemoteException("Cannot read the received message as XML: " + e.getMessage(), e);
    }
  }

  /**
   * Nothing is released here because send and receive close their connections before returning.
   */
  @Override
  public void postInvoke() {
  }
}
